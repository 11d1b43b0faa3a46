/*
 * Writes an empty value to ff25. Once that write completes, it runs the inherited sync, which
 * reads, saves and broadcasts the lock's passwords as "pwd".
 */
package raldator;

import com.example.yyj.drawerlyoutdome.untils.AllConstants;

import java.util.UUID;

/**
 * 生成临时密码：写 ff25（空）让锁生成，再同 SyncPasswordService 读出并保存，广播 "pwd"。
 */
public class TemporaryPasswordService extends SyncPasswordService {

	@Override
	protected void onSettings() {
		write(AllConstants.RED_UUID25, new byte[0]);
	}

	@Override
	protected void onWrite(UUID uuid) {
		// This resets the list and reads the count, and the inherited onRead takes it from there.
		super.onSettings();
	}

	@Override
	protected void onFail() {
		toast("生成临时密码失败，请把手机靠近锁重试！！");
		SendBroadCast(-1);
	}
}
