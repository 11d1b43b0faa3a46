/*
 * Runs a tap-to-unlock flow as a fragment, handing the Bluetooth work to OpenLockManage and
 * reacting to its callbacks. A tap checks a stored Bluetooth-permission flag and whether Bluetooth
 * is on, then starts a scan and shows the progress dialog. getMac looks the scanned device id up
 * in the database and, when it is found, asks OpenLockManage to unlock with the stored key and
 * type. openLockScheule raises the progress ring, getElectricity stores a battery reading, and
 * openLockState ends the attempt with success or failure.
 */
package com.example.yyj.drawerlyoutdome.allfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.MyViewOpenLock;
import com.example.yyj.drawerlyoutdome.R;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.presenter.FramentCallBack;
import com.example.yyj.drawerlyoutdome.sqlite.DbMethod;
import com.example.yyj.drawerlyoutdome.untils.ClientManager;
import com.example.yyj.drawerlyoutdome.untils.MySharedPreferences;
import com.example.yyj.drawerlyoutdome.untils.MyToast;
import com.example.yyj.drawerlyoutdome.view.OpenLockManage;
import com.example.yyj.drawerlyoutdome.view.viewinterface.OpenLockCallBackMethod;

import java.io.IOException;
import java.io.InputStream;

public class OpenLock1 extends Fragment implements OpenLockCallBackMethod {
    private static final String TAG = "OpenLock";
    private View view;
    private LayoutInflater layoutInflater;
    private View inflateview;
    private MyViewOpenLock openview;
    private ImageView open_img;
    private InputStream is;
    private BitmapFactory.Options opt;
    private Dialog dialog;
    private Window alertDialogWindow;
    private WindowManager.LayoutParams attributes;
    private OpenLockManage openLockManage;
    private String mac, Electricity;
    private DivceInformation divceInformation;
    private DbMethod dbMethod;
    private TextView openlockinformention;
    private Context context;
    private FramentCallBack framentCallBack;

    /**
     * Set from the stored lowbattery preference on each success; when it is true and a battery
     * value was received, the success toast shows a percentage.
     */
    private boolean userElectricityState = false;

    @SuppressLint("ValidFragment")
    public OpenLock1(){}


