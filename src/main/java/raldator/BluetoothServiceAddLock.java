/*
 * Scans for BLE advertisements, connects to a lock or access device that the advertisement marks
 * as ready, reads its key (FFF2) and type (FFF8), and reports them by broadcast; a second start
 * command writes FFF6 and saves the key. A start with value 1 runs JubeBluetooth and scanLeDevice,
 * then onLeScan calls Connect, and the GATT callback chains discovery and reads. In that chain
 * count selects FFF1 or FFF2, and FFF1 returning 0x01 triggers a second discovery. The adapter,
 * connection, key, type and name are static, and the characteristic fields are set by discovery.
 * AddLock needs the FFF6 characteristic found on the current connection.
 */
package raldator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.example.yyj.drawerlyoutdome.untils.JudgingBroadcastState;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import com.example.yyj.drawerlyoutdome.untils.ConversionCharacter;
import until.Delay;

/**
 * 添加锁的 BLE 服务
 */
@SuppressLint("NewApi")
public class BluetoothServiceAddLock extends Service {

	// ################################获取蓝牙####################################
	private static BluetoothAdapter mBluetoothAdapter;
	private static BluetoothManager mBluetoothManager;
	/**
	 * Address of the device last passed to Connect; sendData sends it without colons, so
	 * AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
	 */
	private static String mBluetoothDeviceAddress;
	private static BluetoothDevice remoteDevice;
	// ##############################服务列表##################################
	private static BluetoothGatt mBluetoothGatt;
	/**
	 * Service FFF0 is the only service onServicesDiscovered looks into.
	 */
	private static final UUID RED_UUID0 = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID20 = UUID
			.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID10 = UUID
			.fromString("0000ff10-0000-1000-8000-00805f9b34fb");
	// ################################服务特征#########################################
	// 底层和APP传递信息
	private static final UUID RED_UUID1 = UUID
			.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	// 底层和APP传递密钥
	private static final UUID RED_UUID2 = UUID
			.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * FFF3 and FFF4 must be present for discovery to go on, but are never read or written here.
	 */
	private static final UUID RED_UUID3 = UUID
			.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID4 = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID5 = UUID
			.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
	// APP修改信息
	private static final UUID RED_UUID6 = UUID
			.fromString("0000fff6-0000-1000-8000-00805f9b34fb");

	// 读取设备类型
	private static final UUID RED_UUID8 = UUID
			.fromString("0000fff8-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID9 = UUID
			.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUIDC = UUID
			.fromString("f000ffc0-0451-4000-b000-000000000000");
	private static final UUID RED_UUIDversion = UUID
			.fromString("F000FFC1-0451-4000-B000-000000000000");
	// #####################################################################################
	protected static boolean STATE = true;
	/**
	 * Characteristics of service FFF0 set by onServicesDiscovered and cleared by SetNull; the FFF2
	 * field lives inside the GATT callback and SetNull does not clear it.
	 */
	private BluetoothGattCharacteristic gettcharacteristicsFFF6;
	private BluetoothGattCharacteristic gettcharacteristicsFFF3;
	private BluetoothGattCharacteristic gettcharacteristicsFFF1;
	private BluetoothGattCharacteristic gettcharacteristicsFFF8;
	private BluetoothGattCharacteristic gettcharacteristicsFFF4;
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds, so a scan stops 115 seconds after it starts.
	 */
	private int SCAN_PERIOD = 115000;
	/**
	 * Hex string of whatever FFF2 returned, set even when its length is not 16.
	 */
	private static String Key;
	private static String Equipmenttype;
	/**
	 * Advertised name of the connected device; AddLock uses it as the preference key under which
	 * Key is stored.
	 */
	private static String LockName;
	private static String version;
	/**
	 * Handler bound to the thread that creates the service, used to show the success toast from
	 * AddLock.
	 */
	Handler mhHandler = new Handler();
	/**
	 * Read step: 1 makes discovery read FFF1, 2 makes it read FFF2.
	 */
	private int count = 1;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service is only started, never bound; every command arrives as
		// a start intent.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("xml", "服务开始");
		// Extra "value" 1 starts a scan and connect, 2 writes FFF6 on the connection already made;
		// any other or absent value, or the null intent of a sticky restart, does nothing.
		int valueState = intent != null ? intent.getIntExtra("value", 0) : 0;
		if (valueState == 1) {
			// A new add starts from the FFF1 check, with no key or type of an earlier add.
			count = 1;
			Key = null;
			Equipmenttype = null;
			JubeBluetooth();
			scanLeDevice(true);
		} else if (valueState == 2) {
			AddLock();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	// 请求打开蓝牙
	@SuppressLint("NewApi")
	private boolean JubeBluetooth() {
		// Initializes a Bluetooth adapter through BluetoothManager.
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) {
			return false;
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			return false;
		}
		// Ensures Bluetooth is enabled on the device. If Bluetooth is not
		// currently enabled, it is switched on directly; enable() is asynchronous, so the scan
		// starts again once the adapter reports STATE_ON.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			// The receiver is registered before enable() so the STATE_ON broadcast cannot be
			// missed.
			registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			// Tells onDestroy that the receiver is still registered; unregistering a receiver that
			// is not registered throws IllegalArgumentException.
			waitingOn = true;
			mBluetoothAdapter.enable();
		}
		return true;
	}

