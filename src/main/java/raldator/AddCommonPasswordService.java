/*
 * Runs on LockSettingsService: onStartCommand picks connect-only or write mode and calls start,
 * and the base class calls onSettings once the lock is in settings mode.
 */
package raldator;

import android.content.Intent;

import com.example.yyj.drawerlyoutdome.untils.AllConstants;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

/**
 * 添加常用密码：带 device_id 启动时连接并进入设置模式，广播 "ff21" v=1；
 * value=1、name、pwd 启动时写 ff21 = 名字（'#' 补足 12 字节）+ 每位数字一个字节，广播 v=2（失败也发）。
 */
public class AddCommonPasswordService extends LockSettingsService {

	private byte[] data; // 要写入的密码，null 为只连接

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		device_id = intent.getStringExtra("device_id");
		// Cleared on each start, so a connect-only start never resends an older password.
		data = null;
		if (intent.getIntExtra("value", 0) == 1) {
			data = Data(intent.getStringExtra("name"), intent.getStringExtra("pwd"));
			if (data == null) {
				toast("添加密码失败！！");
				SendBroadCast(2);
				return START_NOT_STICKY;
			}
		}
		start();
		return START_NOT_STICKY;
	}

	private byte[] Data(String name, String pwd) {
		if (name == null || pwd == null)
			return null;
		byte[] nicname = name.getBytes(Charset.forName("UTF-8"));
		// Name "ab" with pwd "123" gives 'a','b', ten '#', then the bytes 1,2,3, 15 in all; a name
		// longer than 12 bytes is cut to 12.
		byte[] bytes = new byte[12 + pwd.length()];
		Arrays.fill(bytes, 0, 12, (byte) '#');
		System.arraycopy(nicname, 0, bytes, 0, Math.min(12, nicname.length));
		for (int i = 0; i < pwd.length(); i++) {
			int digit = Character.digit(pwd.charAt(i), 10);
			// Any non-digit character rejects the whole password.
			if (digit < 0)
				return null;
			bytes[12 + i] = (byte) digit;
		}
		return bytes;
	}

	@Override
	protected void onSettings() {
		if (data == null) {
			// Connect-only leaves the link in settings mode, so a following write start goes
			// straight to onSettings without scanning.
			succeed(null);
			SendBroadCast(1);
		} else
			write(AllConstants.RED_UUID21, data);
	}

	@Override
	protected void onWrite(UUID uuid) {
		succeed("添加密码成功");
		// Closing after the write makes the next start scan and connect again.
		close();
		SendBroadCast(2);
	}

	@Override
	protected void onFail() {
		toast(data == null ? "连接失败，请把手机靠近锁重试！！" : "添加密码失败！！");
		SendBroadCast(2);
	}

	private void SendBroadCast(int v) {
		Intent intent = new Intent("ff21");
		intent.putExtra("v", v);
		sendBroadcast(intent);
	}
}
