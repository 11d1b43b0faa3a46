/*
 * Lets the user pick a renewal service for a device and pay for it with WeChat. On creation it
 * reads the device id and current expiry from the intent and fills the device name from the
 * "value" preferences. A worker thread fetches the available services into listmap, which is shown
 * through handler message 1. Tapping a row toggles it as the single selection, stores its uuid and
 * price and shows the expiry pushed forward by its period in days. The pay button asks for
 * confirmation; Recharge then converts the price to cents and starts CreateBridgeOrderTask with
 * the stored credentials and the WeChat objects.
 */
package activitypackage;

import adapter.GoodsAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import example.guomen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.GatewayInfo;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weixin.CreateBridgeOrderTask;
import weixin.GetIp;

/**
 * 选择商品界面
 */
@SuppressLint("HandlerLeak")
public class SelectionOfGoods extends Activity implements OnClickListener {
	private ImageView fanhui;
	private TextView startTime, dalytime;
	private EditText devicename;
	private Button fukuan;
	private ListView listView;
	/**
	 * Each entry's "sign" is "1" for unselected and "2" for selected; created in init before
	 * NetWork's thread appends to it.
	 */
	private List<Map<String, String>> listmap;
	/**
	 * Registered with the app id in init; Recharge checks that WeChat is installed and supports
	 * the API before paying.
	 */
	private IWXAPI api;
	private GoodsAdapter adapter;
	// 加载进度条
	private ProgressDialog pd;
	// 接收微信支付请求
	private PayReq req;
	private String mBridgeNum;
	// .得到ip地址
	private WifiManager wifiManager;
	private String spbill_create_ip;
	// 商品属性
	private String attach, detail;
	// 商品UUID
	private String product_uuid;
	// 商品费用
	private String total_fee;
	// 设备id
	private String device_id;
	// 用户名
	private String username;
	// 密码
	private String password;
	// 过期时间
	private String time;
	/**
	 * Set from the "millis" extra only when that value is all digits; otherwise it stays 0.
	 */
	private long millis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectionofgoods);
		init();
		// The request is asynchronous; the service list appears later, through handler message 1.
		NetWork();
		Second();
	}

	private void init() {
		listmap = new ArrayList<Map<String, String>>();
		fanhui = (ImageView) findViewById(R.id.jiaoqian_return);
		startTime = (TextView) findViewById(R.id.startTime);
		dalytime = (TextView) findViewById(R.id.dalytime);
		fukuan = (Button) findViewById(R.id.fukuan);
		listView = (ListView) findViewById(R.id.listview);
		devicename = (EditText) findViewById(R.id.shebeimingzi);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");// 将appid注册到微信
		req = new PayReq();
		fanhui.setOnClickListener(this);
		fukuan.setOnClickListener(this);
		listviewonclick();
		getData();
	}

	// 数据的传递（设备ID）
	private void getData() {
		Intent intent = getIntent();
		device_id = intent.getStringExtra("device_id").toString();
		// The same extra is used two ways: as the expiry text that Second parses, and, when it is
		// all digits, as epoch milliseconds for the start date below.
		time = intent.getStringExtra("millis").toString();
		startTime.setText(time);
		dalytime.setText(time);
		SharedPreferences sp = getSharedPreferences("value", MODE_PRIVATE);
		int size = sp.getAll().size();
		String storedName = null;
		int x = 0;
		// Names are stored under device_id followed by an index; indexes 0 through the preference
		// count are tried, and the loop stops at the first hit. With device_id "A7" and 3 stored
		// entries, "A70" to "A73" are tried. If none is found the field is left empty.
		while (storedName == null && x <= size) {
			String key = device_id + x;
			storedName = sp.getString(key, null);
			x++;
			Log.i("xml", "device_name：" + storedName);
		}
		devicename.setText(storedName);
		String millis = null;
		try {
			millis = intent.getStringExtra("millis").toString();
		} catch (Exception e) {
		}
		// The digit check guards parseLong; any other text stays as it was received.
		if (millis != null && millis.matches("\\d+")) {
			this.millis = Long.parseLong(millis);
			Date d = new Date(this.millis);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatted in the device's default time zone.
			millis = sdf.format(d);
			startTime.setText(millis);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.jiaoqian_return:
			finish();
			break;
		case R.id.fukuan:
			Dialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirm starts Recharge and then dismisses; cancel only dismisses; the dialog cannot be
	 * cancelled any other way.
	 */
	public void Dialog() {
		Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.wxdailog, null);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog create = builder.create();
		create.show();
		Button queren = (Button) view.findViewById(R.id.queren);
		Button quxiao = (Button) view.findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				create.dismiss();
			}
		});
		queren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Recharge();
				create.dismiss();
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Built only after NetWork has appended all entries; list clicks call
				// notifyDataSetChanged on it, and rows exist only once it is set.
				adapter = new GoodsAdapter(SelectionOfGoods.this, listmap);
				listView.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};

	// 充值
	public void Recharge() {
		detail = "门禁续费";
		attach = null;// 这里用不到
		spbill_create_ip = GetIp.initdatas(this);
		Log.i("xml", "获得IP：" + spbill_create_ip);
		// Ends up true only when WeChat is installed and supports the API.
		boolean iWXAPPInfo = true;
		SharedPreferences preferences = getSharedPreferences("user1",
				MODE_PRIVATE);
		// These locals hide the fields of the same names, which are not set here.
		String username = preferences.getString("username", "");
		String password = preferences.getString("password", "");
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			iWXAPPInfo = true;
		} else {
			iWXAPPInfo = false;
		}
		if (iWXAPPInfo) {
			Log.i("xml", "参数:android:" + "服务费" + ":" + detail + ":" + "123456"
					+ ":" + 1 + ":" + spbill_create_ip + ":" + username + ":"
					+ device_id + ":" + product_uuid);
			// total_fee is null until a product is selected and is reset to null on deselection,
			// so this checks that something is selected.
			if (total_fee != null && !total_fee.equals("")) {
				double fee = Double.parseDouble(total_fee);
				// Rounding instead of casting keeps the cents exact: "0.29" times 100 is
				// 28.999999999999996, which rounds to 29 but would cast to 28.
				int cents = (int) Math.round(fee * 100);
				Log.i("xml", "价格是：" + cents);
				new CreateBridgeOrderTask(SelectionOfGoods.this, "android",
						"服务费", detail, attach, cents + "", spbill_create_ip,
						username, password, device_id, product_uuid, api, req,
						pd, SelectionOfGoods.this).execute();
			} else {
				Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "抱歉，您的手机不支持微信支付！请安装微信，或者升级您的微信！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 网络请求
	public void NetWork() {
		// The request is sent with no parameters.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		new Thread() {
			public void run() {
				String doPost = GatewayInfo.doPost(list,
						"http://api.example/api/wechatapppay/ekeyorder/get_available_services");
				if (doPost != null) {
					String name, id, uuid, period, price, sign;
					try {
						JSONObject json = new JSONObject(doPost);
						JSONArray JsonArray = json.getJSONArray("res");
						int size = JsonArray.length();
						// Every service starts unselected.
						sign = "1";
						for (int i = 0; i < size; i++) {
							Map<String, String> map = new HashMap<String, String>();
							// getString throws when any of the five fields is missing; that stops
							// the loop, and message 1 is not sent.
							JSONObject json2 = JsonArray.getJSONObject(i);
							id = json2.getString("id");
							uuid = json2.getString("uuid");
							name = json2.getString("name");
							price = json2.getString("price");
							period = json2.getString("period");
							// 把数据放入集合
							map.put("id", id);
							map.put("uuid", uuid);
							map.put("name", name);
							map.put("price", price);
							map.put("period", period);
							map.put("sign", sign);// 是否被选中
							listmap.add(map);
						}
						// Sent once, after the loop, so the adapter is built from the whole list.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	// listview的点击事件
	public void listviewonclick() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The row id is used as the list index. Tapping an unselected row marks it "2" and
				// takes its uuid, price and period; tapping it again resets it to "1", clears them
				// and shows the plain expiry.
				int id = (int) arg3;
				String sign = listmap.get(id).get("sign");
				if (sign.equals("1")) {
					listmap.get(id).put("sign", "2");
					product_uuid = listmap.get(id).get("uuid");
					total_fee = listmap.get(id).get("price");
					String period = listmap.get(id).get("period");
					// A period of -1 is shown as permanent by setdata.
					setdata(Integer.parseInt(period));
				} else {
					listmap.get(id).put("sign", "1");
					product_uuid = null;
					total_fee = null;
					setdata(0);
				}
				int size = listmap.size();
				// Resetting every other row keeps at most one service selected.
				for (int i = 0; i < size; i++) {
					if (i != id) {
						listmap.get(i).put("sign", "1");// 把其余的都置为1表示没有选中
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 过期时间的计算
	public void setdata(int period) {
		// Second returns 0 when the expiry text cannot be parsed, so the threshold skips the
		// update in that case.
		long expiry = Second();
		if (expiry > 1000) {
			Log.i("xml", "period" + period);
			if (period == -1) {
				dalytime.setText("永久");
			} else {
				// The long literals keep the product from overflowing int: 30 days is
				// 2,592,000,000 ms, more than 2,147,483,647.
				long periodMillis = period * 24L * 60L * 60L * 1000L;
				long newExpiry = expiry + periodMillis;
				Date d = new Date(newExpiry);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String s = sdf.format(d);
				dalytime.setText(s);
			}

		}
	}

	// 将过期时间解析为毫秒数
	public Long Second() {
		// "hh" is the 12-hour field (1 to 12); text without an "hh:mm" part fails to parse and
		// yields 0.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		long a;
		try {
			a = sdf1.parse(time).getTime();
		} catch (ParseException e) {
			a = 0;
			e.printStackTrace();
		}
		return a;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only logs; nothing is reloaded on return.
		Log.i("xml", "继续允许activit");
	}
}
