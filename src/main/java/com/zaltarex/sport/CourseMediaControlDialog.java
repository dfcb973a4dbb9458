/*
 * Dialog fragment for adjusting three sound volumes and stepping through a music list.
 * `newInstance` packs the starting values into the argument bundle, and `onViewCreated` reads them
 * back into the fields, the seek bars and the prev/next buttons. Only the confirm button reports
 * the current seek bar values and music index to the listener registered through
 * `setOnConfirmListener`. The close button just dismisses.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.view.SeekBar;

import java.util.ArrayList;

public class CourseMediaControlDialog extends DialogFragment{
	
	private ImageButton close;
	private TextView text1;
	private SeekBar seekbar1;
	private TextView text2;
	private SeekBar seekbar2;
	private TextView text3;
	private SeekBar seekbar3;
	private ImageView prev;
	private TextView text4;
	private ImageView next;
	private Button confrim;
	
	private OnConfirmListener listener;
	
	private float soundVolume1;
	private float soundVolume2;
	private float soundVolume3;
	private ArrayList<String> musicList;
	/**
	 * Position in `musicList` of the track shown in `text4`; it is kept within the list bounds by
	 * the prev and next handlers.
	 */
	private int musicIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.DialogFloatingWithWhiteCornerBackground);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_course_media_control_dialog, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		
		// With no arguments, the volumes stay 0 and the index stays 0.
		Bundle bundle = getArguments();
		if(bundle!=null) {
			soundVolume1 = bundle.getFloat("volume1");
			soundVolume2 = bundle.getFloat("volume2");
			soundVolume3 = bundle.getFloat("volume3");
			musicList = bundle.getStringArrayList("music");
			musicIndex = bundle.getInt("musicIndex");
		}
		
		seekbar1.setProgress(soundVolume1);
		seekbar2.setProgress(soundVolume2);
		seekbar3.setProgress(soundVolume3);
		
		// Prev is disabled at the first track. Next is disabled for a missing or empty list or at
		// the last track. For example, with 3 tracks and index 2, only prev stays enabled.
		if(musicList==null||musicIndex==0) {
			prev.setEnabled(false);
		}
		if(musicList==null||musicList.size()==0||musicIndex == musicList.size()-1) {
			next.setEnabled(false);
		}
		
		if(musicList!=null) {
			// An index past the end leaves `text4` unchanged instead of throwing.
			if(musicIndex < musicList.size()) {
				text4.setText(musicList.get(musicIndex));
			}
			
			prev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index is decremented first and then checked. From index 0 it becomes -1,
					// which the else branch clamps back to 0 with the shown track unchanged.
					musicIndex -= 1;
					if(musicIndex>=0 && musicIndex<musicList.size()) {
						text4.setText(musicList.get(musicIndex));
						if(musicIndex <= 0) {
							prev.setEnabled(false);
						}
						if(musicIndex < musicList.size()-1) {
							next.setEnabled(true);
						}
					} else if (musicIndex < 0) {
						musicIndex = 0;
						if(musicIndex < musicList.size()-1) {
							next.setEnabled(true);
						}
					}
				}
				
			});
			
			next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mirror of prev. With 3 tracks at index 2, the index becomes 3 and is clamped
					// back to 2.
					musicIndex += 1;
					if(musicIndex>=0 && musicIndex<musicList.size()) {
						text4.setText(musicList.get(musicIndex));
						if(musicIndex > 0) {
							prev.setEnabled(true);
						}
						if(musicIndex >= musicList.size()-1) {
							next.setEnabled(false);
						}
					} else if (musicIndex >= musicList.size()) {
						musicIndex = musicList.size()-1;
						if(musicIndex > 0) {
							prev.setEnabled(true);
						}
					}
				}
				
			});
		}
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		// New volumes are only read from the seek bars when a listener is set. The dialog is
		// dismissed either way.
		confrim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null) {
					soundVolume1 = seekbar1.getProgress();
					soundVolume2 = seekbar2.getProgress();
					soundVolume3 = seekbar3.getProgress();
					listener.onConfirm(soundVolume1, soundVolume2, soundVolume3, musicIndex);
				}
				dismiss();
			}
			
		});
	}
	
	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}
	
	private void init(View view) {
		close = (ImageButton)view.findViewById(R.id.close);
		text1 = (TextView)view.findViewById(R.id.text1);
		seekbar1 = (SeekBar)view.findViewById(R.id.seekbar1);
		text2 = (TextView)view.findViewById(R.id.text2);
		seekbar2 = (SeekBar)view.findViewById(R.id.seekbar2);
		text3 = (TextView)view.findViewById(R.id.text3);
		seekbar3 = (SeekBar)view.findViewById(R.id.seekbar3);
		prev = (ImageView)view.findViewById(R.id.prev);
		text4 = (TextView)view.findViewById(R.id.text4);
		next = (ImageView)view.findViewById(R.id.next);
		confrim = (Button)view.findViewById(R.id.confrim);
	}
	
	/**
	 * The list and index go into the bundle under the same keys that `onViewCreated` reads.
	 */
	public static CourseMediaControlDialog newInstance(float soundVolume1, float soundVolume2, float soundVolume3, ArrayList<String> music, int musicIndex) {
		Bundle bundle = new Bundle();
		bundle.putFloat("volume1", soundVolume1);
		bundle.putFloat("volume2", soundVolume2);
		bundle.putFloat("volume3", soundVolume3);
		bundle.putInt("musicIndex", musicIndex);
		bundle.putStringArrayList("music", music);
		
		CourseMediaControlDialog dialog = new CourseMediaControlDialog();
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public interface OnConfirmListener {
		void onConfirm(float volume1, float volume2, float volume3, int musicIndex);
	}
	
}
