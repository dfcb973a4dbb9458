// Stand-in for a Bluetooth LE device (scale, stepper, heart-rate belt): played through Robolectric's Bluetooth shadows.
package com.zaltarex.sport.support;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

/**
 * A device with a name and GATT services of 16-bit ids. It advertises to the running LE scans;
 * when the app opens GATT to it, it accepts: its services become discoverable, its characteristics
 * may notify, and the connection is reported. Writes to it are answered (asynchronously, as a
 * device does) by its {@link Responder}.
 */
public final class BleDeviceStandIn {
    /** The frame a device sends back for a command the app wrote, or null for none. */
    public interface Responder {
        /**
         * Called with the bytes the app wrote; the returned frame is sent back to the app as a
         * notification.
         */
        byte[] answer(byte[] command);
    }

    /**
     * The standard client characteristic configuration descriptor, which an app writes to turn on
     * notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    /**
     * Answers to writes are posted here, so they reach the app only on a later main-looper idle.
     */
    private final Handler air = new Handler(Looper.getMainLooper());
    private Responder responder;
    /**
     * Both stay null until the app opens GATT and advertise accepts the connection; notify and
     * writes only work after that.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /** service16/characteristic16: the one service and characteristic it notifies (and is written) on; null for none. */
    public BleDeviceStandIn(String address, String name, String service16, String characteristic16) {
        // Robolectric's device object for this address; its shadow records the GATT connections
        // the app opens to it.
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // Without a service the device can still advertise and connect, but it has nothing to
        // discover or notify.
        if (service16 == null) {
            service = null;
            return;
        }
        service = new BluetoothGattService(uuid(service16), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The single characteristic can both notify and be written, so app commands and device
        // answers share it.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(characteristic16),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Apps write this descriptor to enable notifications, so it must exist on the
        // characteristic.
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
    }

    public BleDeviceStandIn answering(Responder responder) {
        this.responder = responder;
        return this;
    }

    /** One advertisement to every running LE scan; a GATT connection the app then opens is accepted. */
    public void advertise(byte[] scanRecord) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every LE scan the app has running receives the advertisement, with RSSI −60.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -60, scanRecord);
        }
        List<BluetoothGatt> opened = shadowOf(device).getBluetoothGatts();
        // Only the most recent connection is accepted, and only once. If the app opens GATT later
        // from a posted task, it is accepted on the next advertise call.
        if (gatt == null && !opened.isEmpty()) {
            accept(opened.get(opened.size() - 1));
        }
        // Runs the main looper so the connection events and anything the app posted reach it
        // before the method returns.
        idle();
    }

    /** A notification of the characteristic's new value. */
    public void notify(byte[] value) {
        // Requires an accepted connection and a service.
        send(value);
        idle();
    }

    /** The device goes out of reach. */
    public void switchOff() {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // The manager now reports the device as disconnected, matching the connection change that
        // follows.
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_DISCONNECTED, device);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    private void send(byte[] value) {
        // The first characteristic is always the only one, created in the constructor.
        BluetoothGattCharacteristic c = service.getCharacteristics().get(0);
        c.setValue(value);
        // Goes straight to the app's callback, not through the wrapper.
        app.onCharacteristicChanged(gatt, c);
    }

    private void accept(BluetoothGatt opened) {
        gatt = opened;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // Keeps the callback the app passed when connecting; the wrapper below forwards everything
        // to it.
        app = shadow.getGattCallback();
        if (service != null) {
            shadow.addDiscoverableService(service);
            // Lets the app enable notifications on the characteristic; without this, notifications
            // would not be allowed.
            shadow.allowCharacteristicNotification(service.getCharacteristics().get(0));
        }
        // Wraps the app's callback so that writes can be answered; the other callbacks are passed
        // on unchanged.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                // The app is told its write succeeded before any answer exists, as with a real
                // device.
                final byte[] answer = responder == null ? null : responder.answer(c.getValue());
                if (answer != null) {
                    // Posting instead of sending directly means the answer arrives after the write
                    // callback has returned.
                    air.post(() -> send(answer));
                }
            }
        });
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // Registered as connected first, so the app sees the device as connected when it asks the
        // manager during the connection callback.
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UUID uuid(String id16) {
        // Places the 16-bit id into the Bluetooth base UUID: "abcd" becomes
        // 0000abcd-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + id16 + "-0000-1000-8000-00805f9b34fb");
    }
}
