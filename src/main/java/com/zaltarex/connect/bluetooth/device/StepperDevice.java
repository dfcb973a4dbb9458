/*
 * Drives a stepper device named smart_stepper over characteristic ffe1 of service ffe0, which is
 * used for both writes and notifications. A scan stores the device address and a version taken
 * from the advertisement. Once connected, a broadcast announces that version, service discovery
 * enables notifications, and the finished descriptor write sends the hello frame. Every
 * notification is handed, together with the version, to a StepperModel, which is also told when
 * the link goes down. Each public command method writes one fixed or built frame that begins with
 * 0xAA and ends with 0xaf 0xfa 0x04.
 */
package com.zaltarex.connect.bluetooth.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltarex.connect.bluetooth.device.stepper.StepperModel;
import com.zaltarex.connect.utils.Tools;
import com.zaltarex.content.BroadcastUtil;
import com.zaltarex.utils.PreferencesUtils;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StepperDevice extends BluetoothDeviceProxy {
    private static volatile StepperDevice instance;
    /**
     * Created in the constructor with this device, so it lives as long as the singleton.
     */
    private StepperModel model;
    private String write_service_uuid = "ffe0";
    private String write_service_characteristic_uuid = "ffe1";
    private String notify_service_uuid = "ffe0";
    private String notify_service_characteristic_uuid = "ffe1";
    /**
     * Defaults to 2 and is only replaced when the advertisement carries the expected marker bytes;
     * otherwise the value from an earlier scan stays.
     */
    private int version = 2;

    /**
     * Each frame is the 0xAA head, a command letter, optional data bytes and the shared three-byte
     * tail.
     */
    public static final byte[] INSTRUCT_SYNC_DATA = new byte[]{(byte) 0xAA, (byte) 'H', (byte) 0xaf, (byte) 0xfa, (byte) 0x04};
    public static final byte[] INSTRUCT_SYNC_WEIGHT = new byte[]{(byte) 0xAA, (byte) 'O', (byte) 0xaf, (byte) 0xfa, (byte) 0x04};
    public static final byte[] INSTRUCT_SYNC_WEIGHT300 = new byte[]{(byte) 0xAA, (byte) 'Z', (byte) 0xaf, (byte) 0xfa, (byte) 0x04};
    public static final byte[] INSTRUCT_INSTANT = new byte[]{(byte) 0xAA, (byte) 'D', (byte) 0xaf, (byte) 0xfa, (byte) 0x04};
    public static final byte[] INSTRUCT_HELLO = new byte[]{(byte) 0xAA, (byte) 'S', (byte) 0xaf, (byte) 0xfa, (byte) 0x04};
    public static final byte[] RESET0 = new byte[]{(byte) 0xaa, (byte) 'Z', 0, 0, 0, 0, (byte) 0xaf, (byte) 0xfa, (byte) 0x04};
    /**
     * Same frame as RESET0 but with the data bytes 0xe8 0x03.
     */
    public static final byte[] RESET100 = new byte[]{(byte) 0xaa, (byte) 'Z', 0, 0, (byte) 0xe8, (byte) 0x03, (byte) 0xaf, (byte) 0xfa, (byte) 0x04};
    public static final byte[] REWEIGHT = new byte[]{(byte) 0xaa, (byte) 'C', (byte) 0xaf, (byte) 0xfa, (byte) 0x04};
    public static final byte[] WEIGHT = new byte[]{(byte) 0xaa, (byte) 'B', (byte) 0xaf, (byte) 0xfa, (byte) 0x04};

    /**
     * Lazy singleton; the arguments of later calls are ignored once the instance exists.
     */
    public static StepperDevice getInstance(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        if (instance == null) {
            synchronized (StepperDevice.class) {
                if (instance == null) {
                    instance = new StepperDevice(context, bluetoothManager, bluetoothAdapter);
                }
            }
        }
        return instance;
    }

    private StepperDevice(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        super(context, bluetoothManager, bluetoothAdapter);
        this.model = StepperModel.getStepperModel(context, this);
    }

    public static boolean isConnected() {
        return instance != null && instance.getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public void connect(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        this.bluetoothDevice = device;
        String name = bluetoothDevice.getName();

        if (!TextUtils.isEmpty(name) && name.contains("smart_stepper")) {
            // At least ten bytes are needed so that index 9 exists.
            if (scanRecord != null && scanRecord.length > 9) {
                int flag7 = Tools.bytesToInt(scanRecord[7]);
                int flag8 = Tools.bytesToInt(scanRecord[8]);
                // The version is read from index 9 only when the converted bytes at indexes 7 and
                // 8 are 7 and 255.
                if (flag7 == 7 && flag8 == 255) {
                    version = Tools.bytesToInt(scanRecord[9]);
                }
            }
            String address = device.getAddress();
            // Version and address are saved on every matching scan, before the connection attempt.
            PreferencesUtils.putInt(context, "stepper_version", version);
            PreferencesUtils.putString(context, "stepper_address", address);
            connectGatt(device, false);
        }
    }

    @Override
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChanged(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The broadcast extra is the version appended to the name, for example
            // smart_stepper_v2.
            BroadcastUtil.sendBroadcast(this.context, "com.zaltarex.connect.ACTION_STEPPER", "smart_stepper_v" + version);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && model != null) {
            model.disconnect();
        }
    }
    //region write/read/notify

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            setCharacteristicNotification(gatt, notify_service_uuid, notify_service_characteristic_uuid, true, false);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Besides GATT_SUCCESS, status 128 also leads to the hello frame.
        if (status == BluetoothGatt.GATT_SUCCESS || status == 128) {
            if (gatt != null && gatt.getDevice() != null) {
                // This write follows the descriptor write started in onServicesDiscovered, so the
                // hello is sent only after the subscription.
                sayHello();
            }
        }
    }

    // API:连接成功后，器械API
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (model != null) {
            // Passes the current version together with the raw notification bytes.
            model.receive(getRemoteDeviceVersion(), characteristic.getValue());
        }
    }

    @Override
    public void disconnectGatt() {
        super.disconnectGatt();
        if (model != null) {
            model.disconnect();
        }
    }

    //endregion
    //region api
    public int getRemoteDeviceVersion() {
        return version;
    }

    public void syncTime() {
        Calendar mCalendar = Calendar.getInstance();
        // Only the last two digits of the year are kept, and Calendar.MONTH counts from 0, hence
        // the +1; each field fits in one byte.
        Integer year = mCalendar.get(Calendar.YEAR) % 100;
        Integer month = mCalendar.get(Calendar.MONTH) + 1;
        Integer date = mCalendar.get(Calendar.DATE);
        Integer hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        Integer minute = mCalendar.get(Calendar.MINUTE);
        Integer second = mCalendar.get(Calendar.SECOND);
        // The frame is the head, 'T', six time bytes and the shared tail.
        byte[] synctime = new byte[11];
        synctime[0] = (byte) 0xAA;
        synctime[1] = (byte) 'T';
        synctime[2] = year.byteValue();
        synctime[3] = month.byteValue();
        synctime[4] = date.byteValue();
        synctime[5] = hour.byteValue();
        synctime[6] = minute.byteValue();
        synctime[7] = second.byteValue();
        synctime[8] = (byte) 0xaf;
        synctime[9] = (byte) 0xfa;
        synctime[10] = (byte) 0x04;
        writeValue(synctime);
    }

    public void syncData() {
        writeValue(INSTRUCT_SYNC_DATA);
    }

    public void instant() {
        writeValue(INSTRUCT_INSTANT);
    }

    public void sayHello() {
        writeValue(INSTRUCT_HELLO);
    }

    public void reWeight() {
        writeValue(REWEIGHT);
    }

    public void weight() {
        writeValue(WEIGHT);
    }

    public void reset100() {
        writeValue(RESET100);
    }

    public void reset() {
        writeValue(RESET0);
    }

    /**
     * Builds a ']' frame from the value and writes it.
     */
    public void resetByValue(float value) {
        byte[] bvalue = createRestValueBytes(value);
        writeValue(bvalue);
    }

    protected byte[] createRestValueBytes(float value) {
        // Tenths are truncated, not rounded: 12.37 becomes 123.
        int v = (int) (value * 10);
        String hexString = Integer.toHexString(v);
        byte b1 = 0x00;
        byte b2 = 0x00;
        // The last two hex digits form b1, the low byte, and any earlier digits form b2. For
        // example, 100.0 gives v=1000 and hex 3e8, so b1=0xe8 and b2=0x03, the same data bytes as
        // RESET100; 0.5 gives v=5 and hex 5, so b1=0x05 and b2=0.
        if (hexString.length() > 1) {
            b1 = (byte) Integer.parseInt(hexString.substring(hexString.length() - 2, hexString.length()), 16);
        } else {
            b1 = (byte) Integer.parseInt(hexString, 16);
        }

        if (hexString.length() > 2) {
            // When v is above 0xFFFF, the leading digits are cast to byte, which keeps only their
            // low eight bits.
            b2 = (byte) Integer.parseInt(hexString.substring(0, hexString.length() - 2), 16);
        }

        byte[] bytes = new byte[7];
        bytes[0] = (byte) 0xAA;
        bytes[1] = (byte) ']';
        bytes[2] = b1;
        bytes[3] = b2;
        bytes[4] = (byte) 0xaf;
        bytes[5] = (byte) 0xfa;
        bytes[6] = (byte) 0x04;
        return bytes;
    }

    /**
     * Every command goes to ffe1 under ffe0 through the base helper, which does nothing while the
     * gatt is null.
     */
    public void writeValue(byte[] values) {
        writeValue(write_service_uuid, write_service_characteristic_uuid, values);
    }

    //endregion
}
