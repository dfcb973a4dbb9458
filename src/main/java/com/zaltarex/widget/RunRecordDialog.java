/*
 * Builds the finish-run dialog from its layout, fills in the calorie text as given and wires its
 * two buttons.
 */
package com.zaltarex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltarex.sport.R;

/**
 * Asks whether to finish the run, showing the calories it burned. Confirming closes the dialog
 * and hands it to the listener; cancelling closes it and the run goes on.
 */
public class RunRecordDialog extends Dialog {

	private OnSureListener listener;

	public RunRecordDialog(Context context, String kcal, OnSureListener listener) {
		super(context, R.style.DialogFloatingWithWhiteCornerBackground);
		this.listener = listener;
		setContentView(R.layout.dialog_runrecord);
		((TextView) findViewById(R.id.kcal)).setText(kcal);
		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before onSure runs, so the listener gets a dialog that is
				// already dismissed; with a null listener the tap only closes it.
				dismiss();
				if (RunRecordDialog.this.listener != null) {
					RunRecordDialog.this.listener.onSure(RunRecordDialog.this);
				}
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only closes the dialog; the listener is never told.
				dismiss();
			}
		});
	}

	public interface OnSureListener {
		public void onSure(Dialog dialog);
	}
}
