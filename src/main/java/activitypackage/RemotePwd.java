/*
 * Shows a gateway's remote-password web page in a WebView and has a button that opens AddLongPwd
 * for the same device. onCreate reads the device_id and Gatewayid extras. onStart then binds the
 * views and loads the page, whose URL is built from the gateway id plus the username and password
 * stored in the "user1" preferences. A WebViewClient keeps navigation inside the WebView and shows
 * a progress dialog from each page start until that page finishes.
 */
package activitypackage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import example.guomen.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 远程密码界面
 */
public class RemotePwd extends Activity implements OnClickListener {
	private WebView webView;
	private ImageView returnView,and;
	private String id;
	private String device_id;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotepwd);
		Intent intent = getIntent();
		device_id = intent.getStringExtra("device_id");
		// Gatewayid is placed in the URL path by SetWebView without encoding, while device_id is
		// only forwarded to AddLongPwd.
		id=intent.getStringExtra("Gatewayid");
		Log.i("xml", "id"+id);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Because init runs on every onStart, coming back to this screen from AddLongPwd rebinds
		// the listeners and reloads the page.
		init();
	}
	private void init() {
		returnView = (ImageView) findViewById(R.id._return);
		and=(ImageView) findViewById(R.id.and);
		webView=(WebView) findViewById(R.id.webView);
		returnView.setOnClickListener(this);
		and.setOnClickListener(this);
		SetWebView();
		webView.setWebViewClient(new WebViewClient(){

			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link itself rather than passing it to
				// an external browser.
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A start can come before the previous page has finished, for example on a
				// redirect, so the old dialog is closed before a new one replaces it.
				if (pd != null) {
					pd.dismiss();
				}
				pd = new ProgressDialog(RemotePwd.this,R.style.PDTheme);
				pd.setTitle("正在加载...");
				pd.setMessage("请稍候.");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
				// 获得ProgressDialog的mTitleDivider
				int dividerID = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				// 获取titleDivider
				View divider = pd.findViewById(dividerID);
				// 设置背景
				if (divider != null) {
					divider.setBackgroundColor(getResources().getColor(R.color.theme));
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Guards against a finish callback with no dialog created yet.
				if(pd!=null){
					pd.dismiss();
				}
				super.onPageFinished(view, url);
			}
			
			
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id._return:
			finish();
			break;
		case R.id.and:
			// Passes device_id, not the gateway id that the page uses.
			Intent intent = new Intent(this, AddLongPwd.class);
			intent.putExtra("device_id", device_id);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	/**
	 * Loads the page with the stored credentials, which default to empty strings if none were
	 * saved.
	 */
	public void SetWebView(){
		SharedPreferences preferences = getSharedPreferences("user1", MODE_PRIVATE);
		final String userName, password;
		try {
			// Encoding keeps characters such as & or = in the stored values from breaking the
			// query string; every Java platform supports UTF-8, so the catch below only wraps a
			// checked exception.
			userName = URLEncoder.encode(preferences.getString("username", ""), "UTF-8");
			password = URLEncoder.encode(preferences.getString("password", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// JavaScript is enabled before loadUrl so the page's scripts run on first load.
		webView.getSettings().setJavaScriptEnabled(true);// 支持Javascript;
		webView.loadUrl("http://203.0.113.10/app/gongyu/device/"+id+"?username="+userName+"&password="+password);// 设置一个要访问的WebView
	}

}
