/*
 * Builds a remote "NORMAL" password for the lock whose ID comes in the launching intent and posts
 * it to the add_pwd endpoint. The user types a name and a password, or fills the password with a
 * six-digit random value. The user may also pick a validity window in a date-time dialog, which
 * writes it to zongtime as start "到" end. AddPwd reads the stored login, the fields and that
 * window (or now until a fixed far end when none was picked) and sends the form from a background
 * thread. It reports the result to mHandler, which shows a toast and closes the screen only on
 * success.
 */
package activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import example.guomen.R;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import network.AddLongPwdNetWork;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加耐用密码
 */
@SuppressLint("SimpleDateFormat")
public class AddLongPwd extends Activity implements OnClickListener {

	private ImageView addpwdreturn;// 返回
	private Button randomnum, wancheng, time;
	private TextView zongtime;// 总时间
	private EditText pwdname, pwd;
	private String device_id;// 传过来的锁ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addlongpwd);
		device_id = getIntent().getStringExtra("device_id");
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		addpwdreturn = (ImageView) findViewById(R.id.addpwd_return);
		randomnum = (Button) findViewById(R.id.random);
		pwd = (EditText) findViewById(R.id.pwd);
		wancheng = (Button) findViewById(R.id.wancheng);
		time = (Button) findViewById(R.id.time);
		zongtime = (TextView) findViewById(R.id.zongtime);
		pwdname = (EditText) findViewById(R.id.pwdname);
		addpwdreturn.setOnClickListener(this);
		randomnum.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpwd_return:
			finish();
			break;
		case R.id.wancheng:
			AddPwd();
			break;
		case R.id.random:
			// randomnum returns a value from 0 to 999999. Shorter results are padded with zeros on
			// the right, so 4321 becomes "432100" and every generated password has six digits.
			int randomnum2 = randomnum();
			String valueOf = String.valueOf(randomnum2);
			while (valueOf.length() < 6)
				valueOf = valueOf + "0";
			pwd.setText(valueOf);
			break;
		case R.id.time:
			GetTime();
			break;
		}
	}

	/**
	 * 添加耐用密码网络请求
	 */
	private void AddPwd() {
		// Missing login keys fall back to "0", so the request is still sent.
		SharedPreferences sharedPreferences = getSharedPreferences("user1", MODE_PRIVATE);
		final String username = sharedPreferences.getString("username", "0");
		final String pwd1 = sharedPreferences.getString("password", "0");
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("username", username));
		list.add(new BasicNameValuePair("user_password", pwd1));
		list.add(new BasicNameValuePair("device_id", device_id));
		final String name = pwdname.getText().toString();
		list.add(new BasicNameValuePair("name", name));
		final String password = pwd.getText().toString();
		list.add(new BasicNameValuePair("password", password));
		list.add(new BasicNameValuePair("type", "NORMAL"));
		list.add(new BasicNameValuePair("op_type", "REMOTE"));
		final String strTime = zongtime.getText().toString();
		// Only emptiness is checked here; the password's length and format are left to the server.
		if (name.length() > 0 && password.length() > 0) {

			if (!strTime.equals("")) {
				// Splitting on "到" relies on the text written by GetTime, which holds exactly one
				// separator. zongtime is blank unless a valid window was chosen.
				String[] split = strTime.split("到");
				list.add(new BasicNameValuePair("start_date", split[0]));
				list.add(new BasicNameValuePair("end_date", split[1]));
			} else {

				// With no window chosen, the password starts now, formatted to the minute, and
				// ends at a fixed far-future date.
				Date dt = new Date();
				Long time = dt.getTime();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String format = sdf.format(time);
				list.add(new BasicNameValuePair("start_date", format));

				list.add(new BasicNameValuePair("end_date", "2099-1-1 00:00"));
			}
			new Thread() {
				public void run() {
					String doPost = AddLongPwdNetWork.doPost(list, "http://www.lockservice.example/api/add_pwd");
					Log.i("xml", "毫秒数转化后的时间为split[0]" + doPost);
					// A null response is reported as 3. An "err" of 0 is reported as 1, and any
					// other value or unparsable JSON as 2.
					if (doPost != null) {
						try {
							JSONObject jsonObject = new JSONObject(doPost);
							int intdata = jsonObject.getInt("err");
							if (intdata == 0) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
					} else {
						mHandler.sendEmptyMessage(3);
					}

				};
			}.start();

		} else {
			Toast.makeText(this, "用户名或者密码不正确.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles the worker's result codes on the main thread. Only 1 finishes the activity, so after
	 * a failure the user can edit the fields and try again.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(AddLongPwd.this, "添加成功.", Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == 2) {
				Toast.makeText(AddLongPwd.this, "添加失败.", Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				Toast.makeText(AddLongPwd.this, "添加失败,时间不正确.", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 获取时间的对话框
	 */
	@SuppressLint("SimpleDateFormat")
	private void GetTime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.longpwdtimedailog, null);
		builder.setView(view);
		builder.setCancelable(false); // 设置对话框不能被取消
		final AlertDialog create = builder.create();
		create.show();
		final DatePicker start_DatePicker = (DatePicker) view.findViewById(R.id.start_DatePicker);
		final TimePicker start_TimePicker = (TimePicker) view.findViewById(R.id.start_TimePicker);
		start_TimePicker.setIs24HourView(true);

		final DatePicker end_DatePicker = (DatePicker) view.findViewById(R.id.end_DatePicker);
		final TimePicker end_TimePicker = (TimePicker) view.findViewById(R.id.end_TimePicker);
		end_TimePicker.setIs24HourView(true);

		Button queren = (Button) view.findViewById(R.id.queren);
		Button quxiao = (Button) view.findViewById(R.id.quxiao);

		queren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int StartYear = start_DatePicker.getYear();
				// DatePicker months are zero-based, hence the +1.
				int Startmonth = start_DatePicker.getMonth() + 1;
				int StartDayOfMonth = start_DatePicker.getDayOfMonth();
				int StartCurrentHour = start_TimePicker.getCurrentHour();
				int StartCurrentMinute = start_TimePicker.getCurrentMinute();
				int endYear = end_DatePicker.getYear();
				int endmonth = end_DatePicker.getMonth() + 1;
				int endDayOfMonth = end_DatePicker.getDayOfMonth();
				int endCurrentHour = end_TimePicker.getCurrentHour();
				int endCurrentMinute = end_TimePicker.getCurrentMinute();
				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String start = StartYear + "-" + Startmonth + "-" + StartDayOfMonth + " " + StartCurrentHour + ":"
						+ StartCurrentMinute + ":00";// 开始时间
				String end = endYear + "-" + endmonth + "-" + endDayOfMonth + " " + endCurrentHour + ":"
						+ endCurrentMinute + ":00";// 结束时间
				long timeStart = 0;
				long timeEnd = 0;
				try {
					timeStart = sdf.parse(start).getTime();
					timeEnd = sdf.parse(end).getTime();
					// The text is cleared and the switch drawn "on" before the check. An invalid
					// choice therefore leaves no window, and AddPwd falls back to the default
					// range.
					zongtime.setText(null);
					time.setBackgroundResource(R.drawable.switch_on);
					long comparetimes = timeEnd - timeStart;
					// The end must be strictly after the start, so equal times are rejected. An
					// accepted window drops the seconds and joins its two ends with "到", the
					// separator AddPwd splits on.
					if (comparetimes > 0) {
						zongtime.setText(StartYear + "-" + Startmonth + "-" + StartDayOfMonth + " " + StartCurrentHour
								+ ":" + StartCurrentMinute + "到" + endYear + "-" + endmonth + "-" + endDayOfMonth + " "
								+ endCurrentHour + ":" + endCurrentMinute);
						time.setBackgroundResource(R.drawable.switch_off);
					} else {
						Toast.makeText(AddLongPwd.this, "选择时间不正确，请重新选择.", Toast.LENGTH_LONG).show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The dialog closes whether or not the choice was accepted or parsed.
				create.dismiss();
			}
		});

		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				create.dismiss();
			}
		});

	}

	/**
	 * 生成随机值
	 */
	public int randomnum() {
		// Draws 100 values below 1000000 from SecureRandom, drawing again on any repeat so each is
		// distinct, and returns the last one. The result can have fewer than six digits, which the
		// caller pads.
		int x = 0, a = 0;
		Set<Integer> m = new HashSet<Integer>();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 100; i++) {
			do {
				a = random.nextInt(1000000);
			} while (m.contains(a));
			m.add(a);
			x = a;
		}
		return x;
	}
}
