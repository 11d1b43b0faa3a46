/*
 * Shows one lock's details from the DivceInformation given through setDivceInformation and passes
 * row clicks back to the FramentCallBack. initView reports the screen as active with state "true".
 * It then fills in the name, id and gateway status and records whether the device is online, and
 * onDestroy reports "false". Clicks on the common, temporary and remote password rows go to the
 * callback with the device and the row's id name as the state. The remote row only does this when
 * the device was online when the view was built.
 */
package com.example.yyj.drawerlyoutdome.allfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.R;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.presenter.FramentCallBack;
import com.example.yyj.drawerlyoutdome.untils.MyToast;

/**
 * 设备详情界面
 */
public class DeviceDetails extends Fragment implements View.OnClickListener {

    private static final String TAG = "DeviceDetails";
    private View view;
    private TextView deviceName, gatewayState,deviceid,RemotePassword;
    private Context context;
    private LinearLayout LindeviceName,LingatewayState,LineNotificationCenter,LinLeLock,LinCommonpassword,LinTemporaryPassword,linRemotePassword,LinDoorLockOpen;
    private FramentCallBack framentCallBack;
    /**
     * Must be set before the view is created, because initView reads it without a null check.
     */
    private DivceInformation divceInformation;
    /**
     * Set in initView from the device's online string; onClick uses it to decide whether the
     * remote password row is allowed.
     */
    private boolean online;

    public void setDivceInformation(DivceInformation divceInformation) {
        this.divceInformation = divceInformation;
    }

    @SuppressLint("ValidFragment")
    public DeviceDetails(){

    }
    /**
     * initView and onDestroy call framentCallBack unconditionally, so a displayed instance needs
     * this constructor.
     */
    @SuppressLint("ValidFragment")
    public DeviceDetails(FramentCallBack framentCallBack){
        this.framentCallBack=framentCallBack;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in the field and reused when the fragment's view is
        // recreated. initView still runs every time to find the views again and rebind listeners
        // and data.
        if (view == null) {
            view = inflater.inflate(R.layout.devicedetails, container, false);
        }
        initView();
        return view;
    }

    private void initView() {
        context = getContext();
        framentCallBack.framentState("DeviceDetails",null,"true");

        deviceName = (TextView) view.findViewById(R.id.deviceName);
        gatewayState = (TextView) view.findViewById(R.id.gatewayState);
        deviceid = (TextView) view.findViewById(R.id.deviceid);
        RemotePassword = (TextView) view.findViewById(R.id.RemotePassword);

        LindeviceName = (LinearLayout) view.findViewById(R.id.LindeviceName);
        LingatewayState = (LinearLayout) view.findViewById(R.id.LingatewayState);
        LineNotificationCenter = (LinearLayout) view.findViewById(R.id.LineNotificationCenter);
        LinLeLock = (LinearLayout) view.findViewById(R.id.LinLeLock);
        LinCommonpassword = (LinearLayout) view.findViewById(R.id.LinCommonpassword);
        LinTemporaryPassword = (LinearLayout) view.findViewById(R.id.LinTemporaryPassword);
        linRemotePassword = (LinearLayout) view.findViewById(R.id.linRemotePassword);
        LinDoorLockOpen = (LinearLayout) view.findViewById(R.id.LinDoorLockOpen);

        LindeviceName.setOnClickListener(this);
        LingatewayState.setOnClickListener(this);
        LineNotificationCenter.setOnClickListener(this);
        LinLeLock.setOnClickListener(this);
        LinCommonpassword.setOnClickListener(this);
        LinTemporaryPassword.setOnClickListener(this);
        linRemotePassword.setOnClickListener(this);
        LinDoorLockOpen.setOnClickListener(this);

        deviceName.setText(divceInformation.getLockname());
        String onlineStr = divceInformation.getOnline();
        // Boolean.parseBoolean accepts "true" in any letter case and returns false for null or any
        // other text. So "TRUE" counts as online, while "1" or a missing value shows offline.
        if (onlineStr!=null&&Boolean.parseBoolean(onlineStr)){
            online=Boolean.parseBoolean(onlineStr);
            gatewayState.setText("在綫");
        }else{
            online=Boolean.parseBoolean(onlineStr);
            gatewayState.setText("离线(点击添加)");
            // Greys the remote password label, matching the onClick rule that refuses remote
            // passwords while offline.
            RemotePassword.setTextColor(getResources().getColor(R.color.lines));
        }
        deviceid.setText(divceInformation.getDeviceid());
        Log.i(TAG, "initView:获得值： "+divceInformation.getLockname()+divceInformation.getDeviceid()+"::"+divceInformation.getOnline());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        framentCallBack.framentState("DeviceDetails",null,"false");
    }

    @Override
    public void onClick(View view) {
        // Eight rows get this listener, but only these three ids are handled; clicks on the others
        // fall through the switch and do nothing.
        switch (view.getId()){
            case R.id.LinCommonpassword:
                //普通密码
                framentCallBack.framentState("DeviceDetails",divceInformation,"LinCommonpassword");
                break;
            case R.id.LinTemporaryPassword:
                //临时密码
                framentCallBack.framentState("DeviceDetails",divceInformation,"LinTemporaryPassword");
                break;
            case R.id.linRemotePassword:
                if (online){
                    //远程密码
                    framentCallBack.framentState("DeviceDetails",divceInformation,"linRemotePassword");
                }else{
                    MyToast.showToast(context,"请先添加网关");
                }
                break;
        }
    }
}
