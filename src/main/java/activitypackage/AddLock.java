/*
 * Registers a new lock with the server after a Bluetooth service has found it. On creation it
 * starts BluetoothServiceAddLock with value 1, animates the connecting image and listens for
 * "notifyfff1" broadcasts. Code 1 opens a naming dialog, code 3 shows a failure dialog, and code 5
 * carries the lock's ID, MAC, battery, version, type code and key, which are queued into the
 * shared list with the stored login. Confirming a name appends it and posts the whole list from a
 * background thread. A success status starts the service again with value 2, while failures go
 * through mHandler to the UI thread.
 */
package activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import raldator.BluetoothServiceAddLock;

import example.guomen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.GatewayInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import until.JudGmentNetwork;
import until.MyLocation;

/**
 * 添加锁的界面
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class AddLock extends Activity implements OnClickListener, MyLocation.LocatonCallBack {

	private ImageView addequipment_connect;
	// Static, so the intent outlives this instance; onDestroy checks it for null before stopping
	// the service.
	private static Intent mIntent;
	private TextView mainmykey_return;// 返回
	private BroadcastReceiver broadcastReceiver;
	private String Lockname;
	private AlertDialog create, create1;
	private Map<String, String> map;
	// Request parameters are built up across several callbacks (the code 5 broadcast, the location
	// callback and the name confirmation) and then posted as one form by AddLock1. Nothing clears
	// the list, so the order of these events decides what gets sent.
	private List<NameValuePair> list;
	private double latitude = 0.0;
	private double longitude = 0.0;
	MyLocation myLocation;

	// Runs on the main thread for results posted by the network thread: 1 means no response came
	// back, and 2 means the server answered without a success status. Both close the dialog and
	// the screen.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Toast.makeText(AddLock.this, "服务器拒绝，能服务器上已经有此锁，请初始化后在添加", Toast.LENGTH_LONG).show();
				create.dismiss();
				finish();
			} else if (msg.what == 1) {
				Toast.makeText(AddLock.this, "网络连接失败，所以添加锁失败！", Toast.LENGTH_LONG).show();
				create.dismiss();
				finish();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addlock);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		map = new HashMap<String, String>();
		list = new ArrayList<NameValuePair>();
		addequipment_connect = (ImageView) findViewById(R.id.addequipment_connect);
		mainmykey_return = (TextView) findViewById(R.id.mainmykey_return);
		AnimationDrawableStart();
		addequipment_connect.setOnClickListener(this);
		mainmykey_return.setOnClickListener(this);
		mIntent = new Intent(this, BluetoothServiceAddLock.class);
		mIntent.putExtra("value", 1);
		startService(mIntent);
		initBroadcastReceiver();
	}

	/**
	 * 广播
	 */
	private void initBroadcastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 is the default when the extra is absent, and no branch handles it.
				int extra = intent.getIntExtra("notifyfff1", -1);// 获取广播
				Log.i("xml", "接受到广播" + extra);
				if (extra == 1) {
					Dialog();
				} else if (extra == 5) {
					String device_id = intent.getStringExtra("device_id");
					String mac = intent.getStringExtra("mac");
					String device_battery = intent.getStringExtra("device_battery");
					String device_version = intent.getStringExtra("device_version");
					String device_typecode = intent.getStringExtra("device_typecode");
					String key = intent.getStringExtra("key");
					Log.i("xml", "广播:mac地址:" + mac + ":电量:" + device_battery + ":设备类型:" + device_typecode + ":设备ID:" + device_id
							+ "版本号：" + device_version);
					SharedPreferences sharedPreferences = getSharedPreferences("user1", MODE_PRIVATE);
					String name = sharedPreferences.getString("username", "10000000000");
					String pwd = sharedPreferences.getString("password", "PASSWORD_PLACEHOLDER");
					// Parameters are added only when both stored values are non-empty. Defaults
					// are used when the keys are missing, so this check fails only for values
					// stored as empty strings.
					if (!name.equals("")&&!pwd.equals("")) {
						list.add(new BasicNameValuePair("username", name));
						list.add(new BasicNameValuePair("password", pwd));
						list.add(new BasicNameValuePair("device_id", device_id));
						list.add(new BasicNameValuePair("mac", mac));
						list.add(new BasicNameValuePair("device_battery", device_battery));
						list.add(new BasicNameValuePair("device_version", device_version));
						list.add(new BasicNameValuePair("device_typecode", device_typecode));
						list.add(new BasicNameValuePair("key", key));
						// Location is sent as "latitude,longitude", which stays "0.0,0.0" unless a
						// location callback arrived first.
						list.add(new BasicNameValuePair("device_location", latitude+","+longitude));
					}else
					{
						Toast.makeText(AddLock.this, "用户名和密码过期请从新登陆！！", Toast.LENGTH_LONG).show();
					}
					
				} else if (extra == 3) {
					DialogFail();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("notifyfff1");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 启动动画
	 */
	private void AnimationDrawableStart() {
		addequipment_connect.setImageResource(R.drawable.connectiamgyi);
		// The cast works only if the drawable resource is an animation list. start must follow
		// setImageResource so the new drawable is the one animated.
		AnimationDrawable animationDrawable = (AnimationDrawable) addequipment_connect.getDrawable();
		animationDrawable.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainmykey_return:
			finish();
			break;
		}
	}

	public void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.servicedialog, null);
		builder.setView(view);
		builder.setCancelable(false); // 设置对话框不能被取消
		create = builder.create();
		create.show();
		// 加载对话框各控件
		final EditText name = (EditText) view.findViewById(R.id.doing_name);
		Button queren = (Button) view.findViewById(R.id.queren);
		Button quxiao = (Button) view.findViewById(R.id.quxiao);
		final LinearLayout lin_1 = (LinearLayout) view.findViewById(R.id.lin_1);
		final LinearLayout lin_2 = (LinearLayout) view.findViewById(R.id.lin_2);
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				create.dismiss();
				finish();
			}
		});
		queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Lockname = name.getText().toString();
				// getText().toString() never returns null, so the length test is what rejects an
				// empty name. On success the dialog swaps the input panel for the second panel
				// while the request runs.
				if (Lockname != null && Lockname.length() > 0) {
					lin_1.setVisibility(View.GONE);
					lin_2.setVisibility(View.VISIBLE);
					AddLock1();
				} else
					Toast.makeText(AddLock.this, "用户名不能为空.", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIntent != null)
			stopService(mIntent);
		unregisterReceiver(broadcastReceiver);
	};

	// Stores the fix, adds it to the request list as another device_location entry, and stops
	// further updates so each fix is added once.
	@Override
	public void CallBackLatitudeLongitude(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		Log.i("xml", "回调" + "latitude:" + latitude + ":longitude:" + longitude);
		list.add(new BasicNameValuePair("device_location", latitude + "," + longitude));
		myLocation.stopLocation();
	}

	@Override
	public void LocationFail(String reason) {
		// A failed fix leaves the coordinates at 0.0.
		this.latitude = 0.0;
		this.longitude = 0.0;
		myLocation.stopLocation();
	}

	/**
	 * 添加锁的网络请求
	 */
	public void AddLock1() {
		// Without a network the request is never sent and the screen closes straight away.
		if (JudGmentNetwork.isNetworkAvailable(this)) {
			list.add(new BasicNameValuePair("device_name", Lockname));
			new Thread() {
				public void run() {
					String response = GatewayInfo.doPost(list, "http://www.lockservice.example/setup_device");
					// status stays null if the response is null or is not JSON with a status
					// field, which leads to the failure branch.
					String status = null;
					try {
						JSONObject jsonObject = new JSONObject(response);
						status = jsonObject.getString("status");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// contains("1") accepts any status string holding that digit, not only exactly
					// "1".
					if (status != null && status.contains("1")) {
						Log.i("xml", "添加成功" + "latitude:" + latitude + ":longitude:" + longitude + "int1" + response);
						mIntent.putExtra("value", 2);
						startService(mIntent);
						create.dismiss();
						finish();
					} else {
						// A null response is treated as a network failure (1), and any other
						// answer without a success status as a server refusal (2).
						mHandler.sendEmptyMessage(response == null ? 1 : 2);
					}
				}

			}.start();
		} else {
			Toast.makeText(AddLock.this, "网络不可用，不能添加", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * 加载失败的对话框
	 */
	public void DialogFail() {
		// Shown on broadcast code 3; its only button closes both the dialog and the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.faildialog, null);
		builder.setView(view);
		builder.setCancelable(false); // 设置对话框不能被取消
		create1 = builder.create();
		create1.show();
		Button hao = (Button) view.findViewById(R.id.hao);
		hao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				create1.dismiss();
				finish();
			}
		});
		
		

	}
}
