/*
 * Uses LockSettingsService for the link. A list start reads a count and then one entry per read,
 * collecting name and slot pairs; a delete start uses the device_id from an earlier list start
 * and, while it is still in settings mode, the same link.
 */
package raldator;

import android.content.Intent;

import com.example.yyj.drawerlyoutdome.untils.AllConstants;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 常用密码：带 device_id 启动时读出锁里的密码（ff23 个数，ff22 逐个读），
 * 广播 "ff23"，"list" = [名字, 位置, …]；之后 value=1、Delete=位置 删除该密码（ff24）。
 */
public class CommonPasswordManagerService extends LockSettingsService {

	private int slot = -1; // 要删除的密码位置，-1 为读取列表
	private int num; // 还要读取的密码个数
	private List<String> list;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getIntExtra("value", 0) == 1) {
			// device_id is not read here, so the value from the earlier list start is used.
			slot = intent.getIntExtra("Delete", -1);
		} else {
			slot = -1;
			device_id = intent.getStringExtra("device_id");
		}
		start();
		return START_NOT_STICKY;
	}

	@Override
	protected void onSettings() {
		if (slot >= 0) {
			write(AllConstants.RED_UUID24, new byte[] { (byte) slot });
		} else {
			list = new ArrayList<String>();
			read(AllConstants.RED_UUID23);
		}
	}

	@Override
	protected void onRead(UUID uuid, byte[] value) {
		if (AllConstants.RED_UUID23.equals(uuid)) {
			// The first byte is the count; an empty reply counts as zero.
			num = value.length > 0 ? value[0] : 0;
		} else if (value.length > 0) {
			// [位置][名字，'#' 补足 12 字节]
			String name = new String(value, 1, Math.min(12, value.length - 1), Charset.forName("UTF-8"));
			list.add(name.split("#", 2)[0]);
			list.add(String.valueOf(value[0]));
			num--;
		} else
			num--;
		if (num > 0) {
			read(AllConstants.RED_UUID22);
		} else {
			succeed(null);
			// list.toString gives e.g. "[ab, 3, cd, 5]"; with no entries the broadcast has no
			// "list" extra.
			SendBroadCast(list.isEmpty() ? null : list.toString());
		}
	}

	@Override
	protected void onWrite(UUID uuid) {
		// There is no close here, so the link stays in settings mode for a further delete.
		succeed("删除密码成功");
	}

	@Override
	protected void onFail() {
		if (slot >= 0) {
			toast("删除密码失败，请把手机靠近锁重试！！");
		} else {
			toast("读取常用密码失败，请把手机靠近锁重试！！");
			SendBroadCast(null);
		}
	}

	private void SendBroadCast(String list) {
		Intent intent = new Intent("ff23");
		if (list != null)
			intent.putExtra("list", list);
		sendBroadcast(intent);
	}
}
