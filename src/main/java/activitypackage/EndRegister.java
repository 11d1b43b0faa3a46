/*
 * Final step of registration or password reset: the user enters a new password twice, and it is
 * posted together with the username and code received from the previous screen. The "v" extra
 * chooses the mode. When it equals "找回密码", the button reads as reset and the request goes to the
 * reset endpoint; otherwise it goes to the register endpoint with nickname and phone details
 * added. The request runs on a worker thread, and its JSON status becomes a message code that
 * mHandler handles on the UI thread by showing a toast and closing the screen.
 */
package activitypackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

import network.SendYanZhengMa;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import until.JudGmentNetwork;
import until.PhoneSIMUUID;

public class EndRegister extends Activity implements View.OnClickListener {
	private ImageView endregister_return;
	private EditText pwd1, pwd2;
	private Button register;
	private String code, username, nickname,value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endregister);
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		username = intent.getStringExtra("username");
		nickname = intent.getStringExtra("nickname");
		value=intent.getStringExtra("v");
		init();
	}

	private void init() {
		endregister_return = (ImageView) findViewById(R.id.endregister_return);
		pwd1 = (EditText) findViewById(R.id.pwd1);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		register = (Button) findViewById(R.id.register);
		endregister_return.setOnClickListener(this);
		register.setOnClickListener(this);
		// value is null when no "v" extra was sent, so it is null-checked before equals.
		if (value!=null&&value.equals("找回密码")) {
			register.setText("重置密码");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.endregister_return:
			finish();
			break;
		case R.id.register:
			EndRegister();
			break;
		default:
			break;

		}
	}

	private void EndRegister() {
		String p1 = pwd1.getText().toString();// 第一个框
		String p2 = pwd2.getText().toString();// 第二个框
		// Checks run in order: match, at least 6 characters, at most 20. For example "abc" typed
		// twice passes the match but fails the minimum.
		if (p1.equals(p2)) {// 判断密码输入是否一致
			if (p1.length()>=6) {
				if (p1.length()<=20) {
					// Declared final so the worker thread can use it; the register branch appends
					// two more fields to it there.
					final List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("username", username));
					list.add(new BasicNameValuePair("password", p1));
					list.add(new BasicNameValuePair("code", code));
					if (JudGmentNetwork.isNetworkAvailable(EndRegister.this)) {
						// The network call runs off the main thread, where Android forbids network
						// I/O; results come back only through mHandler.
						new Thread() {
							@Override
							public void run() {
								if (value!=null&&value.equals("找回密码")) {
									String doPost = SendYanZhengMa.doPost(list,"http://www.lockvendor.example/reset_password");
									try {
										// In reset mode status 1 sends 3 and any other status
										// sends 4, while a parse failure sends 0.
										JSONObject jsonObject = new JSONObject(doPost);
										int status = jsonObject.getInt("status");
										if (status == 1) {
											mHandler.sendEmptyMessage(3);
										} else {
											mHandler.sendEmptyMessage(4);
										}
									} catch (Exception e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(0);
									}
									Log.i("xml", "doPost找回密码的" + doPost);
								}else {
									// Device model, OS release and the value from PhoneSIMUUID are
									// joined with commas into one field.
									String phone_info = Build.MODEL + ","+ Build.VERSION.RELEASE + ","+ PhoneSIMUUID.GetSIMUUID(EndRegister.this);
									list.add(new BasicNameValuePair("nickname",nickname));
									list.add(new BasicNameValuePair("phone_info",phone_info));
									String doPost = SendYanZhengMa.doPost(list,"http://www.lockvendor.example/user_register");
									try {
										// Status 1 sends message 1; any other status, or a reply
										// that fails to parse as JSON, sends 0.
										JSONObject jsonObject = new JSONObject(doPost);
										int status = jsonObject.getInt("status");
										if (status == 1) {
											mHandler.sendEmptyMessage(1);
										} else {
											mHandler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(0);
									}
									Log.i("xml", "doPost注册" + doPost);
								}
								
							}

						}.start();
					} else {
						Toast.makeText(EndRegister.this, "当前网络不可用", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "密码最多20位", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "密码最少六位", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(EndRegister.this, "两个输入的密码不一致，请重新输入", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Created on the main thread, so handleMessage runs there and can show toasts. Codes 1 and 0
	 * come from the register path (0 also from a reset parse failure) and 3 and 4 from reset;
	 * every handled code finishes the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(EndRegister.this, "注册成功请登陆", Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == 0) {
				Toast.makeText(EndRegister.this, "注册失败请重新注册", Toast.LENGTH_LONG).show();
				finish();
			}else if (msg.what==3) {
				Toast.makeText(EndRegister.this, "重置成功请登陆", Toast.LENGTH_LONG).show();
				finish();
			}else if (msg.what==4) {
				Toast.makeText(EndRegister.this, "密码重置失败请重试！！！", Toast.LENGTH_LONG).show();
				finish();
			}
		};
	};
}
