/*
 * Reads a height straight from a scan advertisement and records it with SportCenter. connect never
 * opens a GATT link, so each scan result with a long enough record is handled on its own.
 */
package com.zaltarex.connect.bluetooth.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zaltarex.connect.utils.Tools;
import com.zaltarex.sport.model.SportCenter;

public class ZkHeightDevice extends BluetoothDeviceProxy {
    private static volatile ZkHeightDevice instance;

    /**
     * Lazy singleton: only the first call's arguments are used, and later calls return the same
     * instance.
     */
    public static ZkHeightDevice getInstance(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter)
    {
        if(instance==null)
        {
            synchronized(ZkHeightDevice.class){
                if(instance==null)
                    instance= new ZkHeightDevice(context, bluetoothManager, bluetoothAdapter);
            }
        }
        return instance;
    }

    private ZkHeightDevice(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        super(context, bluetoothManager, bluetoothAdapter);
    }

    @Override
    public void connect(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // the height is read from bytes 9 and 10 of the advertisement
        if(scanRecord == null || scanRecord.length <11) return;
        // Byte 9 is weighted by 100 and added to byte 10, and the sum is in tenths. Converted
        // values 17 and 25 give (1700 + 25) / 10 = 172.5. Results of zero or less are not
        // recorded.
        float height = (Tools.bytesToInt(scanRecord[9])*100 + Tools.bytesToInt(scanRecord[10]))/10.0f;
        if(height > 0){
            SportCenter.getInstance(context).addHeight(height, "smart_GH");
        }
    }
}
