/*
 * Android service that runs a legacy BLE scan and routes each result to a device proxy chosen by
 * name. onStartCommand with the start extra sets start and begins scanning. stateReceiver resumes
 * the scan when Bluetooth turns on while start is set, and clears scanning when it turns off.
 * onLeScan is the scan callback: it looks the name up with getDevice and calls connect unless that
 * proxy reports STATE_CONNECTED. onDestroy clears start, stops the scan and unregisters the
 * receiver.
 */
package com.zaltarex.connect.bluetooth;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zaltarex.connect.bluetooth.device.BluetoothDeviceProxy;
import com.zaltarex.connect.bluetooth.device.HeartRateDevice;
import com.zaltarex.connect.bluetooth.device.MiScaleDevice;
import com.zaltarex.connect.bluetooth.device.PicoocDevice;
import com.zaltarex.connect.bluetooth.device.StepperDevice;
import com.zaltarex.connect.bluetooth.device.YunmaiDevice;
import com.zaltarex.connect.bluetooth.device.ZkHeightDevice;
import com.zaltarex.connect.bluetooth.device.ZkWeightDevice;

/**
 * Scans for BLE advertisements and hands each one, by advertised name, to the device singleton
 * that reads it. The devices connect GATT themselves and receive their own characteristic
 * changes, since each one is its own BluetoothGattCallback.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattService extends Service implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = "GattService";

    /**
     * Both this and the adapter stay null on hardware without Bluetooth, and startScan then does
     * nothing.
     */
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set once a caller asks for scanning, and kept so that a later Bluetooth-on broadcast can
     * resume the scan.
     */
    private boolean start = false;
    /**
     * True while a scan is registered with the adapter; it stops a second start and lets stopScan
     * skip when idle.
     */
    private boolean scanning = false;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so it offers no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // Scanning (re)starts when Bluetooth is switched on later.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of a sticky service can deliver a null intent, hence the check; such a restart
        // does not begin scanning by itself.
        if (intent != null && intent.getBooleanExtra("start", false)) {
            start = true;
            startScan();
        }
        // An intent without the extra, or with it false, leaves start and any running scan
        // unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // start is cleared first, so nothing that runs afterwards can restart the scan.
        start = false;
        stopScan();
        unregisterReceiver(stateReceiver);
    }

    private void startScan() {
        if (scanning || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        try {
            // startLeScan returns false when the scan cannot start; scanning then stays false, so
            // a later call can try again.
            scanning = bluetoothAdapter.startLeScan(this);
        } catch (SecurityException e) {
            // Bluetooth permission not granted: no scan.
            Log.w(TAG, e);
        }
    }

    private void stopScan() {
        if (scanning && bluetoothAdapter != null) {
            try {
                bluetoothAdapter.stopLeScan(this);
            } catch (SecurityException e) {
                Log.w(TAG, e);
            }
        }
        // Cleared even when no scan was stopped, so the flag always reads idle after this call.
        scanning = false;
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR as the default means an intent without the extra matches neither branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON && start) {
                startScan();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // Switching Bluetooth off ends any scan, so only the flag is reset; start is kept,
                // so switching it on again resumes scanning.
                scanning = false;
            }
        }
    };

    /**
     * A device already connected over GATT is not handed its advertisements again, so no second
     * connection is opened. Scales that are read from the advertisement never connect and get
     * every one.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Advertisements with no name or an unrecognised name get no proxy and are ignored.
        BluetoothDeviceProxy proxy = getDevice(device.getName());
        if (proxy != null && proxy.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            proxy.connect(device, rssi, scanRecord);
        }
    }

    /**
     * The names match the device labels the devices record their values under.
     */
    private BluetoothDeviceProxy getDevice(String name) {
        // Names are matched by substring and the first match wins, so the order of the checks
        // decides for a name that contains two keys.
        if (TextUtils.isEmpty(name)) {
            return null;
        } else if (name.contains("smart_stepper")) {
            return StepperDevice.getInstance(getApplicationContext(), bluetoothManager, bluetoothAdapter);
        } else if (name.contains("HRM")) {
            return HeartRateDevice.getInstance(getApplicationContext(), bluetoothManager, bluetoothAdapter);
        } else if (name.contains("YUNMAI")) {
            return YunmaiDevice.getInstance(getApplicationContext(), bluetoothManager, bluetoothAdapter);
        } else if (name.contains("Latin")) {
            return PicoocDevice.getInstance(getApplicationContext(), bluetoothManager, bluetoothAdapter);
        } else if (name.contains("MI_SCALE")) {
            return MiScaleDevice.getInstance(getApplicationContext(), bluetoothManager, bluetoothAdapter);
        } else if (name.contains("zk_tz")) {
            return ZkWeightDevice.getInstance(getApplicationContext(), bluetoothManager, bluetoothAdapter);
        } else if (name.contains("smart_GH")) {
            return ZkHeightDevice.getInstance(getApplicationContext(), bluetoothManager, bluetoothAdapter);
        }
        return null;
    }

    /**
     * The application context keeps the intent from holding an Activity. start=true makes
     * onStartCommand begin scanning.
     */
    public static final void init(Context context, boolean start) {
        // A null context is ignored without error.
        if (context != null) {
            Intent intent = new Intent(context.getApplicationContext(), GattService.class);
            intent.putExtra("start", start);
            // If the service is already running, this only calls onStartCommand again, and
            // start=false then changes nothing.
            context.startService(intent);
        }
    }
}
