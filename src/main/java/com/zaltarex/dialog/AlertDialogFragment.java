/*
 * A one-button notice shown as a DialogFragment. newInstance stores the title and message in the
 * arguments bundle, and onViewCreated reads them back into the inflated layout once the views are
 * found. The confirm button only forwards its click to the listener set through
 * setOnConfirmListener; it does not dismiss the dialog itself.
 */
package com.zaltarex.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.sport.R;

public class AlertDialogFragment extends DialogFragment {
	
	private TextView title;
	private View divider;
	private TextView message;
	private Button confirm;
	private String messageString;
	private String titleString;
	
	/**
	 * Held only in this field, whereas the title and message are kept in the arguments bundle.
	 */
	private View.OnClickListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the style is already in place when the framework builds the Dialog.
		setStyle(STYLE_NO_TITLE, R.style.DialogFloatingWithWhiteCornerBackground);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_notice, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		Bundle bundle = getArguments();
		if (bundle != null) {
			messageString = bundle.getString("message");
			titleString = bundle.getString("title");
			// findViewById returns null when the layout has no view with that id, so the title is
			// set only when such a view exists.
			if (title != null) {
				title.setText(titleString);
			}
			message.setText(messageString);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				
			}
		});
		
	}
	
	private void init(View v) {
		title = (TextView) v.findViewById(R.id.title);
		divider = v.findViewById(R.id.divider);
		message = (TextView) v.findViewById(R.id.message);
		confirm = (Button) v.findViewById(R.id.confirm);
	}
	
	public void setOnConfirmListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	
	public static AlertDialogFragment newInstance(String title, String message) {
		Bundle args = new Bundle();
		// A null title leaves the key out, so getString later returns null for it.
		if (title != null) {
			args.putString("title", title);
		}
		args.putString("message", message);
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setArguments(args);
		
		return dialog;
	}
	public static AlertDialogFragment newInstance(String message) {
		return newInstance(null, message);
	}
}
