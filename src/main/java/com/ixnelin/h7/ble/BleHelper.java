/*
 * Manages one BLE link at a time. connectDevice stores the target address and starts a scan, and
 * onLeScan connects when that address appears. The GATT callback then discovers services, picks
 * the write and notify characteristics, enables notifications and reports CONNECTED. Registered
 * listeners receive state changes, scan results when no connection is being sought, and every
 * non-empty notification payload. send writes with up to four attempts and arms a 60-second idle
 * disconnect; one Handler drives the scan-stop, connect-timeout and idle timers, and disconnect
 * resets state and closes the GATT.
 */
package com.ixnelin.h7.ble;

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
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.ixnelin.h7.utils.HexUtil;
import com.ixnelin.h7.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙控制管理类
 */
public class BleHelper {
	// BLE SERVICE & CHARACTERISTIC UUIDs
	public static final UUID BLE_NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902" + "-0000-1000-8000-00805f9b34fb");
	/**
	 * The notify and write services share one service UUID, so onServicesDiscovered resolves the
	 * same service twice and looks up both characteristics inside it.
	 */
	public static final UUID BLE_NOTIFY_SERVER_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID BLE_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	public static final UUID BLE_WRITE_SERVER_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID BLE_WRITE_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	/**
	 * Both are set by onServicesDiscovered. send needs gcWrite to be non-null, and finding
	 * gcNotify is what marks the link as connected.
	 */
	private BluetoothGattCharacteristic gcWrite;
	private BluetoothGattCharacteristic gcNotify;

	/**
	 * Values are in milliseconds: connect disconnects if services are not discovered within 20 s,
	 * and scans stop themselves after 30 s.
	 */
	public static final int CONNECT_TIMEOUT = 20000;
	public static final int SCAN_PERIOD = 30000;
	public static final int REQCODE_OPEN_BT = 2457;

	private static final String TAG = BleHelper.class.getSimpleName();
	/**
	 * Monitor for the double-checked creation in getInstance; a zero-length array serves only as a
	 * lock object.
	 */
	private static final byte[] mLock = new byte[0];
	private BluetoothGatt mBluetoothGatt;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Holds a BluetoothProfile state. It becomes CONNECTING in connect, CONNECTED only after the
	 * notify characteristic is found, and DISCONNECTED on disconnect or a dropped link.
	 */
	private int mConnectionState;
	private Context mContext;

	/**
	 * An existing registration is removed first, so each listener appears once and moves to the
	 * end of the dispatch order.
	 */
	public boolean registListener(IBleCallBack listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
		LogUtil.logE(TAG + "   注册BleHelper监听");
		return mListeners.add(listener);
	}

	public boolean unRegistListener(IBleCallBack listener) {
		LogUtil.logE(TAG + "   注销BleHelper监听");
		return mListeners.remove(listener);
	}

