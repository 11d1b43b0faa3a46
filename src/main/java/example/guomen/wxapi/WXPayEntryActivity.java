/*
 * Shows the outcome of a WeChat payment and sends the user on from it. onCreate registers the
 * WeChat API and passes the launching intent to handleIntent, which calls back onResp; onNewIntent
 * does the same for intents that reach the running activity. onResp posts the error code to a
 * Handler, which stores it in the shared code field and writes the status text. The confirm button
 * then reads code: 0 opens MyDevice, and -1 or -2 opens a dialog offering to pay again or go to
 * the device screen.
 */
package example.guomen.wxapi;

import activitypackage.MyDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import example.guomen.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler ,View.OnClickListener{
		
		private IWXAPI api;

		private TextView mTvresult;

		/**
		 * Last payment error code, copied from the Handler message; it stays 0 until a response
		 * arrives, so the confirm button treats that state like a success.
		 */
		private int code;
		private Button queren;

		private TextView communityPhone;
		private TextView yijianfanhui;

		private String cPhone;

		private String cName;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Window features must be requested before setContentView, which is why this comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);                       //去除标题栏
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_pay_result);
			
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			api.registerApp("YOUR_WECHAT_APP_ID");
	    	initView();
	    	setListener();
	    	// Comes after initView so the result TextView exists before onResp can write to it.
	    	api.handleIntent(getIntent(), this);
		}

	private void initView() {
		mTvresult = (TextView) findViewById(R.id.tv_result_payresult);
		queren = (Button) findViewById(R.id.button1);
		communityPhone = (TextView) findViewById(R.id.textView2_communityPhone);
		yijianfanhui = (TextView) findViewById(R.id.yijian);
		queren.setOnClickListener(this);
		communityPhone.setOnClickListener(this);
		yijianfanhui.setOnClickListener(this);
		getData();
		
	}
	private void getData() {
		SharedPreferences Preferences = getSharedPreferences("user1", MODE_PRIVATE);
		cPhone =Preferences.getString("communityPhone", ""); //获取小区电话
		cName =Preferences.getString("communityName", "");   //小区名字
		// A missing phone comes back as the empty default, so the label then shows the name with a
		// fixed fallback number.
		if(cPhone != null&& !cPhone.equals("")){
			 
			communityPhone.setText(cName+"           "+cPhone);
			}else{
				communityPhone.setText(cName+"           "+"010-55501234");
			}
	}

	private void setListener() {
		findViewById(R.id.btn_back_payresult).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			
			// Replaces the stored intent so later getIntent calls see this one rather than the one
			// that started the activity.
			setIntent(intent);
	        api.handleIntent(intent, this);
		}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("xml", "	支付回调结果：onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == 5) {//微信通道
			
			// The message is queued on the main looper, so handleMessage runs after this switch,
			// and its fuller status text replaces the text set below for -1 and -2.
			handler.sendEmptyMessage(resp.errCode);
				switch (resp.errCode) {
				case 0:
					Log.i("xml", "支付成功"+"1");
					break;
				case -1:
					Log.i("xml", "支付失败"+"1");
					mTvresult.setText("支付失败");
					break;
				case -2:
					Log.i("xml", "支付取消"+"1");
					mTvresult.setText("支付取消");
					break;
				default:
					break;
				}
			
		}
		
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Keeping the code in the field lets onClick and Dialog choose their path later.
			code = msg.what;
				switch (code) {
				case 0:
					
					mTvresult.setText("支付状态      支付成功");
					
					break;
				case -1:
					
					mTvresult.setText("支付状态     支付失败");
					
					break;
				case -2:
					
					mTvresult.setText("支付状态     取消支付");
					
					break;
				default:
					break;
				}
			
		};
	};		

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
		}
		public void Dialog() {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view=LayoutInflater.from(this).inflate(R.layout.querengoodsdailog, null);
			builder.setView(view);
			builder.setCancelable(false);
			final AlertDialog create = builder.create();
			create.show();
			
			
			TextView zhifujieguo = (TextView)view.findViewById(R.id.zhifujieguo);
			// Only -1 and -2 change the text; any other code keeps the layout's default.
			if(code==-1){
				zhifujieguo.setText("你支付失败,可以重新支付哦！");
			}else if(code==-2){
				zhifujieguo.setText("你取消了支付，可以重新购买哦！");
			}
			final Button fanhuishebei = (Button) view.findViewById(R.id.fanhuishebei);
			
			final Button fanhuizhifu = (Button)view.findViewById(R.id.fanhuizhifu);
			fanhuizhifu.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					create.dismiss();
				}
			});
			fanhuishebei.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WXPayEntryActivity.this,MyDevice.class);
					startActivity(intent);
					finish();
					create.dismiss();
				}
			});
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.button1:
					// Branches on the last payment code; a code other than 0, -1 or -2 makes the
					// button do nothing.
					switch (code) {
					case 0:
						
						Intent intent = new Intent(this,MyDevice.class);
						
						startActivity(intent);
						finish();
						break;
					case -1:
						
						Dialog();
						break;
					case -2:
						
						Dialog();
						break;
					default:
						break;
				}
				break;
				case R.id.textView2_communityPhone:
					if(cPhone!=null){
						// ACTION_CALL dials at once and needs the CALL_PHONE permission.
						Intent intentPhone = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+cPhone));   //打电话
	                	startActivity(intentPhone);
					}
					break;
			}
			
		}
	
	}
