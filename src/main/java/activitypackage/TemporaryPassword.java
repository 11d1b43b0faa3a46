/*
 * Lists the passwords stored on the device for one device, and opens GenerateSyncPassword in
 * either sync or generate mode. The device_id from the launching intent is the key into the
 * "TemporaryPassword" preferences. The count is stored under device_id, and the entries are stored
 * under device_id followed by the indexes 0 to count-1. onStart rebuilds the list each time the
 * screen becomes visible, so entries added on the other screen appear on return.
 */
package activitypackage;

import adapter.TemporaryAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

public class TemporaryPassword extends Activity implements OnClickListener{
	Button Sync_password,Generate_password;
	ListView TemporaryPassword_listview;
	ImageView TemporaryPassword_return;
	/**
	 * Rebuilt on every click in onClick; the dialog's confirm button reuses the instance built by
	 * the click that opened it.
	 */
	Intent intent;
	String device_id;
	public List<String> list;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			super.onCreate(savedInstanceState);
			setContentView(R.layout.temporarypassword);
			// Null if the extra is absent; it is then used as is as the preferences key prefix.
			device_id = getIntent().getStringExtra("device_id");
			init();
		}

		private void init() {
			TemporaryPassword_return=(ImageView)findViewById(R.id.TemporaryPassword_return);
			Sync_password=(Button)findViewById(R.id.Sync_password);
			Generate_password=(Button)findViewById(R.id.Generate_password);
			TemporaryPassword_listview=(ListView)findViewById(R.id.TemporaryPassword_listview);
			TemporaryPassword_return.setOnClickListener(this);
			Sync_password.setOnClickListener(this);
			Generate_password.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Built before the switch so the sync branch and the generate dialog share one target.
			intent=new Intent(TemporaryPassword.this,GenerateSyncPassword.class);
			switch(view.getId()){
			case R.id.TemporaryPassword_return:
				this.finish();
				break;
			case R.id.Sync_password:
				// The sync path passes "v" 0, while the confirm button at the generate path passes
				// "v" 1, each with its own title in "t".
				intent.putExtra("v", 0);
				intent.putExtra("t", "同步密码");
				intent.putExtra("device_id", device_id);
				startActivity(intent);
				break;
			case R.id.Generate_password:
				Dialog();
				break;
			}
			
			
		}
		@Override
		protected void onStart() {
			super.onStart();
			// Loaded in onStart rather than onCreate so the list refreshes after returning from
			// GenerateSyncPassword.
			list = new ArrayList<String>();
			SharedPreferences sharedPreferences = this.getSharedPreferences("TemporaryPassword", Context.MODE_PRIVATE);
			// For example, a count of 2 for device "D1" reads the keys "D10" and "D11"; a missing
			// count gives 0, so the loop is skipped.
			int num = sharedPreferences.getInt(device_id, 0);
			for(int i = 0 ;i < num;i++){
				String pwd = sharedPreferences.getString(device_id+i, "");
				list.add( pwd)		;
			}
			if(list.size() ==0){
				// The placeholder is added as an ordinary row, so the adapter always receives at
				// least one item.
				list.add("本地没有常用密码请点击右下角添加或者左下角同步");
			}
			TemporaryAdapter adapter = new TemporaryAdapter(TemporaryPassword.this, list);
			TemporaryPassword_listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		public void Dialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(TemporaryPassword.this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.temporarypassworddailog, null);
			builder.setView(view);
			// Not cancelable; only the confirm or cancel buttons close it.
			builder.setCancelable(false);
			final AlertDialog create = builder.create();
			create.show();
			Button queren=(Button)view.findViewById(R.id.queren);
			Button quxiao=(Button)view.findViewById(R.id.quxiao);
			queren.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					intent.putExtra("v", 1);
					intent.putExtra("t", "生成临时密码");
					intent.putExtra("device_id", device_id);
					startActivity(intent);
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
	}
