/*
 * Holds the action names and extra keys used for in-app broadcasts, plus a Builder that assembles
 * one Intent and sends it. Callers create a Builder with an action, chain extra calls that each
 * write into the same Intent and return the builder, then call send. Overloads taking object or
 * array values skip null so the key stays absent, while primitive overloads always write. send
 * delivers through LocalBroadcastManager on the application context, so only receivers registered
 * with that manager in this process get the broadcast.
 */
package com.zaltarex.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广播
 */
public class Broadcast {
    // /////////////////////////////广播接受Action////////////////////////////////
    public static final String ACTION_ERROR = "com.zaltarex.content.ACTION_ERROR";
    /**
     * Receivers match actions by exact string, so changing a value breaks any filter registered on
     * the old one.
     */
    public static final String ACTION_BLUETOOTH_STATE_ON = "com.zaltarex.content.ACTION_BLUETOOTH_STATE_ON";

    public static final String ACTION_BLUETOOTH_STATE_OFF = "com.zaltarex.content.ACTION_BLUETOOTH_STATE_OFF";
    public static final String ACTION_BLUETOOTH_STATE_SCANING = "com.zaltarex.content.ACTION_BLUETOOTH_STATE_SCANING";

    public static final String ACTION_AUDIO_STATE_CONNECTED = "com.zaltarex.content.ACTION_AUDIO_STATE_CONNECTED";
    public static final String ACTION_AUDIO_STATE_DISCONNECTED = "com.zaltarex.content.ACTION_AUDIO_STATE_DISCONNECTED";

    public static final String ACTION_TOK = "com.zaltarex.content.ACTION_TOK";
    
    public static final String ACTION_GATT_CONNECTING = "com.zaltarex.content.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_CONNECTED = "com.zaltarex.content.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.zaltarex.content.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.zaltarex.content.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_SERVICES_READY = "com.zaltarex.content.ACTION_GATT_SERVICES_READY";
    /**
     * The value ends in ACTION_DATA_AVAILABLE rather than the field's own name; filters must use
     * the string as written.
     */
    public static final String ACTION_GATT_AVAILABLE_DATA = "com.zaltarex.content.ACTION_DATA_AVAILABLE";
    public static final String ACTION_GATT_RSSI = "com.zaltarex.content.ACTION_GATT_RSSI";
    public static final String ACTION_GATT_CHARACTERISTIC_WRITE_STATUS = "com.zaltarex.content.ACTION_GATT_CHARACTERISTIC_WRITE_STATUS";
    public static final String ACTION_GATT_CHARACTERISTIC_NOTIFICATION_ENABLE = "com.zaltarex.content.ACTION_GATT_CHARACTERISTIC_NOTIFICATION_ENABLE";
    
    public static final String ACTION_OK = "com.zaltarex.content.ACTION_OK";
    
    /**
     * These device actions use the com.zaltarex.connect prefix while the others use
     * com.zaltarex.content.
     */
    public static final String ACTION_BIKE = "com.zaltarex.connect.ACTION_BIKE";
    public static final String ACTION_HEART_RATE = "com.zaltarex.connect.ACTION_HEART_RATE";
    public static final String ACTION_SPEED = "com.zaltarex.connect.ACTION_SPEED";
    public static final String ACTION_TREADMILL = "com.zaltarex.connect.ACTION_TREADMILL";
    public static final String ACTION_WALK = "com.zaltarex.connect.ACTION_WALK";
    
    public static final String ACTION_STEPPER = "com.zaltarex.connect.ACTION_STEPPER";
    /**
     * From here the values go back to the com.zaltarex.content prefix.
     */
    public static final String ACTION_WEIGHT ="com.zaltarex.content.ACTION_WEIGHT";
    public static final String ACTION_JWEIGHT ="com.zaltarex.content.ACTION_JWEIGHT";
    public static final String ACTION_STABLE_WEIGHT ="com.zaltarex.content.ACTION_STABLE_WEIGHT";
    public static final String ACTION_TIME ="com.zaltarex.content.ACTION_TIME";
    public static final String ACTION_STEP ="com.zaltarex.content.ACTION_STEP";
    public static final String ACTION_INS_WEIGHT ="com.zaltarex.content.ACTION_INS_WEIGHT";
    public static final String ACTION_INS_JWEIGHT ="com.zaltarex.content.ACTION_INS_JWEIGHT";
    public static final String ACTION_HEIGHT ="com.zaltarex.content.ACTION_HEIGHT";
	
	// /////////////////////////////广播接受Extra////////////////////////////////
 
