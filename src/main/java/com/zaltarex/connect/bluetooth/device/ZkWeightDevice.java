/*
 * Reads a weight straight from a scan advertisement and records it with SportCenter, without
 * opening a GATT connection.
 */
package com.zaltarex.connect.bluetooth.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zaltarex.connect.utils.Tools;
import com.zaltarex.sport.model.SportCenter;

public class ZkWeightDevice extends BluetoothDeviceProxy {
    private static volatile ZkWeightDevice instance;

    /**
     * Same lazy singleton as the other devices: arguments after the first call are ignored.
     */
    public static ZkWeightDevice getInstance(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter)
    {
        if(instance==null)
        {
            synchronized(ZkWeightDevice.class){
                if(instance==null)
                    instance= new ZkWeightDevice(context, bluetoothManager, bluetoothAdapter);
            }
        }
        return instance;
    }

    private ZkWeightDevice(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        super(context, bluetoothManager, bluetoothAdapter);
    }

    @Override
    public void connect(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Records shorter than 16 bytes are skipped before any byte is read.
        if(scanRecord == null || scanRecord.length <16) return;

        // Byte 14 goes first and byte 13 second, and the result is in tenths, so a converted value
        // of 652 gives 65.2. Only positive weights are recorded.
        byte[] weightb = {scanRecord[14], scanRecord[13]};
        float weight = Tools.bytesToInt(weightb) / 10.0f;
        if(weight > 0){
            SportCenter.getInstance(context).addWeight(weight, "zk_tz_v");
        }

    }
}