    @SuppressLint("ValidFragment")
    public OpenLock1(FramentCallBack framentCallBack) {
        this.framentCallBack = framentCallBack;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.openlock, container, false);
            // Uses the shared DbMethod instance instead of building a new helper.
            dbMethod = DbMethod.getIstance(getContext(), "sqlitedata", 1);
            initView();
        }
        return view;
    }


    /**
     * 初始化控件以及设置监听事件
     */
    private void initView() {
        context = getContext();
        open_img = view.findViewById(R.id.open_img);
        layoutInflater = LayoutInflater.from(getContext());
        // One OpenLockManage is created with this fragment as its callback and reused for every
        // tap.
        if (openLockManage == null){
            openLockManage = new OpenLockManage(getContext(),OpenLock1.this);
        }

        open_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                divceInformation = null;
                mac = null;
                Electricity = null;
                if (openview != null) {
                    openview.setProgress(0);
                }
                // The BLUETOOTH preference is stored as text. If it was never stored (null), the
                // tap does nothing and shows no message. Any value other than "true", ignoring
                // case, is treated as a missing permission.
                String bleTag = MySharedPreferences.getValue(context, "variable", "BLUETOOTH");
                if (bleTag != null ){
                    if (Boolean.parseBoolean(bleTag)){

                        // The scan and dialog start only when Bluetooth is on; otherwise a prompt
                        // to switch it on is shown.
                        if (ClientManager.getClient().isBluetoothOpened()){
                            openLockManage.scannStart();
                            openDialog();
                        }else {
                            MyToast.showToast(context,"请打开蓝牙");
                        }
                    }else {
                        MyToast.showToast(context,"没有蓝牙权限或者定位权限，请到设置界面赋予权限");
                    }
                }
            }
        });

    }

    @Override
    public void openLockState(int state) {
        // State 0 is success. State 4 is a failure with a device found, whose mac getMac has set,
        // so the unlock-failed text shows. State 5 means no device; other states are ignored.
        switch (state){
            case 0:
                openLockSuccess();
                break;
            case 4:
                openLockFail();
                break;
            case 5:
                // Clearing mac makes openLockFail show the device-not-found text and skip
                // refreshCache.
                mac = null;
                openLockFail();
                break;


        }

    }
    @Override
    public void openLockScheule(int schedule) {
        // The ring only moves forward, so a report of 30 after 45 is ignored. Before the first
        // dialog is opened, openview is null and reports are dropped.
        if (openview != null) {
            if (schedule > openview.getProgress())
                openview.setProgress(schedule);
        }
    }

    @Override
    public void getMac(String mac, String deviceid) {
        // Each scan result is looked up by device id, and unknown ids are ignored. Each call that
        // finds a match records the mac and starts an unlock with the stored key and type.
        divceInformation = dbMethod.selectData(deviceid);
        if (divceInformation != null) {
            this.mac = mac;
            openLockManage.openLock(mac,divceInformation.getKey(),divceInformation.getDevicetype());
        }

    }

    @Override
    public void getElectricity(String electricity) {
        // The reading is only stored here; openLockSuccess shows it if the lowbattery preference
        // allows.
        Electricity = electricity;
    }

    /**
     * 弹开显示开锁的Dialog
     */
    public void openDialog() {
        if (dialog == null) {
            dialog = new Dialog(getContext());
        }

        if (inflateview == null) {
            inflateview = layoutInflater.inflate(R.layout.openlockdialog, null);
        }

        if (openview == null) {
            openview = inflateview.findViewById(R.id.MyViewOpenLock);
        }
        if (openlockinformention == null) {
            openlockinformention = inflateview.findViewById(R.id.openlockinformention);
            dialog.setCancelable(false);
        }
        // Unlike the cancel flag, the content view is set on every call.
        dialog.setContentView(inflateview);
        openlockinformention.setVisibility(View.GONE);
        if (alertDialogWindow == null) {
            alertDialogWindow = dialog.getWindow();
        }
        // Window size and ring styling are applied only once, when attributes is first fetched.
        if (attributes == null) {
            attributes = alertDialogWindow.getAttributes();
            attributes.width = 400;
            attributes.height = 400;
            attributes.alpha = 1.0f;
            alertDialogWindow.setAttributes(attributes);
            openview.setTextSize(50);
            openview.setTextIsDisplayable(true);
            openview.setMax(100);
            openview.setRoundWidth(40);
        }
        openview.setBitmap(readBitMap(R.drawable.openlock));
        colseInputStrm();
        dialog.show();

    }

    /**
     * 读取资源图片
     */
    public Bitmap readBitMap(int resId) {
        if (opt == null) {
            opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
        }
        //获取资源图片
        is = context.getResources().openRawResource(resId);
        // Each call replaces the field is, so the caller closes the stream with colseInputStrm
        // right after decoding.
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * 开锁失败
     */
    private void openLockFail() {

        openview.setProgress(100);
        // disconnect is called with whatever mac holds, including null when no device was found;
        // refreshCache runs only for a matched device.
        ClientManager.getClient().disconnect(mac);
        String string;

        if (mac != null){
            string = "开锁失败！！";
            ClientManager.getClient().refreshCache(mac);
        }else {
            string = "没有找到设备";
        }
        openlockinformention.setText(string);
        MyToast.showToast(context, string);
        openlockinformention.setVisibility(View.VISIBLE);
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };

        // The failure message stays up for four seconds before the dialog is dismissed.
        handler.postDelayed(runnable, 4000);
    }

    /**
     * 开锁成功
     */
    private void openLockSuccess() {
        openview.setBitmap(readBitMap(R.drawable.colselock));
        colseInputStrm();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }

        };
        handler.postDelayed(runnable, 2000);
        // A missing or non-true lowbattery value turns the battery percentage off.
        String value = MySharedPreferences.getValue(context, "variable", "lowbattery");
        if (value != null ){
            if (Boolean.parseBoolean(value)){
               userElectricityState = true;
            }else {
                userElectricityState = false;
            }
        }else {
            userElectricityState = false;
        }

        if (Electricity != null &&  userElectricityState) {
            // One leading 0 is stripped, then the value is read as hexadecimal and scaled so that
            // 510 is 100%. For example, "0FF" becomes "FF" = 255, and 255 * 100 / 510 = 50%.
            if (Electricity.startsWith("0")) {
              Electricity = Electricity.substring(1);
            }
            MyToast.showToast(context, "电量剩余:" + (Integer.parseInt(Electricity, 16) * 100 / 510) + "%");
        }else{
            MyToast.showToast(context,"开锁成功");
        }
    }

    /**
     * 关闭输入流
     */
    private void colseInputStrm() {
        // is stays null until the first readBitMap call.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
