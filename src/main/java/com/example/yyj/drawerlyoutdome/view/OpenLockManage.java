/*
 * Runs a Bluetooth unlock in stages. scannStart resets state and scans, forwarding found devices
 * through getMac. The caller then picks one with openLock(mac,key,type), which connects. On
 * connection the token characteristic is read, then a battery value unless the type is "0201". The
 * token is encrypted with the key and written as a 17-byte command, and the write result ends the
 * run. Progress runs 0, 10, 0–50 while connecting, 50–100 during data exchange, then 100. States
 * run 1 scanning, 2 device found, 3 reading, then 0 success, 4 failure after a device was chosen,
 * or 5 failure before one was.
 */
package com.example.yyj.drawerlyoutdome.view;

import android.content.Context;
import android.util.Log;

import com.example.yyj.drawerlyoutdome.model.AesEncryption;
import com.example.yyj.drawerlyoutdome.model.BleMethod;
import com.example.yyj.drawerlyoutdome.presenter.BleCallBack;
import com.example.yyj.drawerlyoutdome.untils.AllConstants;
import com.example.yyj.drawerlyoutdome.view.viewinterface.OpenLockCallBackMethod;

import java.util.UUID;

public class OpenLockManage implements BleCallBack {
    private final static String TAG = "OpenLockManage";

    private BleMethod bleMethod;
    private OpenLockCallBackMethod openLockCallBackMethod;
    private Context context;

    private String mac;
    private String key;
    private String token;
    private String Devicetype;
    private String Electricity;

    /**
     * Retries already used after a scanState2 report; scannStart resets it to 0.
     */
    private int tagcount=0;
    public OpenLockManage(Context context,OpenLockCallBackMethod openLockCallBackMethod) {
        this.context = context;
        this.openLockCallBackMethod=openLockCallBackMethod;
    }


    public void scannStart(){
        if (bleMethod==null)
            bleMethod=new BleMethod(this,context);
        // Clearing mac matters: scanningState forwards devices only while mac is null, and
        // openLockFail picks state 4 or 5 by it.
        mac=null;
        key=null;
        token=null;
        Devicetype=null;
        Electricity=null;
        tagcount=0;
        bleMethod.startScanning();
        openLockCallBackMethod.openLockScheule(0);
        openLockCallBackMethod.openLockState(1);
    }

    @Override
    public void scanningState(int  tag,String mac1, String name, byte[] broadcastData) {
        // Reports with tag 1 are ignored; others are forwarded only until openLock sets mac.
        if (tag!=1){
            Log.i(TAG, "scanningState:扫描得到的值"+name);
            if (mac==null){
                openLockCallBackMethod.getMac(mac1,name);
                openLockCallBackMethod.openLockScheule(10);
                openLockCallBackMethod.openLockState(2);
            }
        }
    }

    /**
     * Returns false and does nothing if any argument is null or empty. Otherwise it stores them
     * and connects, and the outcome arrives later through connectState.
     */
    public boolean openLock(String mac,String key,String Devicetype){
        boolean tag=true;
        if (mac!=null&&key!=null&&!mac.equals("")&&!key.equals("")&&Devicetype!=null&&!Devicetype.equals("")){
            this.mac=mac;
            this.key=key;
            this.Devicetype=Devicetype;
            Log.i(TAG, "scanningState:执行连接"+this.mac);
            if (bleMethod==null)
                bleMethod=new BleMethod(this,context);
            bleMethod.connectDivce(this.mac);
        }else {
            tag=false;
        }
        return tag;
    }

    @Override
    public void speedOfProgress(int pro) {
        // Maps connection progress 0–100 onto 0–50, e.g. 60 becomes 30.
        openLockCallBackMethod.openLockScheule(pro/2);
    }

    @Override
    public void connectState(int state) {
        if (state==AllConstants.CONNECTSTATE){
            // If starting the read throws, the run fails and the connection is closed.
            try {
                bleMethod.readDivce(mac, AllConstants.serviceUUID0, AllConstants.RED_UUID4);
                openLockCallBackMethod.openLockState(3);
            }catch (Exception e){
                openLockFail();
                Log.i(TAG, "connectState: 读取值出错");
                if (bleMethod!=null){
                    bleMethod.colse(mac);
                }

            }
        }else {
            openLockFail();
        }
    }

    @Override
    public void readValue(String data, UUID uuid) {
        if (data!=null){
            if (uuid.equals(AllConstants.RED_UUID4)){
                token=data;
                // Type "0201" skips the battery read, so Electricity stays null and getElectricity
                // later receives null.
                if (!Devicetype.equals("0201")){
                    bleMethod.readDivce(mac, AllConstants.serviceUUID0, AllConstants.RED_UUID5);
                    Log.i(TAG, "writeValue: 开始读取电量");
                }else {
                    openLock();
                }
            }else if (uuid.equals(AllConstants.RED_UUID5)){
                Electricity=data;
                if (Electricity==null)
                    openLockFail();
                else openLock();

            }
        }else {
            openLockFail();
        }
    }

    @Override
    public void writeValue(int state, UUID uuid) {
        // Only state 1 counts as a successful write.
        if (state==1){
            openLockSuccess();
        }else {
            openLockFail();
        }
    }

    @Override
    public void dataExchangeState(int pro) {
        // Maps exchange progress onto 50–100, e.g. 40 becomes 70.
        openLockCallBackMethod.openLockScheule(50+pro/2);
    }

    @Override
    public void scanState(int state) {
        switch (state){
            case AllConstants.scanState2:
                // retry once, then give up
                if (tagcount>0){
                    openLockFail();
                    return;
                }
                tagcount++;
                // Without a chosen device the scan restarts. Otherwise connectState(1) goes on to
                // reading only if 1 equals AllConstants.CONNECTSTATE, and fails otherwise.
                if (mac==null){
                    bleMethod.startScanning();
                }else
                    connectState(1);
                break;
        }
    }

    /**
     * Reports 100 before the failure state so the progress display always ends full.
     */
    private void openLockFail(){
        openLockCallBackMethod.openLockScheule(100);
        if (mac!=null){
            bleMethod.colse(mac);
            openLockCallBackMethod.openLockState(4);
        } else openLockCallBackMethod.openLockState(5);
    }

    /**
     * The hex token becomes bytes and is AES-encrypted with the stored key. The copy expects at
     * most 16 encrypted bytes after command byte 0x01, and a shorter result leaves the trailing
     * bytes zero.
     */
    private void openLock(){
        if (token!=null){
            byte[] mKey = AesEncryption.parseHexStringToBytes(token);
            mKey = AesEncryption.encrypt(mKey, key);
            // command byte 0x01 followed by the encrypted token
            byte[] sendData=new byte[17];
            sendData[0]=0x01;
            for (int i=0;i<mKey.length;i++) {
                sendData[i+1] = mKey[i];
            }
            bleMethod.writeDivce(mac, AllConstants.serviceUUID0, AllConstants.RED_UUID3, sendData);
        }else {
            openLockFail();
        }
    }

    private void openLockSuccess(){
        // The connection is closed first, then battery text is reported and the client's cache for
        // this address is refreshed before the final progress and state 0.
        bleMethod.colse(mac);
        openLockCallBackMethod.getElectricity(Electricity);
        bleMethod.getBluetoothClient().refreshCache(mac);
        openLockCallBackMethod.openLockScheule(100);
        openLockCallBackMethod.openLockState(0);
    }
}
