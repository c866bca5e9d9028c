package hk.teltetec.android.sdk.device.ota.teltetec;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;

import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Wraps one GATT connection and runs its reads, writes, RSSI requests and notification setups one
 * at a time through reqList, because the Android GATT client takes only one outstanding operation
 * at a time.
 */
public class BLEConnect {
	public static final String TAG = "BLEConnect";

	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private EventHandler handler = null;
	private BluetoothDevice mBluetoothDevice;
	private BluetoothGatt mBluetoothGatt;

	private BLEConnect() {
	}

	public static BLEConnect createConnect(Context context, BluetoothDevice device, EventHandler handler) {
		BLEConnect conn = new BLEConnect();
		conn.handler = handler;
		conn.mBluetoothDevice = device;
		// autoConnect is false, so this is one direct connect attempt. Connection and discovery
		// results arrive later on gattCallback.
		conn.mBluetoothGatt = conn.mBluetoothDevice.connectGatt(context, false, conn.gattCallback);
		// Callers get null here and must not retry on this object, since it has no GATT to use.
		if (conn.mBluetoothGatt == null) {
			ALog.e(TAG, "Trying to create a new connection failed.");
			return null;
		}
		return conn;
	}

	/**
	 * The poller is closed first so no more MESSAGE_DATA_REQUEST ticks fire during teardown.
	 * refreshGatt runs before close because it acts on the still-open GATT.
	 */
	public void disconnect() {
		try {
			handlerBluetooth.close();
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				refreshGatt();
				mBluetoothGatt.close();
				notifys.clear();
				synchronized (reqList) {
					reqList.clear();
				}
			}
		} catch (Exception e) {
			ALog.e(TAG, e);
		}
	}

	/**
	 * True when no command is queued or in flight.
	 */
	public synchronized boolean isIdle() {
		return reqList.isEmpty();
	}

	/**
	 * Queues a request for the remote RSSI. The result is delivered
	 * asynchronously to the handler as {@code BluetoothBLE.MESSAGE_RSSI}.
	 */
	public boolean readRemoteRssi() {
		runCmd(new RssiCmd());
		return true;
	}

	/**
	 * 读取数据，命令加入队列后异步执行，结果通过 MESSAGE_DATA_AVAILABLE 返回
	 *
	 * @param service        读取数据的服务
	 * @param characteristic 读取数据的特征
	 * @return 找到特征并已加入队列返回 true，否则返回 false
	 */
	public boolean readCharacteristic(int service, int characteristic) {

		BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
		if (c == null) {
			ALog.e(TAG, "BluetoothGatt Service is not include Characteristic " + Integer.toHexString(characteristic));
			return false;
		}

		runCmd(new ReadCmd(c));

		return true;
	}

	/**
	 * 写入数据，命令加入队列后异步执行
	 *
	 * @param service        写入数据的服务
	 * @param characteristic 写入数据的特征
	 * @param value          写入的数据
	 */
	public boolean writeCharacteristic(int service, int characteristic, byte[] value) {
		BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
		if (c == null) {
			ALog.e(TAG, "BluetoothGatt Service is not include Characteristic " + Integer.toHexString(characteristic));
			return false;
		}

		runCmd(new WriteCmd(c, value));
		return true;
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *
	 * @param service        读取数据的服务 ,如果为0则选择第一个找到的特征服务
	 * @param characteristic 读取的通知数据UUID ,如果为0则选择第一个找到的特征
	 * @param enabled        If true, enable notification. False otherwise.
	 */
	public boolean setCharacteristicNotification(int service, int characteristic, boolean enabled) {
		BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
		if (c == null) {
			ALog.e(TAG, "BluetoothGatt Service is not include Characteristic " + Integer.toHexString(characteristic));
			return false;
		}

		runCmd(new SetNotifyCmd(c, enabled));
		return true;
	}

	/**
	 * Enables or disables indication on a give characteristic.
	 *
	 * @param service        读取数据的服务
	 * @param characteristic 读取的通知数据UUID
	 * @param enabled        If true, enable indication. False otherwise.
	 */
	public boolean setCharacteristicIndication(int service, int characteristic, boolean enabled) {
		BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
		if (c == null) {
			ALog.e(TAG, "BluetoothGatt Service is not include Characteristic " + Integer.toHexString(characteristic));
			return false;
		}

		runCmd(new SetIndicationCmd(c, enabled));
		return true;
	}

	/**
	 * 是否开启通知
	 *
	 * @param characteristic 通知的数据UUID
	 * @return true 已开启通知  false 没开启通知
	 */
	public boolean isCharacteristicEnable(int characteristic) {
		return notifys.contains(characteristic);
	}

	/**
	 * 是否存在服务
	 */
	public boolean existService(int service) {

		return getService(service) != null;

	}

	/**
	 * 是否存在特征
	 */
	public boolean existCharacteristic(int service, int characteristic) {
		return getCharacteristic(service, characteristic) != null;
	}

	/**
	 * UUID截取短格式
	 */
	private int getShortUUID(UUID uuid) {
		// Takes characters 4-7 of the canonical UUID string, e.g.
		// "00002902-0000-1000-8000-00805f9b34fb" gives "2902", which is 0x2902 = 10498.
		return Integer.parseInt(uuid.toString().substring(4, 8), 16);
	}

	/**
	 * 在GATT服务缓存里查找指定的服务
	 *
	 * @param service 要查找的服务 如果为0则选择第一个找到的服务
	 */
	private BluetoothGattService getService(int service) {
		// Before discovery completes this list may be empty, so lookups return null until
		// MESSAGE_GATT_CONNECTED has been sent.
		List<BluetoothGattService> list = mBluetoothGatt.getServices();

		if (list != null) {
			for (BluetoothGattService s : list) {
				int shortUuid = getShortUUID(s.getUuid());
				// A service argument of 0 matches the first service in the list.
				if ((service != 0) && (service != shortUuid))
					continue;

				return s;
			}
		}

		return null;
	}

	/**
	 * 在服务里查找指定的特征
	 *
	 * @param service        要查找的服务
	 * @param characteristic 要查找的特征 如果为0则选择第一个找到的特征
	 */
	private BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, int characteristic) {
		List<BluetoothGattCharacteristic> list = service.getCharacteristics();

		if (list != null) {
			for (BluetoothGattCharacteristic c : list) {
				int shortUuid = getShortUUID(c.getUuid());
				if ((characteristic != 0) && (characteristic != shortUuid))
					continue;

				return c;
			}
		}

		return null;
	}

	private void refreshGatt() {
		try {
			// refresh is not public API, so it is looked up by reflection. getMethod throws if it
			// is missing, and that case ends in the catch, where failure is only logged.
			Method refreshMethod = mBluetoothGatt.getClass().getMethod("refresh");
			if (refreshMethod != null) {
				refreshMethod.invoke(mBluetoothGatt);
			}
		} catch (Exception e) {
			ALog.d(TAG, "An exception occurred while refreshing device");
		}
	}

	/**
	 * 在GATT服务缓存里查找指定的服务的特征
	 *
	 * @param service        要查找的服务
	 * @param characteristic 在服务里要查找的特征
	 * @return 返回查询到的特征
	 */
	private BluetoothGattCharacteristic getCharacteristic(int service, int characteristic) {
		if (mBluetoothGatt == null) {
			ALog.e(TAG, "BluetoothAdapter  not initialized or BluetoothGatt is null");
			return null;
		}

		BluetoothGattService gattService = getService(service);

		if (gattService == null) {
			ALog.e(TAG, "BluetoothGatt Service is not include SERVICE " + Integer.toHexString(service));
			return null;
		}

		return getCharacteristic(gattService, characteristic);
	}

	/**
	 * Short UUIDs of characteristics whose notification or indication a successful CCC descriptor
	 * write turned on. This is cleared on every connect and disconnect, so it only describes the
	 * current link.
	 */
	private final ArrayList<Integer> notifys = new ArrayList<Integer>();

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		/* 连接状态改变调用 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				ALog.d(TAG, "Connected to GATT server.");
				// Subscriptions are tracked per link, so state from an earlier link is dropped
				// here.
				notifys.clear();
				boolean discoveryStarted = gatt.discoverServices();
				ALog.d(TAG, "Attempting to start service discovery:" + discoveryStarted);

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				ALog.d(TAG, "Disconnected from GATT server.");
				// The GATT is closed on a remote drop as well, so this BLEConnect cannot
				// reconnect. A new one must come from createConnect. The service cache is
				// refreshed first, while the GATT is still open.
				refreshGatt();
				mBluetoothGatt.close();
				notifys.clear();
				handler.sendEmptyMessage(BluetoothBLE.MESSAGE_GATT_DISCONNECTED);
				handlerBluetooth.close();
			}
		}

		/* 服务发现完成调用 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			ALog.d(TAG, "onServicesDiscovered");
			// MESSAGE_GATT_CONNECTED is sent only after a successful discovery, so lookups by
			// short UUID work once the handler sees it. The 100 ms poll starts at the same point.
			if (BluetoothGatt.GATT_SUCCESS != status) {
				return;
			}
			handler.sendEmptyMessage(BluetoothBLE.MESSAGE_GATT_CONNECTED);
			handlerBluetooth.open();
		}

		/* 请求RSSI返回调用 */
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Message msg = new Message();
			msg.what = BluetoothBLE.MESSAGE_RSSI;
			msg.obj = rssi;
			handler.sendMessage(msg);
			runNextCmd();
		}

		/* 读取数据返回调用 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A failed read delivers nothing to the handler but still advances the queue.
			if (BluetoothGatt.GATT_SUCCESS == status) {
				Message msg = new Message();
				msg.what = BluetoothBLE.MESSAGE_DATA_AVAILABLE;
				msg.obj = new BLEData(getShortUUID(characteristic.getService().getUuid()), getShortUUID(characteristic.getUuid()), characteristic.getValue());
				handler.sendMessage(msg);
			}
			runNextCmd();
		}

		/* 写入数据返回调用 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (BluetoothGatt.GATT_SUCCESS != status) {
				ALog.d(TAG, "onCharacteristicWrite error");
			}
			runNextCmd();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			int characteristic = getShortUUID(descriptor.getCharacteristic().getUuid());
			if (BluetoothGatt.GATT_SUCCESS == status) {
				if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, descriptor.getValue())) {
					notifys.remove(Integer.valueOf(characteristic));
				} else if (!notifys.contains(characteristic)) {
					notifys.add(characteristic);
				}
			}
			runNextCmd();
		}

		/* 接收通知数据调用 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications are not replies to queued commands, so this callback must not call
			// runNextCmd.
			Message msg = new Message();
			msg.what = BluetoothBLE.MESSAGE_DATA_AVAILABLE;
			msg.obj = new BLEData(getShortUUID(characteristic.getService().getUuid()), getShortUUID(characteristic.getUuid()), characteristic.getValue());
			handler.sendMessage(msg);
		}
	};

	/**
	 * The head of the list is the command in flight. It is removed when its GATT callback calls
	 * runNextCmd, or, for a command that gets no callback because it could not start, by the
	 * command itself calling runNextCmd.
	 */
	private final LinkedList<Runnable> reqList = new LinkedList<Runnable>();

	private void runCmd(Runnable cmd) {
		boolean wasEmpty = false;
		synchronized (reqList) {
			wasEmpty = reqList.isEmpty();
			reqList.add(cmd);
		}

		// The command runs at once only if the queue was empty. Otherwise it waits until
		// runNextCmd reaches it.
		if (wasEmpty)
			cmd.run();
	}

	private void runNextCmd() {
		Runnable runnable = null;
		synchronized (reqList) {
			// The head is popped and the next command is picked under one lock. The command itself
			// runs outside the lock, because GATT calls should not block other callers.
			if (!reqList.isEmpty())
				reqList.pop();

			if (reqNextCmd() > 0) {
				runnable = reqList.getFirst();
			}
		}

		if (runnable != null) {
			runnable.run();
		}
	}

	private int reqNextCmd() {
		synchronized (reqList) {
			// An empty queue is reported to the handler, so the caller can queue the next chunk of
			// data.
			if (reqList.isEmpty())
				handler.sendEmptyMessage(BluetoothBLE.MESSAGE_DATA_REQUEST);

			return reqList.size();
		}
	}

	/**
	 * Polling loop on the main looper. Each tick sends MESSAGE_DATA_REQUEST if the queue is empty,
	 * then reschedules itself 100 ms later.
	 */
	private final EventHandler handlerBluetooth = new EventHandler() {
		@Override
		public void open() {
			super.open();
			sendEmptyMessage(1);
		}

		@Override
		public void close() {
			super.close();
			// Pending ticks are removed, and super.close clears the reference, so a tick already
			// dequeued is dropped as well.
			removeMessages(1);
		}

		@Override
		public void handleMessage(Message msg) {
			reqNextCmd();
			sendEmptyMessageDelayed(1, 100);
		}
	};

	/*
	 * write操作封装
	 */
	private class WriteCmd implements Runnable {
		BluetoothGattCharacteristic c;
		byte[] value;

		public WriteCmd(BluetoothGattCharacteristic c, byte[] value) {
			this.c = c;
			this.value = value;
		}

		@Override
		public void run() {
			c.setValue(value);
			boolean written = mBluetoothGatt.writeCharacteristic(c);
			ALog.d(TAG, "write:" + CommonUtils.bytesToHexString(value));
			if (!written) {
				runNextCmd();
			}
		}
	}

	/*
	 * read操作封装
	 */
	private class ReadCmd implements Runnable {
		BluetoothGattCharacteristic c;

		public ReadCmd(BluetoothGattCharacteristic c) {
			this.c = c;
		}

		@Override
		public void run() {
			if (!mBluetoothGatt.readCharacteristic(c)) {
				runNextCmd();
			}
		}
	}

	/*
	 * rssi操作封装
	 */
	private class RssiCmd implements Runnable {
		@Override
		public void run() {
			if (!mBluetoothGatt.readRemoteRssi()) {
				runNextCmd();
			}
		}
	}

	/*
	 * 设置通知操作封装
	 */
	private class SetNotifyCmd implements Runnable {
		BluetoothGattCharacteristic c;
		boolean enable;

		public SetNotifyCmd(BluetoothGattCharacteristic c, boolean enable) {
			this.c = c;
			this.enable = enable;
		}

		@Override
		public void run() {
			boolean succeed = mBluetoothGatt.setCharacteristicNotification(c, enable);
			if (!succeed) {
				ALog.e(TAG, "failed to notify the Characteris " + c.getUuid().toString());
				runNextCmd();
				return;
			}

			// The CCC descriptor is written so the peer actually sends notifications. Without it,
			// setCharacteristicNotification only changes local routing.
			BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (descriptor == null) {
				runNextCmd();
				return;
			}
			if (enable) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			} else {
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			}
			if (!mBluetoothGatt.writeDescriptor(descriptor)) {
				runNextCmd();
			}
		}
	}

	/*
	 * 设置指示操作封装
	 */
	private class SetIndicationCmd implements Runnable {
		BluetoothGattCharacteristic c;
		boolean enable;

		public SetIndicationCmd(BluetoothGattCharacteristic c, boolean enable) {
			this.c = c;
			this.enable = enable;
		}

		@Override
		public void run() {
			boolean succeed = mBluetoothGatt.setCharacteristicNotification(c, enable);
			if (!succeed) {
				ALog.e(TAG, "failed to notify the Characteris " + c.getUuid().toString());
				runNextCmd();
				return;
			}

			BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (descriptor == null) {
				runNextCmd();
				return;
			}
			if (enable) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			} else {
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			}
			if (!mBluetoothGatt.writeDescriptor(descriptor)) {
				runNextCmd();
			}
		}
	}
}
