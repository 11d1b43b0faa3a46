/*
 * Runs the first step of either registration or password reset, chosen by the title extra. The
 * user enters a phone number or email, taps the code field to request a verification code, and
 * then submits the code. Requests run on background threads and report to mHandler with codes 0 to
 * 6. The handler shows results, starts a 300-second countdown after a successful send, and on a
 * verified code moves to NickName for registration or directly to EndRegister for a reset.
 */
package activitypackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import example.guomen.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import network.SendYanZhengMa;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import until.JudGmentNetwork;
import until.MD5Util;

/**
 * 注册的主类，主要是用来获取用户的手机号或者是邮箱同时发送各自的验证码，验证通过后关闭这个activity
 *
 */
public class Register extends Activity implements View.OnClickListener {
	private ImageView register_return;
	private EditText name, yanzhengma;
	private Button Nextstep;
	private TextView title, time;
	/**
	 * Holds the title extra. Its exact text chooses the flow in GetYanZhengMa and in the code-5
	 * branch.
	 */
	private String stringExtra;
	private LinearLayout lin_huoqu;
	private String code;
	private String username;
	/**
	 * Set from the start of a countdown until its final tick, whose arg1 is 0. While it is set,
	 * GetYanZhengMa refuses to send another code.
	 */
	private boolean lockSysc = false;
	/**
	 * The current sending dialog; each Dialog call replaces it.
	 */
	private AlertDialog create;
	//0获取验证码失败，此用户可能已经注册
	//1获取验证码成功
	//2验证码正在发送 计时
	//3获取验证码成功
	//4获取验证码失败，此用户可能未注册
	//5 验证码通过
	//6 验证码失败
	Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					int what = msg.what;
					// Codes 5 and 6 come from verification, which opens no dialog. Every other
					// code, including each countdown tick, dismisses the dialog, which Dialog has
					// already created before any of them can be sent.
					if(!(what==5 || what==6)){
						create.dismiss();	
					}
					// Codes 1 and 3 are the successful sends for registration and reset. Both
					// change the hint away from the idle prompt, so tapping the field stops
					// requesting codes, and both start the countdown.
					if (what == 1) {
						Toast.makeText(Register.this, "获取验证码成功", Toast.LENGTH_LONG).show();
						yanzhengma.setHint("请输入验证码");
						yanzhengma.setEnabled(true);
						timer();
					} else if (what == 0) {
						Toast.makeText(Register.this, "获取验证码失败，此用户可能已经注册", Toast.LENGTH_LONG).show();
					} else if (what == 3) {
						Toast.makeText(Register.this, "获取验证码成功", Toast.LENGTH_LONG).show();
						yanzhengma.setHint("请输入验证码");
						timer();
					} else if (what == 4) {
						Toast.makeText(Register.this, "获取验证码失败，此用户可能未注册", Toast.LENGTH_LONG).show();
					} else if (what == 5) {
						// A verified code leads to NickName for registration but skips it for a
						// reset. Code and username go along, and this activity finishes.
						if (stringExtra.equals("找回密码")) {
							Intent intent = new Intent(Register.this, EndRegister.class);
							intent.putExtra("v", "找回密码");
							intent.putExtra("code", code);
							intent.putExtra("username", username);
							startActivity(intent);
							Register.this.finish();
						} else {
							Intent intent = new Intent(Register.this, NickName.class);
							intent.putExtra("code", code);
							intent.putExtra("username", username);
							startActivity(intent);
							Register.this.finish();
						}

					} else if (what == 6) {
						Toast.makeText(Register.this, "验证码失败", Toast.LENGTH_LONG).show();
					} else if (what == 2 && msg.arg1 == 0) {
						lockSysc = false;
						yanzhengma.setHint("点击获取验证码");
					}
				};
			};

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}

	private void init() {
		register_return = (ImageView) findViewById(R.id.register_return);
		name = (EditText) findViewById(R.id.name);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		Nextstep = (Button) findViewById(R.id.Nextstep);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		// The countdown label stays hidden from the start.
		time.setVisibility(View.GONE);
		lin_huoqu = (LinearLayout) findViewById(R.id.lin_huoqu);

		register_return.setOnClickListener(this);

		yanzhengma.setOnClickListener(this);
		Nextstep.setOnClickListener(this);
		lin_huoqu.setOnClickListener(this);

		// 设置标题
		Intent intent = getIntent();
		// The same text is also shown as the page title.
		stringExtra = intent.getStringExtra("title");
		title.setText(stringExtra);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_return:
			this.finish();
			break;
		case R.id.yanzhengma:
			// The hint works as state: only the idle prompt text triggers a request, so taps after
			// a send or during the countdown do nothing here.
			String hint = yanzhengma.getHint().toString();
			if (hint.equals("点击获取验证码")) {
				GetYanZhengMa();
			}
			break;
		case R.id.Nextstep:
			Setverification();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验验证码
	 */
	private void Setverification() {
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		boolean networkAvailable = JudGmentNetwork.isNetworkAvailable(Register.this);
		if (networkAvailable) {
			// Stored in fields because the code-5 branch forwards them to the next activity.
			username = name.getText().toString();
			code = yanzhengma.getText().toString();
			if (username != "" && username != null && code != "" && code != null) {
				// Accepts names longer than five characters and codes of exactly four. For
				// example, a six-character name with 1234 passes, but a three-digit code does not.
				if (username.length() > 5 && code.length() == 4) {
					list.add(new BasicNameValuePair("username", username));
					list.add(new BasicNameValuePair("code", code));
					new Thread() {
						public void run() {
							// Status 1 becomes code 5 (verified) and status 0 becomes code 6. A
							// reply that fails to parse is only logged, and any other status sends
							// nothing.
							String post = SendYanZhengMa.doPost(list, "http://www.app-server.example/verify_account");
							try {
								JSONObject js = new JSONObject(post);
								int status = js.getInt("status");
								if (status == 1) {
									mHandler.sendEmptyMessage(5);
								} else if (status == 0) {
									mHandler.sendEmptyMessage(6);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.i("xml", "post11111" + post);
						};
					}.start();
				} else {
					Toast.makeText(Register.this, "用户名或者验证码不正确", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Register.this, "用户名或者验证码不正确", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Register.this, "当前网络不可用", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取验证码
	 */
	private void GetYanZhengMa() {
		// Refused while a countdown holds the lock.
		if (!lockSysc) {
			final List<NameValuePair> list = new ArrayList<NameValuePair>();
			String username = name.getText().toString();
			// Both flows require more than six characters and either an 11-digit number starting
			// with 1 followed by 3, 5, 7 or 8, or an email address. Only registration signs its
			// request.
			if (stringExtra.equals("注册")) {
				if (username != "" && username != null && username.length() > 6) {
					String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位为3578中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
					String format = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
					if (username.matches(telRegex) || username.matches(format)) {
						boolean networkAvailable = JudGmentNetwork.isNetworkAvailable(Register.this);
						if (networkAvailable) {
							// The sign is the lowercase 32-character MD5 of the millisecond
							// timestamp and the username, with the same fixed key on both sides.
							// The timestamp is sent alongside it.
							Date dt = new Date();
							Long Timestamp = dt.getTime();
							try {
								String sign = MD5Util.MD532Lower(("SIGN_KEY_PLACEHOLDER" + Timestamp + username + "SIGN_KEY_PLACEHOLDER"));
								list.add(new BasicNameValuePair("username", username));
								list.add(new BasicNameValuePair("timestamp", Timestamp+""));
								list.add(new BasicNameValuePair("sign", sign));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Shown before the thread starts; the handler dismisses it on code 0
							// or 1.
							Dialog();
							new Thread() {
								public void run() {
									String post = SendYanZhengMa.doPost(list, "http://www.app-server.example/api/user/sbaandroid");
									try {
										JSONObject js = new JSONObject(post);
										int status = js.getInt("status");
										// Status 1 reports a sent code. Status 0 and any failure
										// to read the reply both report code 0.
										if (status == 1) {
											mHandler.sendEmptyMessage(1);
										} else if (status == 0) {
											mHandler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(0);
									}
									Log.i("xml", "post" + post);
								};
							}.start();
						} else {
							Toast.makeText(Register.this, "当前网络不可用", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Register.this, "邮箱或者手机号有误", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Register.this, "用户名不正确", Toast.LENGTH_LONG).show();
				}

			} else if (stringExtra.equals("找回密码")) {
				if (username != "" && username != null && username.length() > 6) {
					String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位为3578中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
					String format = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

					if (username.matches(telRegex) || username.matches(format)) {
						boolean networkAvailable = JudGmentNetwork.isNetworkAvailable(Register.this);
						if (networkAvailable) {
							// The reset request carries only the username and is not signed.
							list.add(new BasicNameValuePair("username", username));
							Dialog();
							new Thread() {
								public void run() {
									String post = SendYanZhengMa.doPost(list, "http://www.app-server.example/submit_account_reset_pw");
									try {
										JSONObject js = new JSONObject(post);
										int status = js.getInt("status");
										// Replies map to code 3 for a sent code and code 4 for
										// failure, including replies that cannot be read.
										if (status == 1) {
											mHandler.sendEmptyMessage(3);
										} else if (status == 0) {
											mHandler.sendEmptyMessage(4);
										}
									} catch (Exception e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(4);
									}
									Log.i("xml", "post" + post);
								};
							}.start();
						} else {
							Toast.makeText(Register.this, "当前网络不可用", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Register.this, "邮箱或者手机号有误", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Register.this, "用户名不正确", Toast.LENGTH_LONG).show();
				}

			}
		} else {
			Toast.makeText(Register.this, "验证码已经发送，请5分钟后才可以在此发送", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 短信验证倒计时
	 */
	public void timer() {
		// The guard stops a second successful reply from starting a parallel countdown.
		if (!lockSysc) {
			lockSysc = true;
			new Thread() {
				public void run() {
					// Sends 301 ticks, from 300 down to 0, one per second. The last one lands
					// after about 300 seconds, which matches the five-minute wait in the refusal
					// message.
					for (int i = 300; i >= 0; i--) {
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = i;
						mHandler.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Non-cancelable, so the user cannot close it before the handler replies.
	 */
	public void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate = LayoutInflater.from(this);
		View v = inflate.inflate(R.layout.registerdailog, null);
		builder.setView(v);
		builder.setCancelable(false);
		create = builder.create();
		create.show();
	}
}
