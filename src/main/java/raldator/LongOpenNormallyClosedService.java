/*
 * Writes the lock mode v to the lock through the LockSettingsService callbacks and broadcasts the
 * outcome under the action "LongOpenNormallyClosedService". onStartCommand sets v and device_id
 * before start(), so onSettings, onWrite and onFail all see them. A completed write toasts, closes
 * and broadcasts v, while a failure toasts and broadcasts -1.
 */
package raldator;

import android.content.Intent;

import com.example.yyj.drawerlyoutdome.untils.AllConstants;

import java.util.UUID;

/**
 * 门锁长开（v=0）/长闭（v=1），广播 "LongOpenNormallyClosedService"。
 */
public class LongOpenNormallyClosedService extends LockSettingsService {

	private int v;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra gives 0, which selects the long-open texts; any value other than 0
		// selects the long-closed texts.
		v = intent.getIntExtra("v", 0);
		device_id = intent.getStringExtra("device_id");
		start();
		return START_NOT_STICKY;
	}

	@Override
	protected void onSettings() {
		// No long-open/closed command exists in the tree: {v} goes to ff28, the first unused characteristic of ff20.
		write(AllConstants.RED_UUID28, new byte[] { (byte) v });
	}

	@Override
	protected void onWrite(UUID uuid) {
		succeed(v == 0 ? "门锁长开设置成功" : "门锁长闭设置成功");
		close();
		SendBroadCast(v);
	}

	@Override
	protected void onFail() {
		toast(v == 0 ? "门锁长开设置失败，请把手机靠近锁重试！！" : "门锁长闭设置失败，请把手机靠近锁重试！！");
		SendBroadCast(-1);
	}

	private void SendBroadCast(int state) {
		Intent intent = new Intent("LongOpenNormallyClosedService");
		intent.putExtra("LongOpenNormallyClosedService", state);
		sendBroadcast(intent);
	}
}
