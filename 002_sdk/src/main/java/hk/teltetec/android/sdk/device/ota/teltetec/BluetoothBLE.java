/*
 * Holds the device's Bluetooth adapter and opens GATT links to devices by address. Each link is a
 * BLEConnect that reports to the caller's EventHandler with the MESSAGE_ codes defined here. The
 * single instance is built on the first getInstance call, using the SDK's app context. If the
 * manager or adapter cannot be obtained, mBluetoothAdapter stays null and connect returns null.
 */
package hk.teltetec.android.sdk.device.ota.teltetec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.commons.ALog;

public class BluetoothBLE {

	public static final String TAG = "BluetoothBLE";

	/**
	 * What codes 1001–1006 carry: BLEConnect sends CONNECTED only after successful service
	 * discovery, DATA_AVAILABLE with a BLEData, DATA_REQUEST when its command queue is empty, and
	 * RSSI with the value in obj.
	 */
	public static final int MESSAGE_GATT_CONNECTED = 1001;
	public static final int MESSAGE_GATT_DISCONNECTED = 1002;
	public static final int MESSAGE_DATA_AVAILABLE = 1003;
	public static final int MESSAGE_DEVICE_DISCOVER = 1004;
	public static final int MESSAGE_DATA_REQUEST = 1005;
	public static final int MESSAGE_RSSI = 1006;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;

	public static BluetoothBLE getInstance() {
		return Instance.ble;
	}

	/**
	 * Java runs this holder's static initializer once, on the first access from getInstance.
	 */
	private static class Instance {
		private static BluetoothBLE ble = new BluetoothBLE(TeltetecAndroidSDK.getAppContext());
	}

	private BluetoothBLE(Context context) {
		try {
			if (mBluetoothManager == null) {
				mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

				if (mBluetoothManager == null) {
					ALog.e(TAG, "Unable to initialize BluetoothManager.");
					return;
				}
			}

			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				ALog.e(TAG, "Unable to obtain a BluetoothAdapter.");
			}
		} catch (Exception ex) {
			ALog.e(TAG, "打开蓝牙适配器异常.");
		}
	}

	/**
	 * 链接到蓝牙服务
	 *
	 * @return 返回设备连接
	 */
	public BLEConnect connect(Context context, final String address, EventHandler handler) {
		// 检测适配器已初始化且指定了地址
		if ((null == mBluetoothAdapter) || (address == null)) {
			ALog.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return null;
		}

		// 获取远程蓝牙设备
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			ALog.e(TAG, " BluetoothDevice not found.  Unable to connect.");
			return null;
		}

		// 尝试建立GATT连接
		return BLEConnect.createConnect(context, device, handler);
	}

	public void disable() {
		mBluetoothAdapter.disable();
	}

	public void enable() {
		mBluetoothAdapter.enable();
	}

	public boolean isEnabled() {
		return mBluetoothAdapter.isEnabled();
	}
}
