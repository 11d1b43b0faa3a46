/*
 * Shows one device's details from the launching screen's extras (device_id, device_name and a
 * comma-separated time string) and shapes the layout by the user's role and the device id. The
 * role is read from the "time" preferences under device_id plus the stored username, and the value
 * "anytime" hides the management rows. Ids containing "Slock" get the access-control layout with
 * an expiry line; other devices for unrestricted users set gatewayinfo so that onStart fetches
 * gateway data. Rename, delete and gateway requests run on worker threads and report back through
 * mHandler's what codes, which update the views on the main thread.
 */
package activitypackage;

import analyze.GatewayAnalyze;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

import network.DeviceDelete;
import network.GatewayInfo;
import network.Update_devicename;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import until.JudGmentNetwork;

/**
 * 设备详情界面
 *
 */
@SuppressLint("HandlerLeak")
public class DeviceDetails extends Activity implements OnClickListener {

    private ImageView setimager;
    private ImageView end;
    private TextView Device_name;
    private TextView Gatewaynum;
    private TextView Device_id;
    private LinearLayout deviced_nicname;
    private LinearLayout lin_Notification;
    private LinearLayout lin_lock_manager;
    private LinearLayout lin_locKCommonPasswordManager;
    private LinearLayout yuanchengmimaguangli;
    private LinearLayout Zeropassword;
    private LinearLayout lin_wangguan;
    private LinearLayout gujianshengji;
    private LinearLayout Longopen;
    private TextView changyongmimatishi;
    private TextView yuanchengmimatextview;
    private TextView lockzhuangti;
    private LinearLayout shebeiid;
    private String device_id;
    private String device_name;
    private Button delete_device;
    private String Gatewayid;
    private String bridgeNum;
    /**
     * Starts as the first segment of the intent's time string and is replaced by the third field
     * of a gateway reply. It is forwarded to the gateway, service-time and purchase screens.
     */
    private String millis;
    private LinearLayout goumai;
    private TextView menjinDuetime;
    /**
     * Set only by Testing, for devices that are neither restricted nor "Slock". onStart checks it
     * to decide whether to query the gateway.
     */
    private boolean gatewayinfo = false;
    private String time;
    /**
     * Receives worker results on the main thread: 0 means the rename succeeded with the new name
     * in obj, 4 means the rename failed, 1 means the delete succeeded, 2 means the delete failed,
     * and 3 carries gateway data as a comma-separated string.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                // Updates the field too, so a later gateway reply appends the online label to the
                // new name.
                device_name = msg.obj.toString();
                Device_name.setText(device_name);
                Toast.makeText(DeviceDetails.this, "修改名字成功", Toast.LENGTH_LONG).show();
            } else if (msg.what == 1) {
                SharedPreferences sharedPreferences = getSharedPreferences("value", Context.MODE_PRIVATE);
                Editor editor = sharedPreferences.edit();
                // Clears the whole "value" preferences file before closing the screen, not only
                // this device's entries.
                editor.clear();
                editor.commit();
                finish();
                Toast.makeText(DeviceDetails.this, "删除钥匙成功", Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                Toast.makeText(DeviceDetails.this, "删除钥匙失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                Toast.makeText(DeviceDetails.this, "修改名字失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                String string = (String) msg.obj;
                // Fields are read in order as gateway id, bridge number, millis and an online
                // flag. For "G1,B7,123,true", Gatewayid becomes G1, bridgeNum B7 and millis 123,
                // and the title reads the device name plus "(在线)".
                String[] sp = string.split(",");
                Gatewayid = sp[0];
                bridgeNum = sp[1];
                millis = sp[2];
                if (Boolean.parseBoolean(sp[3])) {
                    Device_name.setText(device_name + "(在线)");
                } else {
                    Device_name.setText(device_name + "(离线)");
                }
                Gatewaynum.setText(bridgeNum + "(在线)");
                // This runs together with bridgeNum being set, and bridgeNum is what the
                // remote-password row needs before it opens.
                yuanchengmimatextview.setTextColor(Color.BLACK);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示顶部标题的方法
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devicedetails);
        // 初始化控件
        init();
        // 接收上一个页面传递过来的值
        IntentValue();
    }

    // 初始化控件的方法
    private void init() {
        goumai = (LinearLayout) findViewById(R.id.goumai);
        menjinDuetime = (TextView) findViewById(R.id.menjinDuetime);
        setimager = (ImageView) findViewById(R.id.setimager);
        end = (ImageView) findViewById(R.id.MyDevice_return);
        Device_name = (TextView) findViewById(R.id.Device_name);
        Gatewaynum = (TextView) findViewById(R.id.Gatewaynum);
        Device_id = (TextView) findViewById(R.id.device_id);
        changyongmimatishi = (TextView) findViewById(R.id.changyongmimatishi);
        deviced_nicname = (LinearLayout) findViewById(R.id.deviced_nicname);
        lin_Notification = (LinearLayout) findViewById(R.id.lin_Notification);
        lin_lock_manager = (LinearLayout) findViewById(R.id.lin_lock_manager);
        lin_locKCommonPasswordManager = (LinearLayout) findViewById(R.id.lin_locKCommonPasswordManager);
        yuanchengmimaguangli = (LinearLayout) findViewById(R.id.yuanchengmimaguangli);
        Zeropassword = (LinearLayout) findViewById(R.id.Zeropassword);
        lin_wangguan = (LinearLayout) findViewById(R.id.lin_wangguan);
        gujianshengji = (LinearLayout) findViewById(R.id.gujianshengji);
        Longopen = (LinearLayout) findViewById(R.id.Longopen);
        shebeiid = (LinearLayout) findViewById(R.id.shebeiid);
        delete_device = (Button) findViewById(R.id.delete_device);
        yuanchengmimatextview = (TextView) findViewById(R.id.yuanchengmimatextview);
        lockzhuangti = (TextView) findViewById(R.id.lockzhuangti);
        end.setOnClickListener(this);
        Device_name.setOnClickListener(this);
        Device_id.setOnClickListener(this);
        deviced_nicname.setOnClickListener(this);
        lin_Notification.setOnClickListener(this);
        lin_lock_manager.setOnClickListener(this);
        lin_locKCommonPasswordManager.setOnClickListener(this);
        Zeropassword.setOnClickListener(this);
        Longopen.setOnClickListener(this);
        delete_device.setOnClickListener(this);
        lin_wangguan.setOnClickListener(this);
        yuanchengmimaguangli.setOnClickListener(this);
        gujianshengji.setOnClickListener(this);
        goumai.setOnClickListener(this);
    }

    // 上一个页面传递过来的数据都在这个方法处理
    private void IntentValue() {
        // 获得上一个页面的信息
        Intent intent = getIntent();
        device_id = intent.getStringExtra("device_id");
        device_name = intent.getStringExtra("device_name");
        time = intent.getStringExtra("time");
        Device_name.setText(device_name);
        Device_id.setText(device_id);
        // Takes the first comma segment as millis, which serves as the default until gateway data
        // arrives.
        String[] sp = time.split(",");
        millis = sp[0];
        if (device_id.contains("Slock")) {
            String out_time = time.split(",")[0];
            SharedPreferences sharedPreferences = getSharedPreferences("user1", Context.MODE_PRIVATE);
            // The default is "", so is_longtime is not null here. islong becomes 1, parseInt("")
            // then fails into the empty catch, and islong stays 1. Only a stored value that parses
            // to 0 yields 0.
            String is_longtime = sharedPreferences.getString("ekey_order_enabled", "");
            int islong = 0;
            if (is_longtime != null) {
                islong = 1;
                try {
                    islong = Integer.parseInt(is_longtime);
                } catch (Exception e) {
                }
            }
            // Shows the first segment as the expiry and reveals the purchase row, unless the
            // segment contains the checked text or ekey_order_enabled parses to 0. For example, a
            // stored "0" gives "长期" and hides the purchase row.
            if (!out_time.contains("9999-01-01") && islong != 0) {
                Gatewaynum.setText(out_time);
                Gatewaynum.setCompoundDrawables(null, null, null, null);
                goumai.setVisibility(View.VISIBLE);
            } else {
                Gatewaynum.setText("长期");
                goumai.setVisibility(View.GONE);
            }
        }
        // 根据用户权限和设备类型调整界面
        Testing();
        // Testing has already set gatewayinfo at this point, before onStart runs, so the first
        // start queries the gateway.
        SetImager();
    }

    // 设置图片的方法
    private void SetImager() {
        // The icon and the purchase row's visibility depend only on whether the id contains
        // "Slock".
        if (device_id.contains("Slock")) {
            setimager.setImageResource(R.drawable.lockmenjin);
        } else {
            setimager.setImageResource(R.drawable.lock);
            goumai.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.MyDevice_return:
                finish();
                break;
            case R.id.deviced_nicname:
                SharedPreferences Preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
                SharedPreferences sharedPreferences = getSharedPreferences("user1", Context.MODE_PRIVATE);
                String user = sharedPreferences.getString("username", "");
                // Uses the same role lookup as Testing. The default "1" means a missing entry
                // counts as permitted.
                String string = Preferences.getString(device_id + user, "1");
                if (string.equals("anytime")) {
                    Toast.makeText(this, "你没有权限修改设备名字！！", Toast.LENGTH_LONG).show();
                    Log.i("xml", "不是管理员");
                } else {
                    Dialog();
                    Log.i("xml", "是管理员");
                }
                break;
            case R.id.lin_wangguan:
                // Ids containing "Sk" go to the gateway screen, and otherwise "Slock" ids go to
                // the service-time screen. Both receive the gateway fields, which stay null until
                // a message 3 arrives.
                if (device_id.contains("Sk")) {
                    Intent intent4 = new Intent(this, Gateway.class);
                    intent4.putExtra("device_id", device_id);
                    intent4.putExtra("Gatewayid", Gatewayid);
                    intent4.putExtra("bridgeNum", bridgeNum);
                    intent4.putExtra("millis", millis);
                    startActivity(intent4);
                } else if (device_id.contains("Slock")) {
                    Intent intent4 = new Intent(this, MenJinDueTime.class);
                    intent4.putExtra("device_id", device_id);
                    intent4.putExtra("Gatewayid", Gatewayid);
                    intent4.putExtra("bridgeNum", bridgeNum);
                    intent4.putExtra("millis", millis);
                    startActivity(intent4);
                }
                break;
            case R.id.lin_locKCommonPasswordManager:
                Intent intent2 = new Intent(this, CommonPasswordManager.class);
                intent2.putExtra("device_id", device_id);
                startActivity(intent2);
                break;
            case R.id.Zeropassword:
                Intent intent3 = new Intent(this, TemporaryPassword.class);
                intent3.putExtra("device_id", device_id);
                startActivity(intent3);
                break;
            case R.id.yuanchengmimaguangli:
                // bridgeNum is set only by message 3, so this row does nothing until gateway data
                // has loaded.
                if (bridgeNum != null) {
                    Intent intent5 = new Intent(this, RemotePwd.class);
                    intent5.putExtra("device_id", device_id);
                    intent5.putExtra("Gatewayid", Gatewayid);
                    startActivity(intent5);
                }
                break;
            case R.id.Longopen:
                Dialog1();
                break;
            case R.id.goumai:
                Intent intent = new Intent(this, SelectionOfGoods.class);
                intent.putExtra("device_id", device_id);
                intent.putExtra("millis", millis);
                startActivity(intent);
                break;
            case R.id.delete_device:
                Dialog2();
                break;
        }
    }

    // 弹出修改名字的对话框
    public void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.modifyname, null);
        builder.setView(view);
        builder.setCancelable(false);
        // 创建一个对话框
        final AlertDialog create = builder.create();
        // 显示对话框
        create.show();
        final EditText name = (EditText) view.findViewById(R.id.modify_new_name);
        Button queren = (Button) view.findViewById(R.id.queren);
        Button quxiao = (Button) view.findViewById(R.id.quxiao);
        queren.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This local shadows the field; the field changes only when message 0 arrives.
                final String device_name = name.getText().toString();
                SharedPreferences sharedPreferences = getSharedPreferences("user1", Context.MODE_PRIVATE);
                String username = sharedPreferences.getString("username", "0");
                String pwd = sharedPreferences.getString("password", "0");
                // Empty names are rejected before any request is sent. Credentials default to "0"
                // when absent.
                if (device_name.length() > 0) {
                    final List<NameValuePair> list = new ArrayList<NameValuePair>();
                    list.add(new BasicNameValuePair("username", username));
                    list.add(new BasicNameValuePair("password", pwd));
                    list.add(new BasicNameValuePair("device_id", device_id));
                    list.add(new BasicNameValuePair("device_name", device_name));
                    new Thread() {
                        public void run() {
                            super.run();
                            String string = Update_devicename.doPost(list);
                            int status = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                // The status is read as a string and then parsed. A null reply,
                                // bad JSON or a non-numeric status all land in the catch and
                                // report code 4, and any status other than 1 is also treated as
                                // failure.
                                status = Integer.parseInt(jsonObject.getString("status"));
                                create.dismiss();
                                if (status == 1) {
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = device_name;
                                    mHandler.sendMessage(message);
                                } else {
                                    mHandler.sendEmptyMessage(4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                create.dismiss();
                                mHandler.sendEmptyMessage(4);
                            }
                        }

                        ;
                    }.start();
                } else {
                    Toast.makeText(DeviceDetails.this, "名字不能为空！！", Toast.LENGTH_LONG).show();
                }
            }
        });
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                create.dismiss();
            }
        });
    }

    // 长开长闭的弹框
    public void Dialog1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.longopendailog, null);
        builder.setView(view);
        builder.setCancelable(false);
        // 创建一个对话框
        final AlertDialog create = builder.create();
        // 显示对话框
        create.show();
        Button kaiqi = (Button) view.findViewById(R.id.kaiqi);
        Button quxiao = (Button) view.findViewById(R.id.quxiao);
        Button guanbi = (Button) view.findViewById(R.id.guanbi);
        kaiqi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(DeviceDetails.this, LongOpenNormallyClosed.class);
                // The two buttons differ only in the "v" value (0 or 1) and the title string they
                // pass to LongOpenNormallyClosed.
                intent3.putExtra("v", 0);
                intent3.putExtra("t", "门锁长开");
                intent3.putExtra("device_id", device_id);
                startActivity(intent3);
                create.dismiss();
            }
        });
        guanbi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(DeviceDetails.this, LongOpenNormallyClosed.class);
                intent3.putExtra("v", 1);
                intent3.putExtra("t", "门锁长闭");
                intent3.putExtra("device_id", device_id);
                startActivity(intent3);
                create.dismiss();
            }
        });
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                create.dismiss();
            }
        });
    }

    // 删除设备的弹框
    public void Dialog2() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.delete_devicedailog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        final ProgressBar progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        Button shanchu = (Button) view.findViewById(R.id.shanchu);
        Button quxiao = (Button) view.findViewById(R.id.quxiao);
        final TextView tv = (TextView) view.findViewById(R.id.tv);
        final LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin);
        shanchu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the buttons for a progress bar and text while the request runs. The dialog
                // is not cancelable, so it stays open until the worker thread dismisses it.
                lin.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                SharedPreferences sharedPreferences = getSharedPreferences("user1", Context.MODE_PRIVATE);
                final String name = sharedPreferences.getString("username", "");
                final String pwd = sharedPreferences.getString("password", "");
                final List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("username", name));
                list.add(new BasicNameValuePair("password", pwd));
                list.add(new BasicNameValuePair("device_id", device_id));
                new Thread() {
                    @Override
                    public void run() {
                        String string = DeviceDelete.doPost(list);
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            int status = jsonObject.getInt("status");
                            // Status 1 maps to message 1 and status 0 to message 2. Any other
                            // status sends nothing and only closes the dialog, while exceptions
                            // send 2.
                            if (status == 1) {
                                mHandler.sendEmptyMessage(1);
                            } else if (status == 0) {
                                mHandler.sendEmptyMessage(2);
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2);
                            dialog.dismiss();
                        }
                    }
                }.start();
            }
        });
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    //判断上一个页面传递过来数据是否为留给我们使用的钥匙
    public void Testing() {
        // The key is device_id concatenated with the username, so each user and device pair has
        // its own role. An absent key defaults to "1", which is treated as full access.
        SharedPreferences Preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = getSharedPreferences("user1", Context.MODE_PRIVATE);
        String user = sharedPreferences.getString("username", "");
        String string = Preferences.getString(device_id + user, "1");
        // 当访问者为普通用户的时候（即只有开锁权利）的时候隐藏下面的布局
        if (string.equals("anytime")) {
            lin_Notification.setVisibility(View.GONE);
            lin_lock_manager.setVisibility(View.GONE);
            lin_locKCommonPasswordManager.setVisibility(View.GONE);
            Zeropassword.setVisibility(View.GONE);
            lin_wangguan.setVisibility(View.GONE);
            changyongmimatishi.setVisibility(View.GONE);
            yuanchengmimaguangli.setVisibility(View.GONE);
            gujianshengji.setVisibility(View.GONE);
            shebeiid.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 120);
            lp.setMargins(0, 50, 0, 0);
            Longopen.setLayoutParams(lp);
        } else if (device_id.contains("Slock")) {
            lin_locKCommonPasswordManager.setVisibility(View.GONE);
            Zeropassword.setVisibility(View.GONE);
            menjinDuetime.setText("门禁服务时间:");
            changyongmimatishi.setVisibility(View.GONE);
            yuanchengmimaguangli.setVisibility(View.GONE);
            Longopen.setVisibility(View.GONE);
            lockzhuangti.setText("");
        } else {
            gatewayinfo = true;
        }
    }

    // 获取关联此设备的网关
    public void GetGateway() {
        SharedPreferences sharedPreferences = getSharedPreferences("user1", Context.MODE_PRIVATE);
        final String name = sharedPreferences.getString("username", "");
        final String pwd = sharedPreferences.getString("password", "");
        // Without a network, only a toast is shown and the gateway fields stay null.
        if (JudGmentNetwork.isNetworkAvailable(this)) {
            // getString defaults to "", so this check passes even when no credentials are stored.
            if (name != null && pwd != null) {
                new Thread() {
                    @Override
                    public void run() {
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        list.add(new BasicNameValuePair("username", name));
                        list.add(new BasicNameValuePair("password", pwd));
                        list.add(new BasicNameValuePair("device_id", device_id));
                        String httppost = GatewayInfo.doPost(list, "http://www.lockserver.example/get_deviceInfo");
                        String AnalyzeData = null;
                        try {
                            AnalyzeData = GatewayAnalyze.AnalyzeData(httppost);
                        } catch (Exception e) {

                        }
                        // If parsing fails or yields null, no message is sent and the screen keeps
                        // the values from the intent.
                        if (AnalyzeData != null) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = AnalyzeData;
                            mHandler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        } else {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again each time the screen returns to view, so the
        // gateway data is refreshed on every return.
        if (gatewayinfo)
            GetGateway();
    }

}