    public static final String EXTRA_NAME = "NAME";
    public static final String EXTRA_MILEAGE = "MILEAGE";
    public static final String EXTRA_SPEED = "SPEED";
    public static final String EXTRA_CALORIE = "CALORIE";
    public static final String EXTRA_STEP = "STEP";
    public static final String EXTRA_TIME = "TIME";
    public static final String EXTRA_PRESSURE = "PRESSURE";
    public static final String EXTRA_CREATE_TIME = "CREATE_TIME";
    public static final String EXTRA_WEIGHT = "WEIGHT";
    
    public static final String EXTRA_INSTANT_PRESSURE = "INSTANT_PRESSURE";
    
    public static final String EXTRA_BYTE = "BYTE";
    public static final String EXTRA_BOOLEAN = "BOOLEAN";
    public static final String EXTRA_RSSI = "RSSI";
    
    public static final String EXTRA_UUID = "UUID";
    public static final String EXTRA_VALUE = "VALUE";
    public static final String EXTRA_STATUS = "STATUS";
    public static final String EXTRA_ADDRESS = "ADDRESS";
    public static final String EXTRA_DISTANCE = "DISTANCE";
    public static final String EXTRA_DISTANCE_THIS = "DISTANCE_THIS";
    public static final String EXTRA_TIME_THIS = "TIME_THIS";
    public static final String EXTRA_HEX = "HEX";
    public static final String EXTRA_STRING = "STRING";
    public static final String EXTRA_DEVICE = "DEVICE";
    
    public static final String EXTRA_SOURCE = "SOURCE";
    public static final String EXTRA_CONNECTED = "CONNECTED";
    public static final String EXTRA_ID = "ID";
    
    /**
     * Generic keys named after the value's type rather than its meaning.
     */
    public static final String EXTRA_INTEGER = "INTEGER";
    public static final String EXTRA_LONG = "LONG";
    public static final String EXTRA_FLOAT = "FLOAT";
    public static final String EXTRA_DOUBLE = "DOUBLE";
	
    public static class Builder {
        /**
         * One Intent per builder; writing the same name twice keeps only the last value, and send
         * can be called more than once with this same Intent.
         */
        Intent intent;

        public Builder(String action) {
            this.intent = new Intent(action);
        }

        /**
         * Array and object overloads drop a null value instead of storing a null extra, so the
         * receiver finds the key absent and gets its own default.
         */
        public Builder extra(String name, int[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        /**
         * Primitive overloads have no null case and always write the key.
         */
        public Builder extra(String name, double value) {
            this.intent.putExtra(name, value);
            return this;
        }

        public Builder extra(String name, short value) {
            this.intent.putExtra(name, value);
            return this;
        }

        public Builder extra(String name, float[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, boolean[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, String[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, long value) {
            this.intent.putExtra(name, value);
            return this;
        }

        /**
         * An argument type that is both Parcelable and Serializable matches this and the
         * Serializable overload equally, so such a call does not compile without a cast.
         */
        public Builder extra(String name, Parcelable value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, float value) {
            this.intent.putExtra(name, value);
            return this;
        }

        public Builder extra(String name, byte[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, Parcelable[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        /**
         * A boxed number held in a variable, such as an Integer, lands here, because overload
         * resolution picks this before unboxing to the int version.
         */
        public Builder extra(String name, Serializable value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, int value) {
            this.intent.putExtra(name, value);
            return this;
        }

        public Builder extra(String name, char value) {
            this.intent.putExtra(name, value);
            return this;
        }

        public Builder extra(String name, boolean value) {
            this.intent.putExtra(name, value);
            return this;
        }

        /**
         * A String argument selects the String overload further down, which is more specific than
         * this one.
         */
        public Builder extra(String name, CharSequence value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, long[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, String value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, CharSequence[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, byte value) {
            this.intent.putExtra(name, value);
            return this;
        }

        public Builder extra(String name, double[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, short[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, char[] value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder extra(String name, Bundle value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        /**
         * Inside, intent.putExtra with an ArrayList argument resolves to Intent's Serializable
         * overload, the same path extra(String, Serializable) would take.
         */
        public Builder putStringArrayListExtra(String name, ArrayList<String> value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder putIntegerArrayListExtra(String name, ArrayList<Integer> value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public Builder putParcelableArrayListExtra(String name, ArrayList<? extends Parcelable> value) {
            if (value != null) {
                this.intent.putExtra(name, value);
            }
            return this;
        }

        public void send(Context context) {
            // A null context sends nothing and gives no error.
            if (context != null) {
                // The application context ties the LocalBroadcastManager singleton to the process,
                // not to the caller; receivers run later on the main thread, not before this
                // returns.
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(this.intent);
            }
        }
    }

}