	// Implements callback methods for GATT events that the app cares about. For
	// example,
	// connection change and services discovered.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Events from a GATT that has since been closed or replaced are ignored, because
			// callbacks for an old connection can still arrive.
			if (gatt != mBluetoothGatt) {
				return;
			}
			LogUtil.logTemp(TAG + " onConnectionStateChange status:" + status + ",newState:" + newState);
			// A raw link connection only starts service discovery after a short pause. The state
			// stays CONNECTING until onServicesDiscovered succeeds, and the retry counter resets
			// here.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				SystemClock.sleep(200);
				boolean res = mBluetoothGatt.discoverServices();
				mRetryTime = 0;
				LogUtil.log(TAG + " discoverServices--" + res);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = newState;
				if (!tryReconnect()) {
					mRetryTime = 0;
					disconnect();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			// A failed discovery status takes no action here, leaving the connect timeout to tear
			// the link down.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService serviceWrite = gatt.getService(BLE_WRITE_SERVER_UUID);
				BluetoothGattService serviceNotify = gatt.getService(BLE_NOTIFY_SERVER_UUID);
				if (serviceWrite != null) {
					gcWrite = serviceWrite.getCharacteristic(BLE_WRITE_UUID);
					LogUtil.log(TAG + " onServicesDiscovered write----------");
				}
				if (serviceNotify != null) {
					gcNotify = serviceNotify.getCharacteristic(BLE_NOTIFY_CHARACTERISTIC_UUID);
					if (gcNotify != null) {

						// The connect timeout is cancelled only here, so the 20 s limit covers
						// both linking and service discovery.
						mHandler.removeCallbacks(connectTimeoutTask);
						mConnectionState = BluetoothProfile.STATE_CONNECTED;
						// Notifications are switched on only if the characteristic advertises the
						// NOTIFY property bit. Without it the link still counts as connected.
						int chaProperty = gcNotify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY; // 是否具有通知属性
						if (chaProperty > 0) {
							setCharacteristicNotification(gcNotify, true);
						}
						mBluetoothDevice = mBluetoothGatt.getDevice();
						mRetryTime = 0;
						LogUtil.logTemp(TAG + "   设备已连接");
						LogUtil.log(TAG + " onServicesDiscovered connected----------");
						callbackState(CONNECTION_STATE.CONNECTED);
						// 连接成功同步时间
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// Runs 200 ms later on the handler, not inside this callback,
								// after the descriptor write above has been queued.
								BlePackUtils.setTime();
							}
						}, 200);

					} else {
						LogUtil.log(TAG + " onServicesDiscovered notify set fail----------");
						disconnect();
					}
				} else {
					LogUtil.logTemp(TAG + "  获取设备服务失败");
					LogUtil.log(TAG + " onServicesDiscovered notify fail----------");
					disconnect();
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			LogUtil.log(TAG + " onCharacteristicRead------uuid:" + characteristic.getUuid());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			LogUtil.log(TAG + " onCharacteristicChanged------uuid:" + characteristic.getUuid());
			if (gatt != mBluetoothGatt) {
				return;
			}
			// APP should read back the new value
			if (BLE_NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
				byte[] recvDatas = characteristic.getValue();
				int len = recvDatas == null ? 0 : recvDatas.length;
				// Only non-empty payloads from the notify characteristic reach listeners; a null
				// or empty value is dropped.
				if (len > 0) {
					for (IBleCallBack listener : mListeners) {
						listener.handleLeData(recvDatas);
					}
				}
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Set on every write completion regardless of status; send clears it before its
			// attempts.
			mSendOk = true;
			LogUtil.logE(TAG + "onCharacteristicWrite---BluetoothGatt.GATT_SUCCESS==status:" + (status == BluetoothGatt.GATT_SUCCESS));
		}
	};

	/**
	 * Armed by connect. If services are not discovered within CONNECT_TIMEOUT, it tears the link
	 * down and reports DISCONNECT.
	 */
	private Runnable connectTimeoutTask = new Runnable() {

		@Override
		public void run() {
			LogUtil.log(TAG + " connect timeout----------------");
			disconnect();
		}
	};

	/**
	 * Lazily creates the singleton with double-checked locking. It keeps the application context,
	 * so an activity passed in is not retained.
	 */
	public static BleHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new BleHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private static BleHelper instance;
	private boolean mSendOk;

	/**
	 * Also initialises BlePackUtils with this instance; the connected callback later uses it for
	 * the time sync.
	 */
	private BleHelper(Context context) {
		this.mContext = context;
		// 获取BluetoothAdapter对象
		mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		mListeners = new CopyOnWriteArrayList<IBleCallBack>();
		// 初始化数据包发送工具类
		BlePackUtils.init(this);
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public boolean isBluetoothOpen() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public boolean isSupportBle() {
		// 使用此检查确定BLE是否支持在设备上，然后你可以有选择性禁用BLE相关的功能。
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * This public scan is discovery only: results go to listeners instead of triggering a
	 * connection.
	 */
	public void scanBleDevice() {
		isScan2Connect = false;
		scanBleDevice(SCAN_PERIOD);
	}

	/**
	 * Stops any scan in progress and silently drops the current link. A fresh scan starts only if
	 * Bluetooth is on, with stopScanTask scheduled after scanPeriod ms. With Bluetooth off,
	 * nothing starts and no SCANNING state is sent.
	 */
	private synchronized void scanBleDevice(int scanPeriod) {
		LogUtil.log(TAG + " scanBleDevice scanning:" + mScanning);
		LogUtil.logTemp(TAG + "   开始扫描设备");
		if (mScanning) {
			stopScan(false);
		}
		disconnect(false);
		if (!mScanning && isBluetoothOpen()) {
			mScanning = true;
			callbackState(CONNECTION_STATE.SCANNING);
			mHandler.postDelayed(stopScanTask, scanPeriod);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	/**
	 * 是否扫描并连接：
	 * true：扫描并连接
	 * false：扫描
	 */
	boolean isScan2Connect;

	/**
	 * modifyStatus controls whether listeners get STOP_SCAN: the timeout path passes true, while
	 * connect and rescans pass false. A call made when not scanning only cancels the timer.
	 */
	public void stopScan(boolean modifyStatus) {
		mHandler.removeCallbacks(stopScanTask);
		if (mScanning) {
			LogUtil.logTemp(TAG + "   停止扫描设备");
			mScanning = false;
			if (mBluetoothAdapter != null && mLeScanCallback != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			if (modifyStatus) {
				callbackState(CONNECTION_STATE.STOP_SCAN);
			}
		}
	}

	private boolean mScanning;
	/**
	 * Bound to the looper of the thread that first builds the singleton. The scan stop, connect
	 * timeout, idle disconnect and time sync all post to it.
	 */
	private final Handler mHandler = new Handler();

	// Device scan callback.
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// In connect mode, the first result matching btAddress starts the connection and ends
			// connect mode. All other results are dropped, and listeners see none of them.
			if (isScan2Connect) {
				if (btAddress.equals(device.getAddress())) {
					connect(device.getAddress());
					isScan2Connect = false;
				}
			} else {
				for (IBleCallBack listener : mListeners) {
					listener.onLeScan(device, rssi, scanRecord);
				}
			}
		}
	};

	private CopyOnWriteArrayList<IBleCallBack> mListeners;
	private final Runnable stopScanTask = new Runnable() {

		@Override
		public void run() {
			stopScan(true);
		}
	};
	/**
	 * Target address: set by connectDevice and connect, compared in onLeScan, and reused by
	 * tryReconnect.
	 */
	private String btAddress;

	public String getBtAddress() {
		return btAddress;
	}

	/**
	 * Cross-checks a stored CONNECTED state against the system's GATT connection state. It reports
	 * DISCONNECTED if the device is unknown or the system says the link is gone; other states are
	 * returned as stored.
	 */
	public int getConnectionState() {
		if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
			if (mBluetoothDevice == null
					|| mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothGatt.GATT) != BluetoothProfile.STATE_CONNECTED) {
				return BluetoothProfile.STATE_DISCONNECTED;
			}
			return BluetoothProfile.STATE_CONNECTED;
		} else {
			return mConnectionState;
		}
	}

	/**
	 * Examples: with the cached address, CONNECTING is a no-op, CONNECTED just re-reports
	 * CONNECTED, and DISCONNECTED rescans; any other state does nothing. A new address resets the
	 * retry count and scans for it. A null address or missing adapter returns at once.
	 */
	public void connectDevice(String addr) {
		if (addr == null || mBluetoothAdapter == null) {
			return;
		}
		LogUtil.log(TAG + " connectDevice addr1:" + addr + ",cacheAddr:" + btAddress + ",connS:" + mConnectionState);
		if (addr.equals(btAddress)) {
			if (mConnectionState == BluetoothProfile.STATE_CONNECTING) {
				return;
			} else if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
				callbackState(CONNECTION_STATE.CONNECTED);
				return; // 设备已连接
			} else if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
				scanAndConnect(addr);
			}
		} else {
			btAddress = addr;
			mRetryTime = 0;
			scanAndConnect(addr);
		}
	}

	/**
	 * Switches the scan into connect mode; onLeScan matches results against btAddress.
	 */
	private void scanAndConnect(String addr) {
		isScan2Connect = true;
		scanBleDevice(SCAN_PERIOD);
	}

	/**
	 * Validates the address format, stops scanning, marks CONNECTING and arms the connect timeout
	 * before opening the GATT with autoConnect false. Returns false for a malformed address or an
	 * unresolved device.
	 */
	private boolean connect(String address) {
		LogUtil.logTemp(TAG + "   连接设备：" + address);
		LogUtil.log(TAG + " connect address:" + address);
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}

		btAddress = address;

		stopScan(false);
		mConnectionState = BluetoothProfile.STATE_CONNECTING;

		mHandler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device != null) {
			callbackState(CONNECTION_STATE.CONNECTING);
			mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
			return true;
		}
		return false;
	}

	private BluetoothDevice mBluetoothDevice;

	public synchronized void disconnect() {
		disconnect(true);
	}

	/**
	 * Always clears mNeedRetry and cancels the connect timeout, so tryReconnect refuses
	 * afterwards; the idle timer is left in place. callBackState is false when disconnecting
	 * silently, before a rescan or on idle timeout.
	 */
	public synchronized void disconnect(boolean callBackState) {
		mNeedRetry = false;
		LogUtil.log(TAG + "needCallback:" + callBackState + ",mBluetoothAdapter:" + mBluetoothAdapter + ",mBluetoothGatt:" + mBluetoothGatt);
		mHandler.removeCallbacks(connectTimeoutTask);
		mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			if (callBackState) {
				callbackState(CONNECTION_STATE.DISCONNECT);
			}
			return;
		}
		// disconnect and close may throw on a stale handle; the exception is logged and the
		// reference is still cleared.
		try {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBluetoothGatt = null;
		if (callBackState) {
			callbackState(CONNECTION_STATE.DISCONNECT);
		}
	}

	/**
	 * Runs on whichever thread triggered the change, often the binder thread of a GATT callback,
	 * so listeners cannot assume the main thread.
	 */
	private void callbackState(CONNECTION_STATE state) {

		Log.e(TAG, "callbackState==============" + " state:" + state);
		for (IBleCallBack leLinstener : mListeners) {
			LogUtil.log(TAG + " callbackState state:" + state + ",listener:" + leLinstener);
			leLinstener.onBleStateChanged(state);
		}
	}

	/**
	 * Enables local delivery, then writes ENABLE_NOTIFICATION_VALUE to the standard client
	 * configuration descriptor so the peripheral starts sending.
	 */
	private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BLE_NOTIFY_DESCRIPTOR_UUID);
		clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(clientConfig);
	}

	/**
	 * Each call restarts a 60-second idle timer that disconnects silently. It makes up to four
	 * writeCharacteristic attempts while still connected, sleeping 200 ms after an accepted write
	 * and 50 ms after a rejected one. The worst case is three rejections then success, blocking
	 * the caller for 350 ms. Returns whether the last attempt was accepted.
	 */
	public boolean send(byte[] data) {
		if (mConnectionState != BluetoothProfile.STATE_CONNECTED) {
			return false;
		}
		mHandler.removeCallbacks(disConnectTimeRunnable);
		mHandler.postDelayed(disConnectTimeRunnable, 60000);
		if (mBluetoothGatt != null && gcWrite != null) {
			gcWrite.setValue(data);
			gcWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			boolean status = false;
			int retry = 4;
			mSendOk = false;
			while (retry-- > 0 && mBluetoothGatt != null && !status && mConnectionState == BluetoothProfile.STATE_CONNECTED) {
				status = mBluetoothGatt.writeCharacteristic(gcWrite);
				LogUtil.logE("BLEHELPER:发送数据结果：" + status + "   数据：" + HexUtil.encodeHexStr(data));
				if (status) {
					SystemClock.sleep(200);
				} else {
					SystemClock.sleep(50);
				}
			}
			return status;
		} else {
			return false;
		}
	}

	/**
	 * Idle timeout armed by send: 60 s after the last send, the link closes without a DISCONNECT
	 * callback.
	 */
	Runnable disConnectTimeRunnable = new Runnable() {

		@Override
		public void run() {
			disconnect(false);
		}
	};
	/**
	 * mNeedRetry gates tryReconnect and is cleared on every disconnect. mRetryTime counts attempts
	 * up to six and resets on a successful link or a new address.
	 */
	boolean mNeedRetry;
	BluetoothManager mBluetoothManager;
	int mRetryTime;

	/**
	 * 尝试重连
	 * 
	 * @return true:需要重连，并启动了重连流程
	 */
	boolean tryReconnect() {
		// Reconnects only when fewer than six retries have been made, mNeedRetry is set and the
		// screen is on. It closes the old GATT and calls connect, which arms a fresh timeout.
		// Example: with mRetryTime at 5 the attempt runs and the count becomes 6, so the next drop
		// returns false and the caller disconnects.
		PowerManager pw = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		boolean isSleep = !pw.isScreenOn();
		LogUtil.logTemp(TAG + "    尝试重连次数：" + mRetryTime + "   是否需要重连：" + mNeedRetry + "   屏幕是否关闭：" + isSleep);
		LogUtil.log(TAG + " tryReconnect mNeedRetry:" + mNeedRetry + ",mRetryTime:" + mRetryTime);
		// 如果未达到设置重试次数,同时为非用户手动断开,则重新连接
		if (mRetryTime < 6 && mNeedRetry && !isSleep) {
			if (mBluetoothAdapter == null || mBluetoothGatt == null) {
				return false;
			}
			try {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Short pause between closing the old handle and opening the new one.
			SystemClock.sleep(100);
			connect(btAddress);
			mRetryTime++;
			return true;
		}
		return false;
	}

	/**
	 * Disables the adapter, polls every 2.5 s until it reports disabled, then enables it again.
	 * Nothing happens if Bluetooth is already off.
	 */
	public void restartBle() {
		if (mBluetoothAdapter == null) {
			return;
		}
		LogUtil.logTemp(TAG + "重启蓝牙：");
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mBluetoothAdapter.isEnabled()) {
						mHandler.postDelayed(this, 2500);
						return;
					}
					mBluetoothAdapter.enable();
				}
			}, 2500);

		}
	}

	/**
	 * 获取当前连接的系统蓝牙
	 */
	public boolean isConnectSystemBluetooth() {
		// 本机的蓝牙适配器
		BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
		// 系统已连接的设备,为0表示未链接
		try {
			// Relies on reflection against adapter and device methods; any failure is logged and
			// yields false.
			Method getConnectionStateMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
			getConnectionStateMethod.setAccessible(true);
			int connectState = (Integer) getConnectionStateMethod.invoke(btAdapt, (Object[]) null);
			if (connectState == BluetoothAdapter.STATE_CONNECTED) {// 2表示已链接
				// 系统已配对的设备
				Set<BluetoothDevice> devices = btAdapt.getBondedDevices();
				LogUtil.e(TAG, "蓝牙设备数量:" + devices.size());
				for (BluetoothDevice con : devices) {
					// 判断设备状态
					Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
					getConnectionStateMethod.setAccessible(true);
					boolean connected = (Boolean) isConnectedMethod.invoke(con, (Object[]) null);
					if (connected) {
						LogUtil.e(TAG, "当前连接的系统蓝牙名:" + con.getName());
						return true;
					} else {
						continue;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "====获取系统是否连接蓝牙设备异常====");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads only the stored state, unlike getConnectionState, which also checks the system's view
	 * of the link.
	 */
	public boolean isConnected() {
		return mConnectionState == BluetoothProfile.STATE_CONNECTED;
	}

	/**
	 * 刷新蓝牙缓存
	 * 
	 * @return boolean
	 */
	public boolean refreshDeviceCache() {
		// Calls BluetoothGatt's refresh method by reflection. Returns false when there is no GATT
		// or on any failure.
		boolean res = false;
		if (mBluetoothGatt != null) {
			try {
				BluetoothGatt gatt = mBluetoothGatt;
				Method refreshMethod = gatt.getClass().getMethod("refresh");
				if (refreshMethod != null) {
					res = (Boolean) refreshMethod.invoke(gatt);
					LogUtil.log(TAG + " refreshDeviceCache res:" + res);
				}
			} catch (Exception e) {
				LogUtil.log(TAG + " An exception occured while refreshing device");
			}
		}
		return res;
	}
}
