/*
 * Lists the user's devices and returns the tapped one to the calling screen. The list is fetched
 * on a worker thread and passed to the handler as message 1, which stores it and attaches a
 * SelectDeviceAdapter. Tapping a row puts that device's device_id and device_name in a result
 * intent with result code 3 and finishes. Return finishes without setting a result.
 */
package activitypackage;

import adapter.SelectDeviceAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import example.guomen.R;

import java.util.List;
import java.util.Map;

import until.GetDeviceinformation;

/**
 * 选择设备界面，选中的设备返回给调用的界面
 */
@SuppressLint("HandlerLeak")
public class SelectDevice extends Activity implements OnClickListener {
	private ImageView imager_return;
	private ListView listView;
	/**
	 * Null until the handler receives data; rows exist only after the adapter is set, so item
	 * clicks always find it filled.
	 */
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectdevice);
		init();
	}

	private void init() {
		imager_return = (ImageView) findViewById(R.id.Myequipment_return);
		listView = (ListView) findViewById(R.id.MyListView);
		imager_return.setOnClickListener(this);
		listviewOnclick();
		GetDevice();
	}

	private void listviewOnclick() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row id is used as the list index, which relies on the adapter's item ids
				// matching positions.
				int result = (int) arg3;
				String device_name, device_id;
				Intent intent = new Intent();
				device_id = list.get(result).get("device_id");
				device_name = list.get(result).get("device_name");
				intent.putExtra("device_id", device_id);
				intent.putExtra("device_name", device_name);
				Log.i("xml", "大小：" + device_name + ":::" + device_id);
				// Result code 3 is the value Repair checks together with its request code 1.
				setResult(3, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Myequipment_return:
			// Finishing without setResult gives the caller RESULT_CANCELED, so its current choice
			// stays.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the main thread, so the adapter is attached on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				list = (List<Map<String, String>>) msg.obj;
				SelectDeviceAdapter adapter = new SelectDeviceAdapter(
						SelectDevice.this, list);
				listView.setAdapter(adapter);
			}
		};
	};

	// 获取设备名字
	public void GetDevice() {
		new Thread() {
			@Override
			public void run() {
				List<Map<String, String>> Device = GetDeviceinformation.Device(SelectDevice.this);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = Device;
				handler.sendMessage(msg);
			}
		}.start();
	}

}
