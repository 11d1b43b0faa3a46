/*
 * Lets the user write a repair report for one of their devices and post it to the feedback
 * endpoint. On creation a worker thread fetches the device list through GetDeviceinformation, and
 * the handler shows the first device's name as the default. Tapping the device row opens
 * SelectDevice for a result, and the returned id and name replace the default. Submit uses the
 * first listed device only when none was picked. It posts the username, device id, text and a
 * phone description from a worker thread. A reply whose "err" contains "0" opens a dialog whose
 * button closes the screen.
 */
package activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.GatewayInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import until.GetDeviceinformation;
import until.GetUserNamePassword;
import until.JudGmentNetwork;

/**
 * 报修界面,可以编辑报修内容，提交给服务器
 * */

@SuppressLint("HandlerLeak")
public class Repair extends Activity implements OnClickListener {
	private ImageView repair_return;
	private LinearLayout repair_deviced_nicname;
	private EditText RepairContent;
	private Button Submitrepair;
	/**
	 * Set by handler message 1; it stays null until the background fetch has delivered, which
	 * Submit checks before reading it.
	 */
	private List<Map<String, String>> list;
	private TextView repair_Device_name;
	/**
	 * Set only by onActivityResult; while both are null, Submit takes them from the first list
	 * entry.
	 */
	private String device_id,
			device_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.repair);
		init();
	}

	private void init() {
		repair_deviced_nicname = (LinearLayout) findViewById(R.id.repair_deviced_nicname);
		RepairContent = (EditText) findViewById(R.id.RepairContent);
		Submitrepair = (Button) findViewById(R.id.Submitrepair);
		repair_return=(ImageView) findViewById(R.id.repair_return);
		repair_Device_name=(TextView) findViewById(R.id.repair_Device_name);
		repair_return.setOnClickListener(this);
		repair_deviced_nicname.setOnClickListener(this);
		Submitrepair.setOnClickListener(this);
		GetDevice();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.repair_return:
			finish();
			break;
		case R.id.repair_deviced_nicname:
			Intent intent = new Intent(Repair.this, SelectDevice.class);
			// Request code 1 is matched in onActivityResult together with result code 3, which
			// SelectDevice sets.
			startActivityForResult(intent, 1);
			break;
		case R.id.Submitrepair:
			Submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread; the worker threads
	 * change views only through it. Codes: 1 device list, 2 picked name, 3 successful submit.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = (List<Map<String, String>>) msg.obj;
				if (!list.isEmpty()) {
					// An empty list leaves the name view unchanged.
					repair_Device_name.setText(list.get(0).get("device_name").toString());
				}
				break;
			case 2:
				repair_Device_name.setTextColor(Color.BLACK);
				repair_Device_name.setText(msg.obj.toString());
				break;
			case 3:
				PromptDialog();
			default:
				break;
			}
		}

	};
	
	public void PromptDialog(){
		Builder builder= new AlertDialog.Builder(this);
		View view =LayoutInflater.from(this).inflate(R.layout.repairdialog, null);
		builder.setView(view);
		// Not cancelable, so the button is the only way out, and it also finishes the activity.
		builder.setCancelable(false);
		final AlertDialog create  = builder.create();
		create.show();
		Button queren =(Button) view.findViewById(R.id.queren6);
		queren.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				create.dismiss();
				finish();
			}
		});
	}

	public void Submit() {
		String content = RepairContent.getText().toString();// 报修内容
		// If nothing was picked and the list is still null or empty, device_id stays null when it
		// is sent.
		if(device_id==null&&device_name==null&&list!=null&&!list.isEmpty()){
		device_id = list.get(0).get("device_id");// 设备id
		device_name = list.get(0).get("device_name");// 设备名字
		}
		final String userName = new GetUserNamePassword(this).getUserName();// 获取用户名
		// No separators are added, e.g. model "M1", maker "X" and release "9" give "M1X9".
		String platform = GetManufacturer();// 操作系统和手机型号
		Log.i("xml", content+":device_id:"+device_id+":userName:"+userName+":device_name:"+device_name+":platform:"+platform);
		if(JudGmentNetwork.isNetworkAvailable(this)){
		// 网络请求
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("username", userName));
		list.add(new BasicNameValuePair("deviceid", device_id));
		list.add(new BasicNameValuePair("info", content));
		list.add(new BasicNameValuePair("typeCode", platform));
		new Thread() {
			
			@Override
			public void run() {
				String doPost = GatewayInfo.doPost(list,
						"http://api.example/guard_feedback");
				Log.i("xml", "报修请求返回"+doPost);
				try {
					JSONObject jsdata=new JSONObject(doPost);
					String err = jsdata.getString("err");
					// Any err value containing the digit 0, e.g. "0" or "10", sends message 3.
					if(err.contains("0")){
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// A reply that cannot be parsed or has no "err" is only printed; no dialog
					// appears and the screen stays open.
					e.printStackTrace();
				}
			}
		}.start();
		}else{
			Toast.makeText(this, "当前网络不可用，请开启网络后在提交", Toast.LENGTH_LONG).show();
		}
	}

	public String GetManufacturer() {
		return Build.MODEL + Build.MANUFACTURER + Build.VERSION.RELEASE;
	}

	// 获取设备名字
	public void GetDevice() {
		new Thread() {
			@Override
			public void run() {
				// Fetched on a worker thread and handed to the UI thread as message 1.
				List<Map<String, String>> Device = GetDeviceinformation.Device(Repair.this);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = Device;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving SelectDevice with Return sets no result, so the earlier choice is kept.
		if (requestCode == 1 && resultCode == 3) {
			device_id = data.getStringExtra("device_id").toString();
			device_name = data.getStringExtra("device_name").toString();
			Message msg = new Message();
			msg.what = 2;
			msg.obj = device_name;
			handler.sendMessage(msg);
		}
	}

}
