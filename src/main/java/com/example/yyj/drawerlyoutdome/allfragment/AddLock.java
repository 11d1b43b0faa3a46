/*
 * Runs the add-device flow over Bluetooth LE inside a fragment: it scans with BleMethod, connects
 * to the device reported with state 1, reads a chain of characteristics, asks the user for a name,
 * stores the record in SQLite and writes a value back to the device. Each BleCallBack method
 * starts the next step, so the order is scan, connect, read RED_UUID1, RED_UUID2, RED_UUID5,
 * RED_UUID8, dialog, save, write. The callbacks fill MAC, secretkey, Electricity, DeviceType and
 * deviceName, and saveDb reads them later. Success, read failure, write failure and cancel each
 * report "end" through the FramentCallBack.
 */
package com.example.yyj.drawerlyoutdome.allfragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.R;
import com.example.yyj.drawerlyoutdome.model.BleMethod;
import com.example.yyj.drawerlyoutdome.presenter.BleCallBack;
import com.example.yyj.drawerlyoutdome.presenter.FramentCallBack;
import com.example.yyj.drawerlyoutdome.sqlite.DbMethod;
import com.example.yyj.drawerlyoutdome.untils.AllConstants;
import com.example.yyj.drawerlyoutdome.untils.ClientManager;
import com.example.yyj.drawerlyoutdome.untils.MyToast;
import com.inuker.bluetooth.library.BluetoothClient;

import java.util.UUID;

public class AddLock extends Fragment implements BleCallBack {
    private static final String TAG = "AddLock";
    private LayoutInflater layoutInflater;
    private BleMethod bleMethod;
    private ImageView add_img;
    private String MAC, lockName, DeviceType, Electricity, secretkey, deviceName;
    private BluetoothClient mClient;
    private AnimationDrawable anim;
    private ProgressBar Progressbar;
    private TextView ProgressbarProgressbarvalue;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private View view, viewDialog;
    private Context context;
    private byte[] by;
    private FramentCallBack framentCallBack;

    /**
     * The callback is used to report "end" when the flow finishes or is cancelled.
     */
    @SuppressLint("ValidFragment")
    public AddLock(FramentCallBack framentCallBack) {
        this.framentCallBack = framentCallBack;
    }

