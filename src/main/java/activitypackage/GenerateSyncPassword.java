/*
 * Waiting screen that starts a password-generating service for a device and closes when a "pwd"
 * broadcast arrives. The "v" extra chooses the service: 0 for SyncPasswordService and 1 for
 * TemporaryPasswordService, each given the device_id, with the title taken from "t". A frame
 * animation plays meanwhile. onDestroy unregisters the receiver and stops the service Intent.
 */
package activitypackage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import raldator.SyncPasswordService;
import raldator.TemporaryPasswordService;

import example.guomen.R;

public class GenerateSyncPassword extends Activity implements View.OnClickListener {
	ImageView MyDevice_return, addequipment_connect;// 动画控件
	TextView title;// 标题
	String device_id;// 设备id
	Intent mIntent;
	BroadcastReceiver broadcastReceiver;// 广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generatesyncpassword);
		// Registered before init starts any service, so the receiver is already listening when the
		// service begins.
		initBroadcastReceiver();// 初始化Receiver
		init();
	}

	private void init() {
		MyDevice_return = (ImageView) findViewById(R.id.MyDevice_return);
		addequipment_connect = (ImageView) findViewById(R.id.addequipment_connect);
		title = (TextView) findViewById(R.id.title);

		MyDevice_return.setOnClickListener(this);
		// AnimationDrawableStart casts the view's drawable, so connectiamg must be an
		// animation-list drawable or a ClassCastException is thrown.
		AnimationDrawableStart();
		GetData();
	}

	private void GetData() {
		Intent intent = getIntent();
		// Defaults to -1 when absent; a v other than 0 or 1 starts no service and leaves the title
		// unchanged.
		int v = intent.getIntExtra("v", -1);
		device_id = intent.getStringExtra("device_id");
		if (v == 0) {
			title.setText(intent.getStringExtra("t"));
			mIntent = new Intent(this, SyncPasswordService.class);
			mIntent.putExtra("device_id", device_id);
			startService(mIntent);// 开启生成同步密码服务
		} else if (v == 1) {
			title.setText(intent.getStringExtra("t"));
			mIntent = new Intent(this, TemporaryPasswordService.class);
			mIntent.putExtra("device_id", device_id);
			startService(mIntent);// 开启生成临时密码服务
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MyDevice_return:
			finish();
			break;
		}
	}

	/**
	 * Receiver广播
	 */
	private void initBroadcastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// The pwd extra, -1 if missing, is only logged; any broadcast with action "pwd"
				// closes the screen.
				int pwd = arg1.getIntExtra("pwd", -1);
				Log.i("xml", "接受到广播" + pwd);
				finish();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pwd");// 设置过滤的事件
		registerReceiver(broadcastReceiver, intentFilter);
	}

	// 动画用到的方法
	private void AnimationDrawableStart() {
		// 第一步:预先设置好图片
		addequipment_connect.setImageResource(R.drawable.connectiamg);
		// 第二步:获得动画效果
		AnimationDrawable animationDrawable = (AnimationDrawable) addequipment_connect.getDrawable();
		// 第三部:通过动画效果播放动画
		animationDrawable.start();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver registered by this
		// activity would leak.
		unregisterReceiver(broadcastReceiver);// 销毁广播
		stopService(mIntent);// 停止服务
	};
}
