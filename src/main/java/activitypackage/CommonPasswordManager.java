/*
 * Starts a background service for the device id passed in by the launching screen, plays a looping
 * connection animation, and waits for a broadcast from that service. When the broadcast arrives,
 * it opens DevicesSettingUp with the device id (plus the "list" extra when present) and finishes.
 * The closeservice flag is read in onDestroy: leaving through the return button stops the service,
 * while leaving because of the broadcast keeps it running. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package activitypackage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import raldator.CommonPasswordManagerService;

import example.guomen.R;

/**
 * 密码管理界面
 *
 */
public class CommonPasswordManager extends Activity implements OnClickListener {

    private ImageView addequipment_connect;
    private Intent mIntent;
    private TextView CommonPassword_return;
    private String device_id;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Stays true until the broadcast hands off to the next screen; onDestroy stops the service
     * only while it is true.
     */
    private boolean closeservice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示顶部标题的方法
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonpasswordmanager);
        // 初始化控件
        init();
        // 接收来自服务的命令
        MyBroadCast();
    }

    private void init() {
        // 开启服务
        StartService();
        // 开启加载连接动画效果
        addequipment_connect = (ImageView) findViewById(R.id.addequipment_connect);
        // Must run after addequipment_connect is assigned, because it reads that view's drawable.
        AnimationDrawableStart();
        // 退出按钮
        CommonPassword_return = (TextView) findViewById(R.id.CommonPassword_return);
        CommonPassword_return.setOnClickListener(this);
    }

    // 控制连接动画显示的方法
    private void AnimationDrawableStart() {
        addequipment_connect.setImageResource(R.drawable.connectiamg);
        // The cast succeeds only if connectiamg inflates to an AnimationDrawable; start() then
        // cycles its frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) addequipment_connect.getDrawable();
        animationDrawable.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CommonPassword_return:
                finish();
                break;
            default:
                break;
        }
    }

    // 广播事件处理方法
    public void MyBroadCast() {
        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Both branches open the same screen with device_id; they differ only in whether
                // "list" is forwarded. Clearing closeservice before finish() keeps onDestroy from
                // stopping the service.
                if (intent.getStringExtra("list") == null) {
                    Intent inten = new Intent(CommonPasswordManager.this, DevicesSettingUp.class);
                    inten.putExtra("device_id", device_id);
                    startActivity(inten);
                    closeservice = false;
                    finish();
                } else {
                    Intent inten = new Intent(CommonPasswordManager.this, DevicesSettingUp.class);
                    String list = intent.getExtras().getString("list");
                    inten.putExtra("list", list);
                    inten.putExtra("device_id", device_id);
                    startActivity(inten);
                    closeservice = false;
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach the receiver.
        intentFilter.addAction("ff23");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    // 启动公共密码服务方法
    public void StartService() {
        Intent intent = getIntent();
        // Kept in a field so the receiver can forward it to the next screen.
        device_id = intent.getStringExtra("device_id");
        mIntent = new Intent(CommonPasswordManager.this, CommonPasswordManagerService.class);
        mIntent.putExtra("device_id", device_id);
        startService(mIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(closeservice){
            stopService(mIntent);
        }
        unregisterReceiver(broadcastReceiver);
    }

}
