/*
 * Shows a device's due time, passed in the "millis" extra, in a read-only field and lets the user
 * open SelectionOfGoods to recharge. A value containing "9999-01-01" is treated as never expiring.
 * In that case the field shows a no-recharge message, the recharge button turns gray, and tapping
 * it only shows a toast.
 */
package activitypackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import example.guomen.R;

public class MenJinDueTime extends Activity implements OnClickListener {
    private Button chongzhi, wancheng;
    private ImageView wangguan_return;
    private EditText wangguanhao, time;
    private String Gatewayid, device_id, bridgeNum, bridge;
    private AlertDialog create;
    /**
     * Raw text of the "millis" extra. When it is null the field stays empty and the recharge
     * button only shows the toast.
     */
    private String millis = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.menjinduetime);
        init();
    }

    private void init() {

        Intent intent = getIntent();
        Gatewayid = intent.getStringExtra("Gatewayid");
        bridgeNum = intent.getStringExtra("bridgeNum");
        millis = intent.getStringExtra("millis");
        Log.i("xml", "millis" + millis);
        device_id = intent.getStringExtra("device_id");
        chongzhi = (Button) findViewById(R.id.chongzhi);
        wangguan_return = (ImageView) findViewById(R.id.wangguan_return);
        wancheng = (Button) findViewById(R.id.wancheng);
        wangguanhao = (EditText) findViewById(R.id.wangguanhao);
        time = (EditText) findViewById(R.id.time);
        wangguan_return.setOnClickListener(this);
        wancheng.setOnClickListener(this);
        chongzhi.setOnClickListener(this);
        // With no key listener the field keeps its text but cannot be edited.
        time.setKeyListener(null);
        SetData();
    }

    private void SetData() {
        if (millis != null) {
            // This is a substring match, so any value containing that date, such as "9999-01-01
            // 00:00:00", counts as permanent.
            if (millis.contains("9999-01-01")) {
                time.setText("长期有效无需充值");
                chongzhi.setBackgroundColor(Color.GRAY);
            } else {
                time.setText(millis);
                Log.i("xml", "时间：" + millis);
            }

        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.chongzhi:
                // SetData's check is repeated here because graying the button does not disable it;
                // only a dated value forwards device_id and millis.
                if (millis != null && !millis.contains("9999-01-01")) {
                    //充值
                    intent = new Intent(this, SelectionOfGoods.class);
                    intent.putExtra("device_id", device_id);
                    intent.putExtra("millis", millis);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "你的设备长期有效无需充值！！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.wangguan_return:
                finish();
                break;
            default:
                break;
        }
    }
}
