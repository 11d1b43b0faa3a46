/*
 * Shows the user's message list. It reads the stored username, posts it on a background thread,
 * turns the JSON reply into maps of time, title and content, and hands them to the main thread
 * through mhHandler, which binds the adapter and ends both the pull-to-refresh and the loading
 * dialog. A load starts on every onStart and on each pull-down via onReflash. The list field set
 * by the handler is the one the item click listener reads, so taps resolve against the last loaded
 * data.
 */
package activitypackage;

import adapter.NotifitionCoreAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import example.guomen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.GatewayInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pulltorefreshlistview.MyListView;

import until.GetUserNamePassword;
import until.JudGmentNetwork;

/**
 * 获取个人信息点菜单的消息中心，
 *
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class MyNotification extends Activity implements View.OnClickListener, MyListView.IReflashListener {
	private ImageView mainmykey_return;
	private TextView mainmykey_notice;
	private MyListView MyListView;
	private Button quanbu, weidu, yidu;
	private List<Map<String, String>> list;
	private AlertDialog create;
	// Runs on the main thread and maps each code that NetWork sends. 0 carries the parsed list in
	// msg.obj. 1 means the server answered with a non-zero err. 3 means there was no reply or the
	// reply failed to parse. Each of these branches calls reflashComplete and dismisses the
	// dialog, so neither the refresh header nor the spinner stays up.
	private Handler mhHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			//0 数据加载成功
			if (msg.what == 0) {
				// Replaces the field itself, not just the adapter's data, because onclicklistview
				// looks up taps in this list.
				list = (List<Map<String, String>>) msg.obj;
				NotifitionCoreAdapter adapter = new NotifitionCoreAdapter(MyNotification.this, list);
				MyListView.setAdapter(adapter);
				MyListView.reflashComplete();
				create.dismiss();
				// 1 服务器访问失败
			} else if (msg.what == 1) {
				Toast.makeText(MyNotification.this, "网络访问失败！！", Toast.LENGTH_LONG).show();
				MyListView.reflashComplete();
				create.dismiss();
			}else if(msg.what==3){
				MyListView.reflashComplete();
				create.dismiss();
				Toast.makeText(MyNotification.this, "服务器错误！", Toast.LENGTH_LONG).show();
			}

		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to be called before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mynotification);
		// init has to run first, because onclicklistview uses the MyListView reference that init
		// looks up.
		init();
		onclicklistview();
	}

	private void init() {
		mainmykey_return = (ImageView) findViewById(R.id.mainmykey_return);
		mainmykey_notice = (TextView) findViewById(R.id.mainmykey_notice);
		quanbu = (Button) findViewById(R.id.quanbu);
		weidu = (Button) findViewById(R.id.weidu);
		yidu = (Button) findViewById(R.id.yidu);
		MyListView = (MyListView) findViewById(R.id.MyListView);
		// Registers this activity as the refresh callback, so a pull-down reaches onReflash.
		MyListView.setInterface(this);
		quanbu.setOnClickListener(this);
		weidu.setOnClickListener(this);
		yidu.setOnClickListener(this);
		// Shows the non-cancelable loading dialog before the first request; the handler or the
		// offline branch later dismisses it.
		Dialog();
		mainmykey_return.setOnClickListener(this);
		mainmykey_notice.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart rather than onCreate, so the list reloads every time the activity
		// returns to the foreground.
		NetWork();
	}

	/**
	 * 网络访问
	 */
	private void NetWork() {
		// The stored credentials come back as one comma-joined string, with the username at index
		// 0 and the password at index 1. Only the username is added to the form.
		String[] split = new GetUserNamePassword(MyNotification.this).GetNamePassword().split(",");
		String username = split[0];
		String passwrod = split[1];
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("username", username));
		// The connectivity check runs on the caller's thread. When it fails, no request is made,
		// and a toast replaces the dialog.
		boolean networkAvailable = JudGmentNetwork.isNetworkAvailable(MyNotification.this);
		if (networkAvailable) {
			new Thread() {
				public void run() {
					// A null reply is reported as code 3, the same as a parse error.
					String doPost = GatewayInfo.doPost(list, "http://app-server.example/sync_information");
					if (doPost != null) {
						try {
							JSONObject json = new JSONObject(doPost);
							// err 0 means success; any other value is reported as code 1.
							int err = json.getInt("err");
							//0 数据加载成功
							if (err == 0) {
								List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
								JSONArray inf = json.getJSONArray("inf");
								int length = inf.length();
								// An empty inf array becomes a single placeholder row. Its title
								// is the exact text the click listener checks, so tapping it shows
								// a toast instead of opening details.
								if(length!=0){
									for (int i = 0; i < length; i++) {
										JSONObject json2 = inf.getJSONObject(i);
										String time = json2.getString("time");
										String title = json2.getString("title");
										String content = json2.getString("content");
										Map<String, String> mp = new HashMap<String, String>();
										mp.put("time", time);
										mp.put("title", title);
										mp.put("content", content);
										lists.add(mp);
									}
								}else{
									Map<String, String> mp = new HashMap<String, String>();
									mp.put("time", "");
									mp.put("title", "暂时没有消息");
									mp.put("content", "");
									lists.add(mp);
								}
								List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
								
								int listsize = lists.size();
								
								// Lists with more than two entries are reversed, so the last item
								// in the server's array shows first. One or two entries keep
								// server order. For example, A, B, C displays as C, B, A, while A,
								// B stays A, B.
								if(listsize>2){
									for (int i = listsize-1; i >=0; i--) {
										messages.add(lists.get(i));
									}
								}else{
									messages=lists;
								}
								
								// Views are touched only on the handler side, never from this
								// worker thread.
								Message msg = new Message();
								msg.what = 0;
								msg.obj = messages;
								mhHandler.sendMessage(msg);
							} else {
								mhHandler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mhHandler.sendEmptyMessage(3);
						}
					} else {
						mhHandler.sendEmptyMessage(3);
					}
				}
			}.start();
		} else {
			Toast.makeText(MyNotification.this, "当前网络不可以用！！", Toast.LENGTH_LONG).show();
			create.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow has a case; it closes the activity.
		switch (v.getId()) {
		case R.id.mainmykey_return:
			this.finish();
			break;
		}
	}

	// Builds the loading dialog from a custom layout. setCancelable(false) stops the Back key from
	// closing it, so only the handler or the offline branch hides it.
	public void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate = LayoutInflater.from(this);
		View v = inflate.inflate(R.layout.notificationcoredialog, null);
		builder.setView(v);
		builder.setCancelable(false);
		create = builder.create();
		if (create != null) {
			create.show();
		}

	}
	@Override
	public void onReflash() {
		// A pull-down reuses the same request path, and mhHandler calls reflashComplete when the
		// answer arrives.
		NetWork();
	}
	public void onclicklistview(){
		MyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
				// Uses the row id as the index into list, so this relies on the adapter's ids
				// matching list positions.
				Map<String, String> map = list.get((int) id);
				String title = map.get("title");
				if(!title.equals("暂时没有消息")){
					Intent intent=new Intent(MyNotification.this, MessageDetails.class);
					intent.putExtra("title", map.get("title"));
					intent.putExtra("content", map.get("content"));
					startActivity(intent);
				}else{
					Toast.makeText(MyNotification.this, "您暂时没有消息...", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
}
