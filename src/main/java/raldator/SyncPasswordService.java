/*
 * Reads a count from ff27, then reads ff26 that many times, turning each reply into a hex string.
 * The results go to the "TemporaryPassword" preferences and their number is broadcast as "pwd".
 * list is reset in onSettings, and num counts down the reads still to do. onRead serves both
 * characteristics and decides on each call whether to read again or to save.
 */
package raldator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.yyj.drawerlyoutdome.untils.AllConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 同步临时密码：读 ff27 个数，ff26 逐个读，存入 "TemporaryPassword"（device_id 为个数，
 * device_id+i 为密码），广播 "pwd"。
 */
public class SyncPasswordService extends LockSettingsService {

	private int num; // 还要读取的密码个数
	private List<String> list;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		device_id = intent.getStringExtra("device_id");
		start();
		return START_NOT_STICKY;
	}

	@Override
	protected void onSettings() {
		list = new ArrayList<String>();
		read(AllConstants.RED_UUID27);
	}

	@Override
	protected void onRead(UUID uuid, byte[] value) {
		if (AllConstants.RED_UUID27.equals(uuid)) {
			// The first byte is signed, so bytes of 0x80 and above give a negative count; a
			// negative count, 0 or an empty value skips straight to saving an empty list.
			num = value.length > 0 ? value[0] : 0;
		} else {
			StringBuilder sb = new StringBuilder(value.length);
			for (byte b : value)
				sb.append(String.format("%01X", b));
			list.add(sb.toString());
			num--;
		}
		// Reads continue until num reaches 0, and each ff26 reply lowers it by one.
		if (num > 0) {
			read(AllConstants.RED_UUID26);
			return;
		}
		SharedPreferences.Editor edit = getSharedPreferences("TemporaryPassword", Context.MODE_PRIVATE).edit();
		// The count goes under device_id and password i under device_id plus i. For "Sk1" with two
		// passwords the keys are "Sk1", "Sk10" and "Sk11".
		edit.putInt(device_id, list.size());
		for (int i = 0; i < list.size(); i++)
			edit.putString(device_id + i, list.get(i));
		edit.commit();
		succeed(list.isEmpty() ? "锁里没有临时密码" : "同步密码成功");
		close();
		SendBroadCast(list.size());
	}

	@Override
	protected void onFail() {
		toast("同步密码失败，请把手机靠近锁重试！！");
		SendBroadCast(-1);
	}

	/**
	 * This is protected so that TemporaryPasswordService can broadcast its failure with -1 under
	 * the same "pwd" action.
	 */
	protected void SendBroadCast(int pwd) {
		Intent intent = new Intent("pwd");
		intent.putExtra("pwd", pwd);
		sendBroadcast(intent);
	}
}
