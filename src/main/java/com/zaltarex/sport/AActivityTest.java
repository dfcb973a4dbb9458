/*
 * A bare activity whose whole screen is the activity_sport_history_2_item layout.
 */
package com.zaltarex.sport;

import android.app.Activity;
import android.os.Bundle;

public class AActivityTest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_history_2_item);
	}
	
}
