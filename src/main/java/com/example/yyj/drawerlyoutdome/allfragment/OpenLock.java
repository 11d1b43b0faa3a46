/*
 * Drives a Bluetooth unlock from one tap. The fragment starts a scan through BleMethod, looks up
 * each scanned device id in the local database, connects to the first known device, reads a token
 * characteristic and writes an AES-encrypted form of it back. It then either reads a battery value
 * or finishes, depending on the stored device type. BleMethod reports back through the BleCallBack
 * methods here, so control moves through scanningState, connectState, readValue, openLock,
 * writeValue and readValue again. The fields mac, token, divceInformation and tagcount hold one
 * attempt's state and are reset on each tap.
 */
package com.example.yyj.drawerlyoutdome.allfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.MyViewOpenLock;
import com.example.yyj.drawerlyoutdome.R;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.model.AesEncryption;
import com.example.yyj.drawerlyoutdome.model.BleMethod;
import com.example.yyj.drawerlyoutdome.presenter.BleCallBack;
import com.example.yyj.drawerlyoutdome.presenter.FramentCallBack;
import com.example.yyj.drawerlyoutdome.sqlite.DbMethod;
import com.example.yyj.drawerlyoutdome.untils.AllConstants;
import com.example.yyj.drawerlyoutdome.untils.MyToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class OpenLock extends Fragment implements BleCallBack {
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
    private BleMethod bleMethod;
    /**
     * mac is set once a scanned device matches a database entry, and openLockFail uses it to pick
     * its message; token holds the value read from RED_UUID4.
     */
    private String mac, Electricity, token;
    private DivceInformation divceInformation;
    private DbMethod dbMethod;
    private TextView openlockinformention;
    private Context context;
    private FramentCallBack framentCallBack;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout;
    /**
     * Counts scan restarts within one attempt: scanState allows one restart, so a second scan-end
     * signal fails the attempt.
     */
    private int tagcount = 0;
    private boolean userElectricityState = false;

    @SuppressLint("ValidFragment")
    public OpenLock() {
    }

    @SuppressLint("ValidFragment")
    public OpenLock(FramentCallBack framentCallBack) {
        this.framentCallBack = framentCallBack;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field and built only once, so a return to this fragment reuses the
        // same layout, database helper and click listener.
        if (view == null) {
            view = inflater.inflate(R.layout.openlock, container, false);
            dbMethod = new DbMethod("sqlitedata", 1, getContext());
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
        open_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BleMethod is created on the first tap with this fragment as its callback, then
                // reused.
                if (bleMethod == null) {
                    bleMethod = new BleMethod(OpenLock.this, context);
                }
                // This reset is needed because scanningState connects only while mac is null, and
                // openLockFail picks its message from mac.
                divceInformation = null;
                mac = null;
                token = null;
                tagcount = 0;
                // openview exists only after the first dialog has been opened, so on the first tap
                // the progress reset is skipped.
                if (openview != null) {
                    openview.setProgress(0);
                }
                bleMethod.startScanning();
                openDialog();
            }
        });

    }

    @Override
    public void scanningState(int state, String mac, String deviceid, byte[] scanRecord) {
        // Any state other than 1 is handled as a scan result that carries a device id. Only ids
        // found in the database are acted on. The connect is started only while mac is still null,
        // and mac is set right after, so later matching results do not connect again.
        if (state != 1) {
            Log.i(TAG, "scanningState:扫描得到的值" + deviceid);
            divceInformation = dbMethod.selectData(deviceid);
            if (divceInformation != null) {
                if (this.mac == null) {
                    bleMethod.connectDivce(divceInformation.getMac());
                    Log.i(TAG, "scanningState:执行连接"+this.mac);
                }
                this.mac = mac;
            }
        }
    }

    @Override
    public void speedOfProgress(int pro) {
        // Each report adds half its value, with integer division, so a report of 7 adds 3.
        openview.setProgress((openview.getProgress() + pro / 2));
    }

    @Override
    public void connectState(int state) {
        // After a connection the token characteristic RED_UUID4 is read, and its reply arrives in
        // readValue. An exception while starting the read fails the attempt and closes the link.
        if (state == AllConstants.CONNECTSTATE) {
            try {
                bleMethod.readDivce(divceInformation.getMac(), AllConstants.serviceUUID0, AllConstants.RED_UUID4);
            } catch (Exception e) {
                openLockFail();
                Log.i(TAG, "connectState: 读取值出错");
                if (bleMethod != null && divceInformation != null) {
                    bleMethod.colse(divceInformation.getMac());
                }
            }
        } else {
            MyToast.showToast(getContext(), "连接失败");
            openLockFail();
        }
    }

    @Override
    public void readValue(String value, UUID uuid) {
        if (value != null) {
            // A RED_UUID4 reply is the token that openLock encrypts. A RED_UUID5 reply is the
            // battery value, read after a successful write and parsed as decimal for the toast.
            if (uuid.equals(AllConstants.RED_UUID4)) {
                token = value;
                openLock();
            } else if (uuid.equals(AllConstants.RED_UUID5)) {
                Electricity = value;
                bleMethod.colse(divceInformation.getMac());
                MyToast.showToast(getContext(), "开锁成功：电量是：" + Integer.parseInt(Electricity, 10));
                if (Electricity == null) {
                    openLockFail();
                } else {
                    openLockSuccess();
                }
            }
        } else {
            //设备解析失败
            openLockFail();
        }
    }

    @Override
    public void writeValue(int state, UUID uuid) {
        // State 1 means the key write succeeded. A device whose stored type is 0201 finishes at
        // once. Any other type goes on to read the battery characteristic RED_UUID5, and that
        // reply continues in readValue.
        if (state == 1) {
            if (!divceInformation.getDevicetype().equals("0201")) {
                bleMethod.readDivce(divceInformation.getMac(), AllConstants.serviceUUID0, AllConstants.RED_UUID5);
                Log.i(TAG, "writeValue: 开始读取电量");
            } else {
                bleMethod.colse(divceInformation.getMac());
                MyToast.showToast(getContext(), "开启门禁成功");
                openLockSuccess();
            }
        } else {
            //KEY写入失败
            openLockFail();
        }
    }

    @Override
    public void dataExchangeState(int pro) {
        // Uses the same half-step rule as speedOfProgress.
        openview.setProgress((openview.getProgress() + pro / 2));
    }

    @Override
    public void scanState(int state) {
        switch (state){
            // Only the scanState2 signal is handled. The first time, it retries: it scans again if
            // no device has matched yet, and otherwise it calls connectState directly to restart
            // the token read on the existing match. The second time, the attempt fails.
            case AllConstants.scanState2:
                if (tagcount>0){
                    openLockFail();
                }else {
                    tagcount++;
                    if (mac == null){
                        bleMethod.startScanning();
                    }else {
                        connectState(AllConstants.CONNECTSTATE);
                    }
                }
                break;
        }

    }

    /**
     * 进行开锁操作的方法
     */
    private void openLock() {
        // Builds the 17-byte unlock command. Byte 0 is the command code 0x01, and bytes 1 to 16
        // hold the token after AES encryption with the device's stored key. The encrypted token
        // must be at most 16 bytes; a longer one would throw ArrayIndexOutOfBoundsException in the
        // copy loop.
        if (token != null && divceInformation != null) {
            //token，divceInformation 的值不为空，
            byte[] tokenBytes = AesEncryption.parseHexStringToBytes(token);
            byte[] encryptedToken = AesEncryption.encrypt(tokenBytes, divceInformation.getKey());
            byte[] data = new byte[17];
            data[0] = 0x01;
            for (int i = 0; i < encryptedToken.length; i++) {
                data[i + 1] = encryptedToken[i];
            }
            // The result of the write comes back through writeValue.
            bleMethod.writeDivce(divceInformation.getMac(), AllConstants.serviceUUID0, AllConstants.RED_UUID3, data);
        } else {
            //设备或者token不存在
            openLockFail();
        }
    }

    /**
     * 弹开显示开锁的Dialog
     */
    public void openDialog() {
        // The dialog, layout and views are created on the first call and reused afterwards; the
        // content view and cancel flag are set only on that first call.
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
            dialog.setContentView(inflateview);
            dialog.setCancelable(false);
        }
        // Hides the result text that a previous failure left visible.
        openlockinformention.setVisibility(View.GONE);
        if (alertDialogWindow == null) {
            alertDialogWindow = dialog.getWindow();
        }
        // Window size and ring styling are applied only once, when attributes is first fetched.
        // The ring's maximum of 100 is the value openLockFail jumps to.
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
        // readBitMap leaves its stream in the field is, so it is closed right after decoding.
        openview.setBitmap(readBitMap(R.drawable.openlock));
        colseInputStrm();
        dialog.show();

    }

    /**
     * 读取资源图片
     */
    public Bitmap readBitMap(int resId) {
        // Options are built once and reused. RGB_565 stores two bytes per pixel instead of four,
        // and the purgeable flags let the decoder reclaim pixel memory.
        if (opt == null) {
            opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
        }
        //获取资源图片
        is = context.getResources().openRawResource(resId);
        // Each call replaces the field is, so the caller must close the stream before the next
        // call.
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * 开锁失败
     */
    private void openLockFail() {

        // Fills the ring to 100, then shows the unlock-failed text if a matched device was set in
        // mac, or the device-not-found text if not.
        openview.setProgress(100);

        String string;

        if (mac != null){
            string = "开锁失败！！";
        }else {
            string = "没有找到设备";
        }

        openlockinformention.setText(string);
        MyToast.showToast(context, string);
        openlockinformention.setVisibility(View.VISIBLE);
        // The dismiss is posted through a Handler on the calling thread's looper, three seconds
        // later, so the message stays readable.
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };

        handler.postDelayed(runnable, 3000);
    }

    /**
     * 开锁成功
     */
    private void openLockSuccess() {
        // Both callers have already called colse on this mac before they reach here. The image is
        // switched, and the dialog is dismissed after two seconds.
        bleMethod.colse(divceInformation.getMac());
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

        if (Electricity != null && userElectricityState) {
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

    /**
     * Builds a floating TYPE_PHONE window at the screen's top-left corner. It is not focusable, so
     * touches outside it still reach other windows. A fresh inflation of the dialog layout is
     * added to it. The added view is kept in a local variable, so the field mFloatLayout is left
     * unset.
     */
    public void windows() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
//设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
//设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
//设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
//调整悬浮窗显示的停靠位置为左侧置顶
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        wmParams.x = 0;
        wmParams.y = 0;

//设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        LayoutInflater inflater = LayoutInflater.from(context);
//获取浮动窗口视图所在布局
        View mFloatLayout = inflater.inflate(R.layout.openlockdialog, null);
//添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);

        // Measures with UNSPECIFIED specs so the view reports its natural size.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    }

}