	private boolean waitingOn = false;
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intermediate states such as TURNING_ON are ignored, and the receiver stays
			// registered until STATE_ON arrives.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
				unregisterReceiver(this);
				waitingOn = false;
				scanLeDevice(true);
			}
		}
	};

	// #####################################################################################
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void scanLeDevice(final boolean enable) {
		// 扫描BLE设备
		if (enable) {
			// SCAN_PERIOD 后停止扫描
			mHandler.postDelayed(new Runnable() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
				@Override
				public void run() {
					// Each scanLeDevice(true) posts its own stop and none is cancelled, so a stop
					// posted by an earlier call also ends a scan started later.
					if (mLeScanCallback != null && mBluetoothAdapter != null) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback); // 停止搜索设备方法回调
					}
				}
			}, SCAN_PERIOD);
			// 扫描ble设备
			if (mBluetoothAdapter != null && mLeScanCallback != null) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			if (mBluetoothAdapter != null && mLeScanCallback != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}

	// 扫描结果回调
	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.i("xml", "扫描开始");
			try {
				// 获取广播数据
				String state = JudgingBroadcastState.JudgmentState(
						device.getName().toString(), scanRecord);
				Log.i("xml", "返回状态" + state);
				String[] value = state.split(",");
				int j = Integer.parseInt(value[1]);
				// 判断是否符合要求
				if (value[0].equals("Sk")) {
					if (j == 1) {
						Log.i("xml", "这里开始连接锁.................");
						Connect(device);
					}
				} else if (value[0].equals("Slock")) {
					if (j == 1) {
						Log.i("xml", "这里开始连接门禁.................");
						Connect(device);
					}
				}
			} catch (Exception e) {
				Log.i("xml", "异常");
			}
		}
	};

	// 开始连接蓝牙
	public void Connect(BluetoothDevice device) {
		// Scanning may still be running, so Connect can be called again for later advertisements;
		// each call replaces the static address and connection.
		mBluetoothDeviceAddress = device.getAddress();
		remoteDevice = mBluetoothAdapter
				.getRemoteDevice(mBluetoothDeviceAddress);
		// A connection opened for an earlier advertisement is closed before the next one opens.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothGatt = remoteDevice.connectGatt(this, false,
				mBluetoothGattCallback);
		Delay.TimeDelay();
		LockName = device.getName();
		// On HUAWEI models the scan is not stopped here; it is stopped once
		// onConnectionStateChange reports a connection.
		if (Build.MODEL.contains("HUAWEI")) {
			Log.i("xml", device.getName() + "rssi是华为手机");
		} else {
			if (mBluetoothAdapter != null && mLeScanCallback != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
		Log.i("xml", device.getName());
	}

	private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Only a successful connect continues the chain; a failure or disconnect does nothing
			// here, and the scan keeps running.
			if (status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_CONNECTED) {
				// 连接成功
				mBluetoothGatt.discoverServices();

				// Stops the scan on every model, including the HUAWEI path that left it running in
				// Connect.
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				Log.i("xml", "连接成功，并停止扫描，并且调用服务");
			}
		}

		private BluetoothGattCharacteristic gettcharacteristicsFFF2;

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// "有效的设备，开始读取数据"

				List<BluetoothGattService> services = gatt.getServices();
				for (BluetoothGattService bluetoothGattService : services) {
					if (bluetoothGattService.getUuid().equals(RED_UUID0)) {
						bluetoothGattService.getCharacteristics();
						gettcharacteristicsFFF1 = bluetoothGattService
								.getCharacteristic(RED_UUID1);
						gettcharacteristicsFFF2 = bluetoothGattService
								.getCharacteristic(RED_UUID2);
						gettcharacteristicsFFF3 = bluetoothGattService
								.getCharacteristic(RED_UUID3);
						gettcharacteristicsFFF4 = bluetoothGattService
								.getCharacteristic(RED_UUID4);
						gettcharacteristicsFFF6 = bluetoothGattService
								.getCharacteristic(RED_UUID6);
						gettcharacteristicsFFF8 = bluetoothGattService
								.getCharacteristic(RED_UUID8);

						// If any of the six is missing, nothing is read and the sequence stops on
						// this connection.
						if (gettcharacteristicsFFF1 != null
								&& gettcharacteristicsFFF3 != null
								&& gettcharacteristicsFFF4 != null
								&& gettcharacteristicsFFF2 != null
								&& gettcharacteristicsFFF6 != null
								&& gettcharacteristicsFFF8 != null) {
							Log.i("xml", "满足");
							Log.i("xml", "满足：：" + gettcharacteristicsFFF2);
							// The first discovery reads FFF1; the rediscovery that follows an FFF1
							// value of 0x01 reads FFF2.
							if (count == 1) {
								mBluetoothGatt
										.readCharacteristic(gettcharacteristicsFFF1);
							} else if (count == 2) {
								mBluetoothGatt
										.readCharacteristic(gettcharacteristicsFFF2);
							}

						}
					}
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.i("xml", "gettcharacteristicsFFF2：：" + gettcharacteristicsFFF2);
			Log.i("xml", "回调");
			// #################################################
			if (characteristic.getUuid().equals(RED_UUID1)) {
				byte[] fff1 = GetFFF1(characteristic);
				Log.i("xml", "值：：" + (fff1 != null ? String.valueOf(fff1[0]) : null));
				if (fff1 != null && fff1[0] == 0x01) {
					Log.i("xml", "值：：::" + gettcharacteristicsFFF2);
					count = 2;
					mBluetoothGatt.discoverServices();

				}
				// #################################################
				else if (fff1 != null && fff1[0] == 0x02) {
					Intent i = new Intent();
					i.setAction("notifyfff1");
					i.putExtra("notifyfff1", 3);
					sendBroadcast(i);
					Log.i("xml", "发送广播3");
				}

			}

			// Only a 16-byte key leads on to the FFF8 read; a key of another length still sets
			// Key, but the chain stops with Equipmenttype unset.
			if (characteristic.getUuid().equals(RED_UUID2)) {
				byte[] ffff2 = characteristic.getValue();
				Log.i("xml", "读取的密钥：" + ffff2.length);
				Key = ConversionCharacter.bytesToHexString(ffff2);
				if (ffff2.length == 16) {
					mBluetoothGatt.readCharacteristic(gettcharacteristicsFFF8);
				}
			}
			if (characteristic.getUuid().equals(RED_UUID8)) {
				byte[] ffff8 = characteristic.getValue();
				Log.i("xml", "读取的设备类型：" + ffff8.length);
				Equipmenttype = ConversionCharacter.bytesToHexString(ffff8);
			}

			// Key and Equipmenttype are static and SetNull leaves them set (a new add clears them), so
			// once both hold values every later read callback of that add sends these broadcasts again.
			if (Key != null && Equipmenttype != null) {
				Log.i("xml", "设备型号" + Equipmenttype);
				// Broadcast 1 carries no package and no data; the details follow in sendData as
				// broadcast 5.
				Intent i = new Intent();
				i.setAction("notifyfff1");
				i.putExtra("notifyfff1", 1);
				sendBroadcast(i);

				sendData();
			}

		};
	};

	// 写入FFF6，保存密钥并断开连接
	public void AddLock() {

		// FFF6 is found by discovery on the current connection and is cleared by SetNull, which
		// close and GetFFF1 call, so AddLock must follow a completed read sequence.
		BluetoothGattService service = null;
		if (gettcharacteristicsFFF6 != null) {
			service = gettcharacteristicsFFF6.getService();
		}
		BluetoothGattCharacteristic editChar = service
				.getCharacteristic(RED_UUID6);
		// The single byte 0x03 is what this service writes to FFF6 to finish adding.
		byte[] BleDatasss = { 0x03 };
		Log.i("xml", "ffff6" + editChar.getUuid() + mBluetoothGatt);
		editChar.setValue(BleDatasss);
		mBluetoothGatt.writeCharacteristic(editChar);
		
		SharedPreferences config = getSharedPreferences("value",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = config.edit();
		// The key is saved under the lock's advertised name in the "value" preferences; commit
		// writes synchronously before the connection is dropped.
		edit.putString(LockName, Key);
		// Stored under LockName; adding a device with the same name overwrites the earlier key.
		edit.commit();
		Delay.WriteTimeDelay();
		mhHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BluetoothServiceAddLock.this, "添加锁成功",
						Toast.LENGTH_LONG).show();
			}
		});
		// disconnect is followed by close, which disconnects again, closes the connection and
		// refreshes the cache.
		mBluetoothGatt.disconnect();
		close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in JubeBluetooth only while STATE_ON has not yet arrived.
		if (waitingOn) {
			unregisterReceiver(stateReceiver);
		}
		close();

	}

	public void close() {
		// Stops any scan still running, whether it came from the start command or from a rescan in
		// GetFFF1.
		if (mBluetoothAdapter != null && mLeScanCallback != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		if (mBluetoothGatt != null) {
			// The characteristic fields are cleared first, so AddLock cannot reach FFF6 on a
			// connection that is being shut down.
			SetNull();
			mBluetoothGatt.disconnect();
			Delay.WriteTimeDelay();
			mBluetoothGatt.close();
			Log.i("xml", "关闭服务");
			// The cache refresh runs through reflection on the same object after close.
			refreshDeviceCache();
		}
	}

	// #####################发送广播给主界面################################################
	public void sendData() {
		// Broadcast 5 carries the device name, the MAC without colons, the version, the key as hex
		// and the type code.
		Intent intent = new Intent();
		intent.putExtra("device_id", LockName);
		intent.putExtra("mac",
				mBluetoothDeviceAddress.replaceAll(":", ""));
		intent.putExtra("device_version", version);
		intent.putExtra("key", Key);
		intent.putExtra("device_typecode", Equipmenttype);
		intent.setAction("notifyfff1");
		// Setting the package keeps this broadcast inside the app; the broadcasts with values 1
		// and 3 have no package set.
		intent.setPackage(getPackageName());
		intent.putExtra("notifyfff1", 5);
		sendBroadcast(intent);
	}

	/**
	 * BluetoothGatt.refresh is not public API and is reached through reflection; a missing method
	 * or a failing invoke is caught and gives false.
	 */
	public boolean refreshDeviceCache() {
		if (mBluetoothGatt != null) {
			try {
				BluetoothGatt gatt = mBluetoothGatt;
				Method refresh = gatt.getClass().getMethod(
						"refresh");

				if (refresh != null) {
					boolean success = (Boolean) refresh.invoke(
							gatt);
					Log.i("xml", "清理缓存成功！！！！");
					return success;
				}
			} catch (Exception e) {
				Log.i("xml", "An exception occured while refreshing device");
			}
		}
		return false;
	}

	/**
	 * Clears five characteristic fields; the FFF2 field in the GATT callback keeps its value.
	 */
	public void SetNull() {
		gettcharacteristicsFFF6 = null;
		gettcharacteristicsFFF3 = null;
		gettcharacteristicsFFF1 = null;
		gettcharacteristicsFFF4 = null;
		gettcharacteristicsFFF8 = null;
	}
	
	/**
	 * Returns the FFF1 value unchanged, or null after starting over.
	 */
	public byte[] GetFFF1(BluetoothGattCharacteristic characteristic) {
		byte[] fff1;
		fff1 = characteristic.getValue();// 读取数据
		if (fff1 == null) {
			// 如果返回数据为Null，重新启动扫描
			mBluetoothGatt.disconnect();
			SetNull();
			if (mBluetoothAdapter != null && mLeScanCallback != null) {

				mBluetoothAdapter.stopLeScan(mLeScanCallback);

			}
			refreshDeviceCache();
			count = 1;
			Delay.readTimeDelay();
			scanLeDevice(true);
		}
		Log.i("xml", "值为：" + fff1);
		return fff1;
	}

}
