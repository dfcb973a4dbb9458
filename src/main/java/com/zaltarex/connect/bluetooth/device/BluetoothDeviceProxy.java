/*
 * Wraps one Android GATT connection and acts as its own callback, so each subclass chooses which
 * scanned devices to connect, which characteristic to subscribe to and how to parse notifications.
 * A scan result enters through connect(device, rssi, scanRecord), which by default calls
 * connectGatt. The platform then reports connection changes to onConnectionStateChange, which
 * starts service discovery on connect and releases the gatt on disconnect before calling the
 * onConnectionStateChanged hook. Subclasses subscribe and write through helpers that find services
 * and characteristics by a four-hex-digit short UUID. The bluetoothGatt field is shared by the
 * callbacks and the helpers, and is null once disconnectGatt has run.
 */
package com.zaltarex.connect.bluetooth.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BluetoothDeviceProxy extends BluetoothGattCallback {
    /**
     * Window in milliseconds during which a second connectGatt call is ignored while an attempt is
     * still pending.
     */
    private int TIME_OUT = 5000; //设置连接超时毫秒
    /**
     * Wall-clock time of the last accepted connect attempt; starting at 0 makes the first call
     * always pass the timeout check.
     */
    private long time = 0;
    /**
     * Set when an attempt starts and cleared on any connection state callback, whatever the new
     * state.
     */
    private boolean isConnecting = false;

    /**
     * Standard Client Characteristic Configuration descriptor; writing it asks the peripheral to
     * send notifications or indications.
     */
    protected static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected Context context;
    protected BluetoothManager bluetoothManager;
    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothDevice bluetoothDevice;
    protected BluetoothGatt bluetoothGatt;

    public BluetoothDeviceProxy(Context context, BluetoothManager bluetoothManager){
        this.context = context;
        this.bluetoothManager = bluetoothManager;
    }

    public BluetoothDeviceProxy(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        this.context = context;
        this.bluetoothManager = bluetoothManager;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    /**
     * Default handling of a scan result: rssi and scanRecord are ignored and the device is
     * connected without auto-connect. Subclasses override this to filter devices or read
     * advertisement data.
     */
    public void connect(BluetoothDevice device, int rssi, byte[] scanRecord) {
        connectGatt(device, false);
    }

    protected final void connectGatt(BluetoothDevice device, boolean autoConnect) {
        if (device != null) {
            // A null device is ignored. A new attempt is accepted when none is pending or the last
            // one is older than TIME_OUT: with an attempt at t, a call at t+3000 is dropped and
            // one at t+6000 goes ahead.
            boolean timeOut = (System.currentTimeMillis() - time) > TIME_OUT;
            if (!isConnecting || timeOut) {
                isConnecting = true;
                time = System.currentTimeMillis();
                bluetoothDevice = device;
                // The previous gatt is closed first, so only one client object stays open for this
                // proxy.
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                // The callback is this proxy, so all GATT events come back to the overridden
                // methods here and in subclasses.
                bluetoothGatt = bluetoothDevice.connectGatt(context, autoConnect, this);
            }
        }
    }

    /**
     * Asks the existing gatt to reconnect; returns false when no gatt is held, for example after
     * disconnectGatt.
     */
    public boolean connect(){
        return bluetoothGatt!=null?bluetoothGatt.connect():false;
    }

    /**
     * After this, connect() returns false and the write helpers do nothing until connectGatt runs
     * again.
     */
    public void disconnectGatt(){
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Cleared before the state check, so a failed or dropped attempt also lets the next
        // connectGatt through at once.
        isConnecting = false;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The connected gatt is stored. Services are discovered at once so
            // subclasses can subscribe in onServicesDiscovered.
            bluetoothGatt = gatt;
            bluetoothGatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            disconnectGatt();
        }
        // Runs after the base handling, so a subclass hook sees the gatt already stored or already
        // released.
        onConnectionStateChanged(gatt, status, newState);
    }

    /**
     * Empty hook for subclasses; it runs on every connection state change.
     */
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState){

    }

    public BluetoothDevice getDevice(){
        return bluetoothDevice;
    }

    /**
     * Asks the BluetoothManager for the GATT profile state of the last stored device; without a
     * device or manager it reports STATE_DISCONNECTED.
     */
    public int getConnectionState(){
        return (bluetoothDevice!=null&&bluetoothManager!=null)?bluetoothManager.getConnectionState(bluetoothDevice,BluetoothProfile.GATT):BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Finds the characteristic by short UUID, turns local notification on or off, then writes the
     * configuration descriptor. Long.toHexString drops leading zeros, so for
     * 0000180d-0000-1000-8000-00805f9b34fb the most significant bits give 180d00001000 and the
     * first four digits are 180d. Returns the writeDescriptor result for the first match that has
     * the descriptor. Returns false when the gatt is null, nothing matches, the local enable call
     * fails or the descriptor is missing.
     */
    protected boolean setCharacteristicNotification(BluetoothGatt bluetoothGatt,String writeServiceUUID, String writeCharacteristicUUID, boolean enableNotificationValue, boolean enableIndicationValue) {
        if (bluetoothGatt != null) {
            List<BluetoothGattService> services = bluetoothGatt.getServices();
            for (BluetoothGattService service : services) {
                String gattServiceUUID = Long.toHexString(service.getUuid().getMostSignificantBits()).substring(0, 4);
                if (gattServiceUUID.equals(writeServiceUUID)) {
                    List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : chars) {
                        String characterUUID = Long.toHexString(bluetoothGattCharacteristic.getUuid().getMostSignificantBits()).substring(0, 4);
                        if (characterUUID.equals(writeCharacteristicUUID)) {
                            if (bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, enableNotificationValue)) {
                                BluetoothGattDescriptor clientConfig = bluetoothGattCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                                if (clientConfig != null) {
                                    if (enableNotificationValue) {
                                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    } else {
                                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                                    }
                                    // setValue replaces the earlier value, so asking for both
                                    // notification and indication ends with the indication value
                                    // being written.
                                    if (enableIndicationValue) {
                                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                    }
                                    return bluetoothGatt.writeDescriptor(clientConfig);
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the stored gatt, so it returns false while that field is null.
     */
    protected boolean setCharacteristicNotification(String writeServiceUUID, String writeCharacteristicUUID, boolean enableNotificationValue, boolean enableIndicationValue){
        return setCharacteristicNotification(bluetoothGatt,writeServiceUUID,writeCharacteristicUUID,enableNotificationValue,enableIndicationValue);
    }

    /**
     * Same short-UUID search as setCharacteristicNotification, but every matching characteristic
     * in every matching service gets the value, and the writeCharacteristic results are not
     * reported back.
     */
    protected void writeValue(BluetoothGatt bluetoothGatt,String writeServiceUUID, String writeCharacteristicUUID,byte[] values){
        if (bluetoothGatt != null) {
            List<BluetoothGattService> services = bluetoothGatt.getServices();
            for (BluetoothGattService bluetoothGattService : services) {
                String gattServiceUUID = Long.toHexString(bluetoothGattService.getUuid().getMostSignificantBits()).substring(0, 4);
                if (gattServiceUUID.equals(writeServiceUUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = bluetoothGattService.getCharacteristics();
                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : gattCharacteristics) {
                        String characterUUID = Long.toHexString(bluetoothGattCharacteristic.getUuid()
                                .getMostSignificantBits()).substring(0, 4);
                        if (characterUUID.equals(writeCharacteristicUUID)) {
                            bluetoothGattCharacteristic.setValue(values);
                            bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the stored gatt, so it does nothing while that field is null.
     */
    protected void writeValue(String writeServiceUUID, String writeCharacteristicUUID,byte[] values){
        writeValue(bluetoothGatt,writeServiceUUID,writeCharacteristicUUID,values);
    }
}
