/*
 * Talks to scales whose advertised name contains Latin over service fff0. It subscribes to fff1,
 * answers each incoming frame on fff2, and records the weight carried by frames that start with
 * 0x39. Each reply starts with 0xF1, then its own length in bytes, then the first byte of the
 * incoming frame; the 0x35 reply also carries the current Unix time in seconds. One shared
 * instance is made lazily through getInstance.
 */
package com.zaltarex.connect.bluetooth.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltarex.sport.model.SportCenter;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PicoocDevice extends BluetoothDeviceProxy {
    private static volatile PicoocDevice instance;
    /**
     * Writes go to fff2 and notifications come from fff1, both under service fff0.
     */
    private String writeServiceUuid = "fff0";
    private String writeServiceCharacteristicUuid = "fff2";
    private String notifyServiceUuid = "fff0";
    private String notifyServiceCharacteristicUuid = "fff1";

    public static PicoocDevice getInstance(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        if (instance == null) {
            synchronized (PicoocDevice.class) {
                if (instance == null) {
                    instance = new PicoocDevice(context, bluetoothManager, bluetoothAdapter);
                }
            }
        }
        return instance;
    }

    private PicoocDevice(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        super(context, bluetoothManager, bluetoothAdapter);
    }

    @Override
    public void connect(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        // Stored before the name filter, so the last scanned device is kept even when it does not
        // match.
        this.bluetoothDevice = device;
        String name = bluetoothDevice.getName();
        if (!TextUtils.isEmpty(name) && name.contains("Latin")) {
            connectGatt(device, false);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Both flags are true, and the base helper writes the indication value last, so the
        // descriptor ends up set for indication.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            //发送通知
            setCharacteristicNotification(gatt, notifyServiceUuid, notifyServiceCharacteristicUuid, true, true);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] b = characteristic.getValue();
        // Missing or empty values are ignored.
        if (b == null || b.length == 0) {
            return;
        }
        if (b[0] == 0x35) {
            //使用fff2 写指令
            long time = System.currentTimeMillis() / 1000;
            // The seconds are split big-endian over four bytes, and bytes[7] stays 0. For a time
            // of 0x12345678 the bytes are 0x12, 0x34, 0x56 and 0x78.
            byte timeByte0 = (byte) ((time & 0xFF000000) >> 24);
            byte timeByte1 = (byte) ((time & 0xFF0000) >> 16);
            byte timeByte2 = (byte) ((time & 0xFF00) >> 8);
            byte timeByte3 = (byte) (time & 0xFF);
            byte[] bytes = new byte[8];
            bytes[0] = (byte) 0xF1;
            bytes[1] = 0x08;
            bytes[2] = 0x35;
            bytes[3] = timeByte0;
            bytes[4] = timeByte1;
            bytes[5] = timeByte2;
            bytes[6] = timeByte3;
            writeValue(gatt, bytes);
        }
        // These are separate ifs rather than else-if, but each tests the same first byte, so at
        // most one branch runs.
        if (b[0] == 0x36) {
            byte[] bytes3 = new byte[3];
            bytes3[0] = (byte) 0xF1;
            bytes3[1] = 0x03;
            bytes3[2] = 0x36;
            writeValue(gatt, bytes3);
        }

        if (b[0] == 0x30) {
            byte[] bytes0 = new byte[3];
            bytes0[0] = (byte) 0xF1;
            bytes0[1] = 0x03;
            bytes0[2] = 0x30;
            writeValue(gatt, bytes0);
        }
        if (b[0] == 0x37) {
            byte[] bytes = new byte[3];
            bytes[0] = (byte) 0xF1;
            bytes[1] = 0x03;
            bytes[2] = 0x37;
            writeValue(gatt, bytes);
        }
        if (b[0] == 0x39) {
            // acknowledge and read the weight from bytes 6-7
            byte[] bytes = new byte[3];
            bytes[0] = (byte) 0xF1;
            bytes[1] = 0x03;
            bytes[2] = 0x39;
            writeValue(gatt, bytes);

            byte[] value = b;
            // Frames of at least 8 bytes carry a big-endian raw value in bytes 6 and 7; shorter
            // frames are only acknowledged.
            if (value.length > 7) {
                int mw = ((value[6] << 8) & 0xFF00) + (value[7] & 0xFF);
                // The raw value is divided by 20 and rounded to one decimal: 1303 gives 65.15,
                // then 651.5 rounds to 652, giving 65.2.
                float count = Math.round(10 * (mw / 20f)) / 10f;
                if (count > 0) {
                    SportCenter.getInstance(this.context).addWeight(count, "Latin");
                }
            }
        }
    }

    /**
     * Sends to the fff2 write characteristic under fff0.
     */
    private void writeValue(BluetoothGatt bluetoothGatt, byte[] values) {
        writeValue(bluetoothGatt, writeServiceUuid, writeServiceCharacteristicUuid, values);
    }
}
