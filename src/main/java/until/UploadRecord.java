/*
 * Reports one unlock attempt to the push_record endpoint in the same way as UnlockRecordUpload,
 * but takes the context, device id and unlock duration once, in the constructor. LockName serves
 * both as the device_id field and as the prefix for the name lookup. A success also sends ztime as
 * unlock_speed; with no network nothing is sent and nothing is shown.
 */
package until;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import network.GatewayInfo;
import network.UrlAddress;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRecord {
	private Context context;
	private String LockName;
	/**
	 * Total unlock time, sent only with successful records.
	 */
	private int ztime;

	public UploadRecord(Context context,String LockName,int ztime) {
		this.context = context;
		this.LockName = LockName;
		this.ztime = ztime;
	}

	public void NetWork(final boolean judge) {
		final String nickName = GetNickName();
		final String namelock = GetLockName();
		Log.i("xml", "doPost::" + judge);
		Date dt = new Date();
		Long time = dt.getTime();
		SharedPreferences Preferences = context.getSharedPreferences("user1", context.MODE_PRIVATE);
		String username = Preferences.getString("username", "");
		String password = Preferences.getString("password", "");

		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("username", username));
		list.add(new BasicNameValuePair("password", password));
		list.add(new BasicNameValuePair("device_id",LockName));
		list.add(new BasicNameValuePair("date", String.valueOf(time)) );
		if(judge){
			
			Log.i("xml", "开锁的总时间：" + ztime);
			
			list.add(new BasicNameValuePair("unlock_speed",ztime+"") );
			
			list.add(new BasicNameValuePair("event", nickName + "开"+namelock+"成功"));
			list.add(new BasicNameValuePair("event_type","1"));
			
		}else{
			
			list.add(new BasicNameValuePair("event" , nickName+"开"+namelock+"失败"));
			list.add(new BasicNameValuePair("event_type", "2"));
			
		}
		if (JudGmentNetwork.isNetworkAvailable(context)) {
			// The post runs on its own thread because Android rejects network calls on the main
			// thread.
			new Thread() {

				@Override
				public void run() {
					String doPost = GatewayInfo.doPost(list,UrlAddress.push_record);
					JSONObject object;
					if (doPost != null) {
						try {
							object = new JSONObject(doPost);
							int status = object.getInt("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					Log.i("xml", "doPost::" + doPost);
				}

			}.start();
		}

	}

	public String GetNickName() {

		SharedPreferences Preferences = context.getSharedPreferences("user1",
				context.MODE_PRIVATE);
		
		String username = Preferences.getString("username", "");
		
		// The nickname is stored with the username as its key; a missing value gives "".
		String NickName = Preferences.getString(username, "");
		
		return NickName;
	}

	public String GetLockName() {
		
		SharedPreferences value = context.getSharedPreferences("value",
				context.MODE_PRIVATE);
		int i = 0;
		String Name = null;
		// With 3 entries the loop probes LockName0 to LockName3 and stops at the first non-empty
		// name, or else returns "".
		int size = value.getAll().size();
		while (i <= size) {
			Name = value.getString(LockName + i, "");
			if (Name.equals("")) {
				i++;
			} else {
				break;
			}
		}
		return Name;
	}
}
