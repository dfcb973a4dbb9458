/*
 * Builds an Intent for an action, optionally attaches one or two primitive or String extras, and
 * delivers it through LocalBroadcastManager, so only receivers registered in the same process see
 * it. Every overload ends in the same send call on the application context's manager. They differ
 * only in which extras they attach and under which keys. Overloads without an explicit key use
 * fixed keys named after the value type, so a receiver must read "INTEGER" with getIntExtra,
 * "FLOAT" with getFloatExtra, and so on. A null boxed value is skipped rather than attached, but
 * the broadcast is still sent.
 */
package com.zaltarex.content;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Holds no state; every method is static and each call builds a new Intent.
 */
public class BroadcastUtil {

	/**
	 * Uses the caller's key, and the value is unboxed first, so 5 under a key "steps" is stored as
	 * an int and must be read back with getIntExtra("steps", default).
	 */
	public static void sendBroadcast(Context context, String action, String intentKey, Integer intLabel) {
		Intent intent = new Intent(action);
		// A null label leaves the intent without this extra, so the receiver still gets the
		// broadcast and its getIntExtra call returns the default it passes in.
		if (intLabel != null) {
			intent.putExtra(intentKey, intLabel.intValue());
		}
		// The manager is looked up from the application context rather than directly from whatever
		// Activity or Service the caller passed in.
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static void sendBroadcast(Context context, String action, String intentKey, Float floatLabel) {
		Intent intent = new Intent(action);
		if (floatLabel != null) {
			intent.putExtra(intentKey, floatLabel.floatValue());
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static void sendBroadcast(Context context, String action, String intentKey, String stringLabel) {
		Intent intent = new Intent(action);
		if (stringLabel != null) {
			intent.putExtra(intentKey, stringLabel);
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * A literal null as the third argument matches the String, Integer, Float and Double overloads
	 * and will not compile; cast it to pick one.
	 */
	public static void sendBroadcast(Context context, String action, String stringLabel) {
		Intent intent = new Intent(action);
		if (stringLabel != null) {
			intent.putExtra("STRING", stringLabel);
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}

	public static void sendBroadcast(Context context, String action, Integer intLabel) {
		Intent intent = new Intent(action);
		if (intLabel != null) {
			intent.putExtra("INTEGER", intLabel.intValue());
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static void sendBroadcast(Context context, String action, Float floatLabel) {
		Intent intent = new Intent(action);
		if (floatLabel != null) {
			intent.putExtra("FLOAT", floatLabel.floatValue());
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static void sendBroadcast(Context context, String action, Integer intLabel, String stringLabel) {
		Intent intent = new Intent(action);
		if (intLabel != null) {
			intent.putExtra("INTEGER", intLabel.intValue());
		}
		if (stringLabel != null) {
			intent.putExtra("STRING", stringLabel);
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static void sendBroadcast(Context context, String action, Double doubleLabel) {
		Intent intent = new Intent(action);
		if (doubleLabel != null) {
			intent.putExtra("DOUBLE", doubleLabel.doubleValue());
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	/**
	 * The primitive parameter cannot be null, so the "BOOLEAN" extra is always present on this
	 * broadcast.
	 */
	public static void sendBroadcast(Context context, String action, boolean booleanLabel) {
		Intent intent = new Intent(action);
		intent.putExtra("BOOLEAN", booleanLabel);
		
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static void sendBroadcast(Context context, String action, Float floatLabel, String stringLabel) {
		Intent intent = new Intent(action);
		if (floatLabel != null) {
			intent.putExtra("FLOAT", floatLabel.floatValue());
		}
		if (stringLabel != null) {
			intent.putExtra("STRING", stringLabel);
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static void sendBroadcast(Context context, String action, Float floatLabel, Integer intLabel) {
		Intent intent = new Intent(action);
		if (floatLabel != null) {
			intent.putExtra("FLOAT", floatLabel.floatValue());
		}
		if (intLabel != null) {
			intent.putExtra("INTEGER", intLabel.intValue());
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	public static void sendBroadcast(Context context, String action, Double doubleLabel, String stringLabel) {
		Intent intent = new Intent(action);
		if (doubleLabel != null) {
			intent.putExtra("DOUBLE", doubleLabel.doubleValue());
		}
		if (stringLabel != null) {
			intent.putExtra("STRING", stringLabel);
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}

	
	public static void sendBroadcast(Context context, String action, Float floatLabel, Long longLabel) {
		Intent intent = new Intent(action);
		if (floatLabel != null) {
			intent.putExtra("FLOAT", floatLabel.floatValue());
		}
		if (longLabel != null) {
			intent.putExtra("LONG", longLabel.longValue());
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}

	public static void sendBroadcast(Context context, String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	/**
	 * Sends a caller-built intent unchanged, for keys or extra types the other overloads do not
	 * cover.
	 */
	public static void sendBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}

}