    @SuppressLint("ValidFragment")
    public AddLock() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused when the view is recreated, but initView still
        // runs each time, which restarts the animation and the scan.
        if (view == null) {
            view = inflater.inflate(R.layout.addlock, container, false);
        }
        initView();
        return view;
    }

    private void initView() {
        add_img = view.findViewById(R.id.add_img);
        mClient = ClientManager.getClient();
        // The animation drawable is set up only on the first call; later calls just restart it.
        if (anim == null) {
            add_img.setImageResource(R.drawable.addlockanimation);
            anim = (AnimationDrawable) add_img.getDrawable();
        }
        anim.start();
        Progressbar = view.findViewById(R.id.Progressbar);
        ProgressbarProgressbarvalue = view.findViewById(R.id.ProgressbarProgressbarvalue);
        layoutInflater = LayoutInflater.from(getContext());
        if (context == null) {
            context = getContext();
        }
        BluetoothOperation();
    }

    private void BluetoothOperation() {
        // MAC is cleared before each scan so endInitialization does not disconnect an address from
        // an earlier attempt until a new one is reported.
        MAC = null;
        if (bleMethod == null) {
            bleMethod = new BleMethod(this, context);
        }
        bleMethod.startScanning();
    }

    @Override
    public void scanningState(int state, String mac, String deviceName, byte[] scanRecord) {
        MAC = mac;
        this.deviceName = deviceName;
        Log.i(TAG, "scanningState: 扫描回调" + mac);
        // Only state == 1 leads to a connect. Other values still overwrite MAC and deviceName.
        if (1 == state) {
            if (anim != null) {
                anim.stop();
            }
            synchronized (mac) {
                bleMethod.connectDivce(mac);
            }
        }
    }

    @Override
    public void speedOfProgress(int pro) {
        Log.i(TAG, "scanningState: 扫描状态" + pro);
        Progressbar.setProgress(pro);
        ProgressbarProgressbarvalue.setText("扫描进度:" + pro + "%");
        // Progress 100 means the scan ended without a usable device, so a new scan starts at once.
        if (pro == 100) {
            MyToast.showToast(context, "扫描结束没有发现设备,重新再次扫描");
            bleMethod.startScanning();
        }
    }

    @Override
    public void connectState(int state) {
        Log.i(TAG, "scanningState: 连接状态" + state);
        // On a successful connection, the first read checks RED_UUID1; any other state starts a
        // new scan.
        if (state == AllConstants.CONNECTSTATE) {
            bleMethod.readDivce(MAC, AllConstants.serviceUUID0, AllConstants.RED_UUID1);
        } else {
            MyToast.showToast(context, "连接失败，重新扫描设备！");
            bleMethod.startScanning();
        }
    }

    @Override
    public void readValue(String value, UUID uuid) {
        // the secret key is not written to the log
        Log.i(TAG, "scanningState: 读取值" + (AllConstants.RED_UUID2.equals(uuid) ? "***" : value) + "::" + uuid);
        if (value != null) {
            if (uuid.equals(AllConstants.RED_UUID1)) {
                // RED_UUID1 reads 1 for a device not yet added, which goes on to the key read; any
                // other number opens the "used" dialog. A non-numeric value makes parseInt throw.
                if (Integer.parseInt(value) == 1) {
                    bleMethod.readDivce(MAC, AllConstants.serviceUUID0, AllConstants.RED_UUID2);
                } else {
                    MyToast.showToast(context, "此设备已经添加，请初始化后在添加。现在重新扫描");
                    Progressbar.setProgress(0);
                    ProgressbarProgressbarvalue.setText("设备不是新设备,请初始化");
                    anim.stop();
                    myDialog("used");
                }
            } else if (uuid.equals(AllConstants.RED_UUID2)) {
                //密钥
                secretkey = value;
                // Each read result starts the next read, so the values arrive in a fixed order.
                bleMethod.readDivce(MAC, AllConstants.serviceUUID0, AllConstants.RED_UUID5);
            } else if (uuid.equals(AllConstants.RED_UUID5)) {
                //电池电量
                Electricity = value;
                bleMethod.readDivce(MAC, AllConstants.serviceUUID0, AllConstants.RED_UUID8);
            } else if (uuid.equals(AllConstants.RED_UUID8)) {
                //设备类型
                DeviceType = value;
                Log.i(TAG, "scanningState: 设备类型" + DeviceType);
                // All values are now read, so the naming dialog opens.
                myDialog("new");
            }
        } else {
            // A null read value ends the flow without retrying.
            MyToast.showToast(context, "读取失败重新读取,请点击添加。");
            framentCallBack.framentState(TAG, null, "end");
        }
    }

    @Override
    public void writeValue(int state, UUID uuid) {
        //写入值的状态
        Log.i(TAG, "scanningState: 写入值的状态" + state);
        // State 1 means the write succeeded, so the device is disconnected and the flow reports
        // "end". Any other state also reports "end", with a failure toast.
        if (state == 1) {
            Progressbar.setProgress(100);
            ProgressbarProgressbarvalue.setText("添加设备成功");
            if (anim != null) {
                anim.stop();
            }
            mClient.disconnect(MAC);
            MyToast.showToast(context, "添加设备成功");
            framentCallBack.framentState(TAG, null, "end");
        } else {
            MyToast.showToast(context, "添加设备失败，请重新添加");
            framentCallBack.framentState(TAG, null, "end");

        }
    }

    @Override
    public void dataExchangeState(int pro) {
        Log.i(TAG, "scanningState: 数据交换的状态" + pro);
        // Shows the progress of the data exchange with the device, as reported by BleMethod.
        Progressbar.setProgress(pro);
        ProgressbarProgressbarvalue.setText("添加设备:" + pro + "%");
    }

    @Override
    public void scanState(int state) {
    }

    /**
     * Shows one reusable dialog in two modes: "used" asks whether to rescan, and anything else
     * asks for a lock name. The dialog view, builder and dialog are created once, but the button
     * listeners are replaced on each call, so they act on the latest mode.
     */
    private void myDialog(String str) {
        if (viewDialog == null) {
            viewDialog = layoutInflater.inflate(R.layout.addlcokdialog, null);
        }
        if (builder == null) {
            builder = new AlertDialog.Builder(getContext());
        }
        if (alertDialog == null) {
            alertDialog = builder.create();
            alertDialog.setView(viewDialog);
            // The dialog is not cancelable, so the user must leave through one of the two buttons.
            alertDialog.setCancelable(false);
        }
        Button buttoncancel = (Button) viewDialog.findViewById(R.id.buttoncancel);
        Button buttonContinue = (Button) viewDialog.findViewById(R.id.buttonContinue);
        EditText lockname = (EditText) viewDialog.findViewById(R.id.lockname);
        TextView Promptconunt = (TextView) viewDialog.findViewById(R.id.Promptconunt);
        if (str.equals("used")) {
            //如果设备已经被添加，提示取消或者继续
            lockname.setVisibility(View.GONE);
            Promptconunt.setVisibility(View.VISIBLE);
            buttoncancel.setText(R.string.buttoncancel);
            buttonContinue.setText(R.string.buttonContinue);
        } else {
            //如果设备是新设备输入锁的名字
            lockname.setVisibility(View.VISIBLE);
            Promptconunt.setVisibility(View.GONE);
            buttoncancel.setText(R.string.buttoncancel);
            buttonContinue.setText(R.string.addDivce);

        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                mClient.disconnect(MAC);
                framentCallBack.framentState(TAG, null, "end");
            }
        });
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a device already added, continuing disconnects it, rescans and restarts the
                // animation without reporting "end".
                if (str.equals("used")) {
                    alertDialog.dismiss();
                    mClient.disconnect(MAC);
                    BluetoothOperation();
                    anim.start();

                } else {
                    if (by == null) {
                        by = new byte[]{3};
                    }
                    lockName = lockname.getText().toString();
                    // An empty name keeps the dialog open with a toast. Otherwise the record is
                    // saved first, and the byte value is written only after that.
                    if (lockName != null && !lockName.equals("")) {
                        if (saveDb()) {
                            bleMethod.writeDivce(MAC, AllConstants.serviceUUID0, AllConstants.RED_UUID6, by);
                            alertDialog.dismiss();
                        }
                    } else {
                        MyToast.showToast(context, "请输入设备的名字");
                    }

                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView: 暂停动画");
        // Leaving the view clears the client's cache for MAC, then stops the animation and the
        // search and disconnects.
        mClient.refreshCache(MAC);
        endInitialization();
    }

    private void endInitialization() {
        if (anim != null) {
            anim.stop();
        }
        if (mClient != null) {
            mClient.stopSearch();
            if (MAC != null) {
                mClient.disconnect(MAC);
            }
        }
    }

    /**
     * Adds the collected values as one row to the database opened with the name sqlitedata,
     * version 1. It always returns true, so the write in myDialog always follows.
     */
    private boolean saveDb() {
        DbMethod dbMethod = new DbMethod("sqlitedata", 1, getContext());
        dbMethod.addData(lockName, secretkey, Electricity, DeviceType, MAC, deviceName);
        return true;
    }


}
