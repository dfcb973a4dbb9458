/*
 * Drives a weighing scale over GATT as a process-wide singleton. connect opens a link only when
 * the device name contains "YUNMAI". After services are found, notifications are enabled on the
 * notify characteristic. The descriptor-write callback that follows sends four fixed byte
 * sequences to the write characteristic. Each later notification is decoded as a weight according
 * to its length and passed to SportCenter.
 */
package com.zaltarex.connect.bluetooth.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltarex.connect.utils.Tools;
import com.zaltarex.sport.model.SportCenter;

/**
 * 云迈体重设备
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class YunmaiDevice extends BluetoothDeviceProxy {

	private static volatile YunmaiDevice instance;
	
	private String writeServiceUuid = "ffe5";  //写服务uuid
	
	private String writeServiceCharacteristicUuid = "ffe9";  //写服务特征uuid
	
	private String notifyServiceUuid = "ffe0";  //通知服务uuid
	
	private String notifyServiceCharacteristicUuid = "ffe4";  //通知服务特征uuid
	
	private byte[] value1 = {13, 17, 16, 3, 6, 10, -97, 41, -81, 1, 23, 85, 90, 34, 87, 3, 120};
		
	private byte[] value2 = {13, 4, 19, 23};
	
	private byte[] value3 = {13, 4, 23, 19};
	
	private byte[] value4 = {13, 9, 17, 86, 87, -60, -28, 20, 45};
	
	private YunmaiDevice(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
		super(context, bluetoothManager, bluetoothAdapter);
	}
	
	/**
	 * Double-checked locking on the volatile field: the first call builds the instance, and later
	 * calls return it and ignore their arguments.
	 */
	public static YunmaiDevice getInstance(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
		if(instance == null) {
			synchronized (YunmaiDevice.class) {
				if(instance == null)
					instance = new YunmaiDevice(context, bluetoothManager, bluetoothAdapter);
			}
		}
		
		return instance;
	}
	
	@Override
	public void connect(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
		if(bluetoothDevice == null)
			return;
		
		// The device is stored before the name test, so it is kept even when no connection is
		// made.
		this.bluetoothDevice = bluetoothDevice;
		
		String name = this.bluetoothDevice.getName();
		
		if(!TextUtils.isEmpty(name) && name.contains("YUNMAI"))
			connectGatt(bluetoothDevice, false);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		if (BluetoothGatt.GATT_SUCCESS == status) {
			setCharacteristicNotification(gatt, notifyServiceUuid, notifyServiceCharacteristicUuid, true, false);
		}
	}
	
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		// Runs on every descriptor-write callback, whatever its status, and sends the arrays in
		// the order value1 to value4.
		writeValue(gatt, value1);
		writeValue(gatt, value2);
		writeValue(gatt, value3);
		writeValue(gatt, value4);
	}

	private void writeValue(BluetoothGatt gatt, byte[] value) {
		writeValue(gatt, writeServiceUuid, writeServiceCharacteristicUuid, value);
	}
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		byte[] body = characteristic.getValue();
		
		float weight =0;

		// Only 11- and 18-byte payloads carry a weight; any other length is ignored.
		int bodyLength = body.length;
		if(bodyLength == 11)
		{
			// Bytes 9 and 8 are passed in that order and the result is in hundredths, so a
			// converted value of 6543 gives 65.43. Readings outside the open range 0 to 300 are
			// dropped.
			weight = Tools.bytesToInt(new byte[]{body[9],body[8]})/100.0f;
			if(weight>0.0f && weight<300.0f)
				SportCenter.getInstance(context).addWeight(weight, "YUNMAI");
		}
		else if(bodyLength == 18)
		{
			// Same decoding as the short frame, but from bytes 14 and 13.
			weight = Tools.bytesToInt(new byte[]{body[14],body[13]})/100.0f;
			if(weight>0.0f && weight<300.0f)
				SportCenter.getInstance(context).addWeight(weight, "YUNMAI");
		}
		
		
	}
}
