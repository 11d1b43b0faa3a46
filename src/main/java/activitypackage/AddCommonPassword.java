/*
 * Collects a name and a six-byte password for a lock whose ID comes in the launching intent, and
 * passes them to AddCommonPasswordService. The screen opens behind a dialog that cannot be
 * cancelled, and the service is started at once with the lock ID. Broadcasts on "ff21" then either
 * dismiss that dialog (v 1) or close the screen (v 2). Pressing complete starts the same service
 * intent again with value 1 and the credentials, and onDestroy stops the service and removes the
 * receiver.
 */
package activitypackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import raldator.AddCommonPasswordService;
import raldator.CommonPasswordManagerService;

import example.guomen.R;

/**
 * 普通密码添加界面
 */
public class AddCommonPassword extends Activity implements OnClickListener {
	ImageView addpwd_return;// 返回
	TextView addpwd_complete;// 完成
	EditText edit_name, edit_pwd;
	Intent mIntent;
	AlertDialog create;
	BroadcastReceiver broadcastReceiver;
	String device_id;// 传过来的锁ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Dialog();
		setContentView(R.layout.addcommonpassword);
		mIntent = new Intent(this, CommonPasswordManagerService.class);
		device_id = getIntent().getStringExtra("device_id");
		Log.i("xml", "获得id" + device_id);
		init();
		// This intent replaces the one built above and is the one AddPwd later reuses, so the
		// device_id extra goes along with every later start.
		mIntent = new Intent(this, AddCommonPasswordService.class);
		mIntent.putExtra("device_id", device_id);
		startService(mIntent);
		MyBroadCast();

	}

	/**
	 * 这个界面的广播
	 */
	public void MyBroadCast() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra reads as 0 and matches neither branch.
				int v = intent.getIntExtra("v", 0);
				if (v == 1) {
					create.dismiss();
					Toast.makeText(AddCommonPassword.this, "连接成功。", Toast.LENGTH_LONG).show();
				}
				if (v == 2) {
					finish();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ff21");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private void init() {
		addpwd_return = (ImageView) findViewById(R.id.addpwd_return);
		addpwd_complete = (TextView) findViewById(R.id.addpwd_complete);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		addpwd_return.setOnClickListener(this);
		addpwd_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpwd_return:
			finish();
			break;
		case R.id.addpwd_complete:// 完成
			AddPwd();
			break;
		}
	}

	private void AddPwd() {
		String nicname = edit_name.getText().toString();
		String nicpwd = edit_pwd.getText().toString();
		// Lengths are counted in bytes of the default charset, not in characters. Under UTF-8,
		// four Chinese characters give 12 bytes and pass, while five give 15 and fail; a six-digit
		// password is exactly 6 bytes.
		if (nicname.getBytes().length <= 12 && nicname.getBytes().length > 0 && nicpwd.getBytes().length == 6) {
			mIntent.putExtra("value", 1);
			mIntent.putExtra("name", nicname);
			mIntent.putExtra("pwd", nicpwd);
			startService(mIntent);
		} else
			Toast.makeText(this, "用户名或者密码格式不正确！！", Toast.LENGTH_LONG).show();
	}

	/**
	 * 加载对话框
	 */
	public void Dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.addcommpassworddailog, null);
		builder.setView(view);
		builder.setCancelable(false); // 设置对话框不能被取消
		// The dialog is kept in create so the broadcast receiver can dismiss it once the service
		// reports a connection.
		create = builder.create();
		create.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(mIntent);
		unregisterReceiver(broadcastReceiver);
	}

}
