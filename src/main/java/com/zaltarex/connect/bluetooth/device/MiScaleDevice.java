/*
 * Reads weights from scale advertisements without ever opening a GATT connection: connect parses
 * the scan record and hands a positive weight to SportCenter. One shared instance is made lazily
 * through getInstance.
 */
package com.zaltarex.connect.bluetooth.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zaltarex.sport.model.SportCenter;

public class MiScaleDevice extends BluetoothDeviceProxy {
    private static volatile MiScaleDevice instance;

    /**
     * Lazy singleton; the arguments of later calls are ignored once the instance exists.
     */
    public static MiScaleDevice getInstance(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        if (instance == null) {
            synchronized (StepperDevice.class) {
                if (instance == null) {
                    instance = new MiScaleDevice(context, bluetoothManager, bluetoothAdapter);
                }
            }
        }
        return instance;
    }

    private MiScaleDevice(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        super(context, bluetoothManager, bluetoothAdapter);
    }

    @Override
    public void connect(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord != null) {
            // Finds the index of the last nonzero byte; only records whose last nonzero byte sits
            // at index 40 are parsed.
            int start = 0;
            for (int i = scanRecord.length - 1; i >= 0; i--) {
                if (scanRecord[i] != 0) {
                    start = i;
                    break;
                }
            }
            if (start == 40) {
                byte[] b = new byte[10];
                // Copies the ten bytes from index 21, so b[0] is scanRecord[21].
                System.arraycopy(scanRecord, 21, b, 0, 10);
                // Little-endian 16-bit value from b[1] (low) and b[2] (high): b[1]=0x10 and
                // b[2]=0x27 give 10000.
                float weight = (((b[2] & 0xFF) << 8) | (b[1] & 0xFF));
                // With both bits of the 0x11 mask clear in b[0], the raw value is divided by 200,
                // otherwise by 100; 10000 becomes 50.0 or 100.0.
                if ((b[0] & 0x11) == 0) {
                    weight = weight / 200;
                } else {
                    weight = weight / 100;
                }
                // Zero readings are dropped.
                if (weight > 0) {
                    SportCenter.getInstance(context).addWeight(weight, "MI_SCALE");
                }
            }
        }
    }
}
