/*
 * Edits the gateway number bound to a device. init reads the current number, a timestamp and the
 * device id from the launching Intent, and SetData shows them. Pressing done runs UpGateway, which
 * compares the typed number with the current one and then posts the change, asks for confirmation
 * before unbinding, or refuses. NetWork posts on a worker thread and reports through mhHandler,
 * which shows the outcome. The list field built in UpGateway is the request body that the confirm
 * dialog later sends.
 */
package activitypackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import example.guomen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import network.UpdateDeviceBridgeNum;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Gateway extends Activity implements View.OnClickListener {
	private ImageView wangguan_return;
	private Button chongzhi, wancheng;
	private EditText wangguanhao, time;
	private String Gatewayid;// 网关id
	private String bridgeNum, bridge, millis, device_id;// millis是时间
	private List<NameValuePair> list;
	private AlertDialog create;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gateway);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		Gatewayid = intent.getStringExtra("Gatewayid");
		bridgeNum = intent.getStringExtra("bridgeNum");
		millis = intent.getStringExtra("millis");
		device_id = intent.getStringExtra("device_id");

		chongzhi = (Button) findViewById(R.id.chongzhi);
		wangguan_return = (ImageView) findViewById(R.id.wangguan_return);
		wancheng = (Button) findViewById(R.id.wancheng);
		wangguanhao = (EditText) findViewById(R.id.wangguanhao);
		time = (EditText) findViewById(R.id.time);

		wangguan_return.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		chongzhi.setOnClickListener(this);
		// A null key listener keeps the date field read-only while it still displays text.
		time.setKeyListener(null);
		SetData();
	}

	private void SetData() {
		if (bridgeNum != null && millis != null) {
			wangguanhao.setText(bridgeNum);
			// millis must be a decimal count of epoch milliseconds or parseLong throws; it is
			// formatted as yyyy-MM-dd in the device's default time zone.
			Date d = new Date(Long.parseLong(millis));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String format = sdf.format(d);
			time.setText(format);
			Log.i("xml", "时间：" + format);
		} else {
			// Without a current number or time, the date field shows a notice and the reset button
			// is greyed.
			time.setText("无时间请联系客服");
			chongzhi.setBackgroundColor(Color.GRAY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wancheng:
			UpGateway();
			break;
		case R.id.chongzhi:
			if (bridgeNum != null && millis != null) {
			}
			break;
		case R.id.wangguan_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void UpGateway() {
		/*
		 * 如果本身没有，但是输入框不为零才能上传
		 */
		bridge = wangguanhao.getText().toString();
		// An empty field is treated as no number, which is what selects the unbind branch below.
		if (bridge.equals("")) {
			bridge = null;
		}
		// Account credentials are read from the "user1" preferences and default to empty strings
		// when absent.
		SharedPreferences sharedPreferences = getSharedPreferences("user1", Context.MODE_PRIVATE);
		String name = sharedPreferences.getString("username", "");
		String pwd = sharedPreferences.getString("password", "");
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("username", name));
		list.add(new BasicNameValuePair("password", pwd));
		list.add(new BasicNameValuePair("deviceid", device_id));
		// In the unbind case bridge is null here, so the pair is sent with a null value.
		list.add(new BasicNameValuePair("bridgenum", bridge));

		// Decision on current bridgeNum and typed bridge: both set and different posts the change,
		// and both set and equal sends nothing. Current set but field cleared asks before
		// unbinding, only typed posts a new binding, and neither shows a toast.
		if (bridgeNum != null && bridge != null) {
			if (bridgeNum.equals(bridge)) {
			} else {
				NetWork(list);
			}
		} else if (bridgeNum != null && bridge == null) {
			Dialog();
		} else if (bridgeNum == null && bridge != null) {
			NetWork(list);
		} else {
			Toast.makeText(Gateway.this, "本设备没有绑定网关，只能绑定网关，请输入网关。", Toast.LENGTH_LONG).show();
		}
	}

	public void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Gateway.this);
		View view = LayoutInflater.from(Gateway.this).inflate(R.layout.devicessettingdailog, null);
		builder.setView(view);
		builder.setCancelable(false);// 不能点击界面以外的地方
		create = builder.create();
		create.show();
		final TextView tishi = (TextView) view.findViewById(R.id.textView2);
		tishi.setText("你确认要解除网关吗？");
		final Button queren = (Button) view.findViewById(R.id.queren);
		final Button quxiao = (Button) view.findViewById(R.id.quxiao);
		final TextView lintishi = (TextView) view.findViewById(R.id.textView3);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		// Confirm sends the list already built by UpGateway and swaps the prompt and buttons for a
		// progress bar and waiting text until the response arrives.
		queren.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NetWork(list);
				lintishi.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				tishi.setVisibility(View.GONE);
				queren.setVisibility(View.GONE);
				quxiao.setVisibility(View.GONE);
			}
		});
		quxiao.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				create.dismiss();
			}
		});
	}

	public void NetWork(final List<NameValuePair> list) {
		new Thread() {
			@Override
			public void run() {
				String doPost = UpdateDeviceBridgeNum.doPost(list,"http://www.lockvendor.example/update_device_bridgenum");
				Log.i("xml", "doPost" + doPost);
				// A reply containing this server text is checked before JSON parsing and maps to
				// message 3, which leaves the screen open so another gateway can be entered.
				if (doPost != null && doPost.contains("网关已经绑定设备，无法绑定新设备")) {
					mhHandler.sendEmptyMessage(3);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(doPost);
						// err 0 sends message 1; any other err, or a reply that fails to parse,
						// sends message 2.
						int err = jsonObject.getInt("err");
						if (err == 0) {
							mhHandler.sendEmptyMessage(1);
						} else {
							mhHandler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mhHandler.sendEmptyMessage(2);
					}
				}
				// create is set only once the unbind dialog has been shown, so it is null on the
				// direct-post paths.
				if (create != null) {
					create.dismiss();
				}

			}
		}.start();
	}

	/**
	 * Built on the main thread, so messages from the worker are handled there; codes 1 and 2
	 * finish the activity, while code 3 does not.
	 */
	Handler mhHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.i("xml", "接收到：" + msg.what);
			if (msg.what == 1) {
				Toast.makeText(Gateway.this, "添加成功", Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == 2) {
				Toast.makeText(Gateway.this, "添加失败", Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == 3) {
				Toast.makeText(Gateway.this, "网关已经绑定设备，无法绑定新设备,请还一个新网关！！", Toast.LENGTH_LONG)
						.show();
			}
		};
	};
}
