/*
 * Waiting screen that starts LongOpenNormallyClosedService for one device and closes when the
 * service reports back. onCreate first registers a receiver for the
 * "LongOpenNormallyClosedService" action. It then starts a connecting animation and reads the
 * launching intent: for v of 0 or 1 it sets the title from "t" and starts the service with v and
 * device_id. Any matching broadcast finishes the screen. onDestroy unregisters the receiver and
 * stops the service using the shared mIntent.
 */
package activitypackage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import raldator.LongOpenNormallyClosedService;

import example.guomen.R;

public class LongOpenNormallyClosed extends Activity implements OnClickListener {
    ImageView MyDevice_return, addequipment_connect;
    TextView title;
    /**
     * Set only when v is 0 or 1; onDestroy passes it to stopService.
     */
    Intent mIntent;
    String device_id;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generatesyncpassword);
        // The receiver is registered before init starts the service, so a broadcast sent as soon
        // as the service begins is still caught.
        initBroadcastReceiver();
        init();
    }

    private void init() {
        MyDevice_return = (ImageView) findViewById(R.id.MyDevice_return);
        addequipment_connect = (ImageView) findViewById(R.id.addequipment_connect);
        title = (TextView) findViewById(R.id.title);
        MyDevice_return.setOnClickListener(this);

        AnimationDrawableStart();

        GetData();
    }

    private void GetData() {
        Intent intent = getIntent();
        int v = intent.getIntExtra("v", -1);
        device_id = intent.getStringExtra("device_id");
        // Both branches are the same apart from the v they forward. Any other v, including the -1
        // default when the extra is absent, leaves the title unchanged and starts no service.
        if (v == 0) {
            title.setText(intent.getStringExtra("t"));
            mIntent = new Intent(this, LongOpenNormallyClosedService.class);
            mIntent.putExtra("v", v);
            mIntent.putExtra("device_id", device_id);
            startService(mIntent);
        } else if (v == 1) {
            title.setText(intent.getStringExtra("t"));
            mIntent = new Intent(this, LongOpenNormallyClosedService.class);
            mIntent.putExtra("v", v);
            mIntent.putExtra("device_id", device_id);
            startService(mIntent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.MyDevice_return:
                finish();
                break;
            default:
                break;
        }
    }

    private void initBroadcastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is only logged; any broadcast with this action closes the screen
                // whatever its value.
                int state = intent.getIntExtra("LongOpenNormallyClosedService", -1);
                Log.i("xml", "接受到广播" + state);
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LongOpenNormallyClosedService");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void AnimationDrawableStart() {
        addequipment_connect.setImageResource(R.drawable.connectiamg);
        // getDrawable returns the resource just set, which must be an animation-list for this cast
        // to succeed.
        AnimationDrawable connectiamg = (AnimationDrawable) addequipment_connect
                .getDrawable();
        connectiamg.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call made in onCreate.
        unregisterReceiver(broadcastReceiver);
        stopService(mIntent);
    }
}
