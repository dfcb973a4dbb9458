/*
 * Connects to heart rate straps whose advertised name contains HRM. Once services are discovered,
 * it subscribes to notifications on characteristic 2a37 of service 180d and passes each reading to
 * SportCenter. One shared instance is created lazily through getInstance, and isConnected asks
 * that instance for its GATT state.
 */
package com.zaltarex.connect.bluetooth.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltarex.sport.model.SportCenter;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HeartRateDevice extends BluetoothDeviceProxy {
    private static volatile HeartRateDevice instance;
    /**
     * Short UUIDs in the four-digit form that the base class helpers compare against.
     */
    protected String notifyServiceUuid = "180d";
    protected String notifyServiceCharacteristicUuid = "2a37";

    /**
     * Double-checked locking on the volatile field; the arguments of later calls are ignored once
     * the instance exists.
     */
    public static HeartRateDevice getInstance(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        if (instance == null) {
            synchronized (HeartRateDevice.class) {
                if (instance == null) {
                    instance = new HeartRateDevice(context, bluetoothManager, bluetoothAdapter);
                }
            }
        }
        return instance;
    }

    private HeartRateDevice(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        super(context, bluetoothManager, bluetoothAdapter);
    }

    /**
     * Returns false before the first getInstance call.
     */
    public static boolean isConnected(){
        return instance!=null&&instance.getConnectionState()==BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public boolean connect() {
        return false;
    }

    @Override
    public void connect(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        // The device is stored before the name check, so getDevice reports the last scanned device
        // even when it was not connected.
        this.bluetoothDevice = device;
        String name = bluetoothDevice.getName();
        if (!TextUtils.isEmpty(name) && name.contains("HRM")) {
            connectGatt(device, false);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            setCharacteristicNotification(gatt, notifyServiceUuid, notifyServiceCharacteristicUuid, true, false);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Bit 0 of the characteristic properties selects a 16-bit or an 8-bit unsigned read; in
        // both cases the value is read from offset 1.
        int format = -1;
        if ((characteristic.getProperties() & 0x01) != 0) {
            format = BluetoothGattCharacteristic.FORMAT_UINT16;
        } else {
            format = BluetoothGattCharacteristic.FORMAT_UINT8;
        }
        final Integer heartRate = characteristic.getIntValue(format, 1);
        // getIntValue gives null when the value is too short for the chosen format at that offset,
        // and nothing is recorded then.
        if (heartRate == null) {
            return;
        }
        SportCenter.getInstance(this.context).addSport(19, heartRate, "HRM");
    }
}
