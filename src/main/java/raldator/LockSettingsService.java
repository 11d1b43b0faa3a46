/*
 * Runs one lock task at a time over BLE. start scans for the lock, and the GATT callbacks then
 * chain the connection, service discovery, the token read and the settings-mode write. After that,
 * subclasses issue their own steps through read and write and end the task with succeed or fail.
 * busy marks a running task and one timeout covers the whole task, while settings and an open gatt
 * let the next start go straight to onSettings.
 */
package raldator;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.example.yyj.drawerlyoutdome.model.AesEncryption;
import com.example.yyj.drawerlyoutdome.untils.AllConstants;

import java.util.UUID;

/**
 * 密码服务的公共部分：扫描名字为 device_id 的锁，连接，读 fff4 随机数，
 * 写 fff3 = 0x02 + 加密随机数进入设置模式，然后由子类操作 ff20 服务。
 */
public abstract class LockSettingsService extends Service {

	/**
	 * Both the advertised name the scan matches and the name the lock's key is stored under in the
	 * "value" preferences.
	 */
	protected String device_id;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic characteristic3, characteristic4;
	private BluetoothGattService service20;
	private boolean settings; // 已进入设置模式
	/**
	 * fail does nothing unless busy, so a late error after success or timeout cannot call onFail a
	 * second time.
	 */
	private boolean busy; // 当前任务还没有结果
	/**
	 * Set when connectGatt is called, so only a connection this service asked for is taken up.
	 */
	private boolean connecting; // 等待连接结果
	Handler mhHandler = new Handler();
	/**
	 * Twenty seconds for the whole task, from start until succeed or fail.
	 */
	int TIMEOUT = 20000; // 任务超时

	private final Runnable timeout = new Runnable() {
		public void run() {
			fail();
		}
	};

	/** 已进入设置模式，开始自己的步骤 **/
	protected abstract void onSettings();

	/** 失败或超时：提示并发送广播 **/
	protected abstract void onFail();

	/** ff20 特征值读到的数据 **/
	protected void onRead(UUID uuid, byte[] value) {
	}

	/** ff20 特征值写入成功 **/
	protected void onWrite(UUID uuid) {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/** 开始一个任务：连接仍在设置模式时直接进行，否则扫描连接 **/
	protected void start() {
		// Ready only while the earlier link is still open and in settings mode.
		boolean ready = settings && mBluetoothGatt != null;
		busy = false;
		if (!ready)
			close();
		// busy is set before the checks below, so their fail calls reach onFail.
		busy = true;
		mhHandler.removeCallbacks(timeout);
		mhHandler.postDelayed(timeout, TIMEOUT);
		if (ready) {
			onSettings();
			return;
		}
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		if (mBluetoothAdapter == null || device_id == null) {
			fail();
			return;
		}
		// enable returns before the adapter is on, so the scan can still be refused, which fails
		// the task.
		if (!mBluetoothAdapter.isEnabled())
			mBluetoothAdapter.enable();
		if (!mBluetoothAdapter.startLeScan(mLeScanCallback))
			fail();
	}

	/** 任务成功结束，msg 不为空时提示 **/
	protected void succeed(String msg) {
		// The link is left open, so the next start can reuse it.
		busy = false;
		mhHandler.removeCallbacks(timeout);
		if (msg != null)
			toast(msg);
	}

	protected void fail() {
		if (!busy)
			return;
		busy = false;
		mhHandler.removeCallbacks(timeout);
		close();
		onFail();
	}

	protected void toast(final String msg) {
		// GATT callbacks arrive off the main thread; the handler was created with the service on
		// the main thread, where a Toast must be shown.
		mhHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(LockSettingsService.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	protected void read(UUID uuid) {
		BluetoothGattCharacteristic c = service20 == null ? null : service20.getCharacteristic(uuid);
		// A missing characteristic or a refused request fails at once; otherwise the result comes
		// later through onRead or onWrite.
		if (c == null || mBluetoothGatt == null || !mBluetoothGatt.readCharacteristic(c))
			fail();
	}

	protected void write(UUID uuid, byte[] data) {
		BluetoothGattCharacteristic c = service20 == null ? null : service20.getCharacteristic(uuid);
		if (c == null || mBluetoothGatt == null || !c.setValue(data) || !mBluetoothGatt.writeCharacteristic(c))
			fail();
	}

	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Skips the result when no task is running, a link already exists, or the name
			// differs; a device with no name never matches.
			if (!busy || mBluetoothGatt != null || !device_id.equals(device.getName()))
				return;
			Log.i("xml", "扫描到的设备：" + device);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			connecting = true;
			BluetoothGatt gatt = device.connectGatt(LockSettingsService.this, false, mBluetoothGattCallback);
			// The connection callback may already have stored the gatt; otherwise the returned one
			// is kept so close can release it.
			if (mBluetoothGatt == null)
				mBluetoothGatt = gatt;
		}
	};

	private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				// A connect report that is not awaited, e.g. one arriving after close, is ignored.
				if (!connecting)
					return;
				connecting = false;
				mBluetoothGatt = gatt;
				if (!gatt.discoverServices())
					fail();
			} else if (mBluetoothGatt == null || gatt == mBluetoothGatt) {
				Log.i("xml", "连接断开" + status);
				if (busy)
					fail();
				else
					close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			characteristic3 = characteristic4 = null;
			service20 = null;
			if (status == BluetoothGatt.GATT_SUCCESS)
				for (BluetoothGattService s : gatt.getServices()) {
					if (AllConstants.serviceUUID0.equals(s.getUuid())) {
						characteristic3 = s.getCharacteristic(AllConstants.RED_UUID3);
						characteristic4 = s.getCharacteristic(AllConstants.RED_UUID4);
					} else if (AllConstants.serviceUUID20.equals(s.getUuid()))
						service20 = s;
				}
			// All three must be found and the token read must be accepted, or the task fails.
			if (characteristic3 == null || characteristic4 == null || service20 == null
					|| !gatt.readCharacteristic(characteristic4))
				fail();
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			byte[] value = characteristic.getValue();
			if (status != BluetoothGatt.GATT_SUCCESS || value == null)
				fail();
			else if (AllConstants.RED_UUID4.equals(characteristic.getUuid())) {
				// 进入设置模式：0x02 + 用密钥加密的随机数
				String key = getSharedPreferences("value", Context.MODE_PRIVATE).getString(device_id, "");
				// Any result other than 16 bytes, e.g. from a token of another size, fails the
				// task through the length check below.
				byte[] encryptToken = AesEncryption.encrypt(value, key);
				byte[] data = new byte[17];
				data[0] = 0x02;
				System.arraycopy(encryptToken, 0, data, 1, Math.min(16, encryptToken.length));
				characteristic3.setValue(data);
				if (encryptToken.length != 16 || !gatt.writeCharacteristic(characteristic3))
					fail();
			} else
				onRead(characteristic.getUuid(), value);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			if (status != BluetoothGatt.GATT_SUCCESS)
				fail();
			else if (AllConstants.RED_UUID3.equals(characteristic.getUuid())) {
				// Recorded so a later start can reuse this link.
				settings = true;
				onSettings();
			} else
				onWrite(characteristic.getUuid());
		}
	};

	/** 断开链接 **/
	public void close() {
		settings = connecting = false;
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		BluetoothGatt gatt = mBluetoothGatt;
		// The field is cleared before disconnecting, so the link is released only once even if
		// close runs again.
		mBluetoothGatt = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// busy is cleared first, so a later disconnect report only closes and does not call
		// onFail.
		busy = false;
		mhHandler.removeCallbacks(timeout);
		close();
	}
}
