/*
 * Wraps a BluetoothClient to run a scan, connect, then read or write cycle with BLE devices,
 * passing results to the BleCallBack given to the constructor. startScanning reports scan phases
 * and a 0 to 100 progress held in scinningState, forwarding only devices whose name contains "Sk"
 * or "Slock". connectDivce, readDivce and writeDivce share connectState as a second progress
 * value: 10 while connecting, 50 once connected, plus 5 per successful read up to 90, and 100
 * after a write or any failure. Callers pass the same MAC and UUIDs to each call, and colse
 * disconnects and clears pending reads and writes.
 */
package com.example.yyj.drawerlyoutdome.model;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.example.yyj.drawerlyoutdome.ble.GuoSimApplication;
import com.example.yyj.drawerlyoutdome.presenter.BleCallBack;
import com.example.yyj.drawerlyoutdome.untils.AllConstants;
import com.example.yyj.drawerlyoutdome.untils.ClientManager;
import com.example.yyj.drawerlyoutdome.untils.ConversionCharacter;
import com.example.yyj.drawerlyoutdome.untils.JudgingBroadcastState;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleReadRssiResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.util.UUID;

import static com.inuker.bluetooth.library.Constants.REQUEST_READ;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.REQUEST_WRITE;

public class BleMethod {
    private BluetoothClient mClient;
    private String MAC;//扫描的地址
    private BleCallBack bleCallBack;
    private static final String TAG = "AddLock";
    private int scinningState;//搜索进度0-100
    private int connectState;//通讯状态
    public BleMethod(BleCallBack bleCallBack, Context mContext){
        // Once the application has run onCreate the shared client is used without a context;
        // otherwise the given context is handed to ClientManager.
        Application sim=  GuoSimApplication.getInstance();
        if(sim!=null){
            mClient = ClientManager.getClient();
        }else {
            mClient = ClientManager.getClient(mContext);
        }
        this.bleCallBack=bleCallBack;
        scinningState=0;//搜索状态0
        connectState=0;//通讯状态0
    }
    /**
     * 开始搜索
     */
    public void startScanning(){
        // A single low-energy scan of 6000 ms; when it ends, onSearchStopped sets progress to 100.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6000)
                .build();

        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                // 开始搜索
                bleCallBack.scanState(AllConstants.scanState1);
                // Progress starts at 10; each later found device adds 1 while the value is at most
                // 90, so after 81 devices it sits at 91 and stays there until the search stops.
                scinningState=10;
                bleCallBack.speedOfProgress(scinningState);
            }
            @Override
            public void onDeviceFounded(SearchResult device) {
                //device.scanRecord就是广播包的数据
                String name = device.getName().toString();
                if(scinningState<=90){

                    scinningState++;
                    bleCallBack.speedOfProgress(scinningState);
                }
                // "Slock" does not contain "Sk", so both checks are needed; other devices still
                // advance progress but are not reported.
                if (name.contains("Sk")||name.contains("Slock")){
                    String StateCode= JudgingBroadcastState.JudgmentState(name,device.scanRecord);
                    // Expects JudgmentState to return at least two comma-separated parts with an
                    // integer second part; otherwise the index or parseInt throws inside this
                    // callback.
                    int State=Integer.parseInt(StateCode.split(",")[1]);
                    Log.i("xml","返回状态"+State);

                    // The field is overwritten by each matching device, so it holds the last one
                    // found.
                    MAC=device.getAddress();
                    byte[] scanRecord=device.scanRecord;
                    bleCallBack.scanningState(State,MAC,name,scanRecord);}else{
                    Log.i("xml","不是我们的设备");
                }
            }
            @Override
            public void onSearchStopped() {
                Log.i(TAG, "onSearchStopped停止扫描:");

                scinningState=100;
                bleCallBack.speedOfProgress(scinningState);
                bleCallBack.scanState(AllConstants.scanState2);

            }
            @Override
            public void onSearchCanceled() {
                // Unlike a normal stop, a cancel leaves progress where it was.
                bleCallBack.scanState(AllConstants.scanState3);
                Log.i(TAG, "onSearchCanceled444:取消搜索");
            }
        });
    }

    /**
     * 连接
     */
    public void connectDivce(String MAC){
        Log.i(TAG, "onSearchStopped地址1："+MAC);
        // connectState is reset to 10 on every call, so a second connection restarts the progress
        // from here.
        connectState=10;
        bleCallBack.dataExchangeState(connectState);
        if(mClient!=null){
            // Ends any running scan before the connect request is issued.
            mClient.stopSearch();
        }

        // Each connect attempt may take up to 20 s and service discovery up to 10 s, with 3
        // retries for each.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(20000)   // 连接超时20s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(10000)  // 发现服务超时10s
                .build();

        mClient.connect(MAC, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                BluetoothLog.v(String.format("profile:\n%s", profile));
                // Success moves progress to 50, the value readDivce builds on; failure reports
                // CONNECTSTATEFAIL and jumps to 100.
                if (code == REQUEST_SUCCESS) {
                    connectState=50;
                    bleCallBack.dataExchangeState(connectState);
                    bleCallBack.connectState(AllConstants.CONNECTSTATE);
                }else{
                    bleCallBack.connectState(AllConstants.CONNECTSTATEFAIL);
                    connectState=100;
                    bleCallBack.dataExchangeState(connectState);
                }
            }
        });
    }

    /**
     * 连接后--的---读取数据
     * @param MAC   地址
     */

    public void readDivce(String MAC, UUID FG_UUID, final UUID ED_UUID){
        // The data is handed on as a hex string tagged with the characteristic UUID, so one
        // callback can tell several reads apart.
        mClient.read(MAC, FG_UUID, ED_UUID, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {

                if(code==REQUEST_SUCCESS){
                    // Starting from 50 after connecting, eight successful reads reach 90. Later
                    // successful reads no longer advance progress but still call readValue.
                    if(connectState<90){
                        connectState=connectState+5;
                        bleCallBack.dataExchangeState(connectState);
                    }
                    bleCallBack.readValue(ConversionCharacter.bytesToHexString(data),ED_UUID);
                }else{
                    // On failure readValue still runs but with null, so a readValue implementation
                    // must accept a null value.
                    bleCallBack.connectState(AllConstants.CONNECTSTATEFAIL);
                    connectState=100;
                    bleCallBack.dataExchangeState(connectState);
                    bleCallBack.readValue(null,ED_UUID);
                }
            }
        });
    }
    /**
     * 连接后--的去写数据
     */
    public void writeDivce(String MAC, UUID FG_UUID, final UUID WRITE_UUID,byte[] data){
        mClient.write(MAC, FG_UUID, WRITE_UUID, data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // Success or failure, a write ends the exchange at 100; only the 1 or -1 passed to
                // writeValue shows the outcome.
                if (code == REQUEST_SUCCESS) {
                    connectState=100;
                    bleCallBack.dataExchangeState(connectState);
                    bleCallBack.writeValue(1,WRITE_UUID);
                }else{
                    connectState=100;
                    bleCallBack.dataExchangeState(connectState);
                    bleCallBack.writeValue(-1,WRITE_UUID);
                }
            }
        });
    }
    /**
     * 打开广播监听
     */

    public void openNotify(String mac,UUID serviceUUID,UUID characterUUID){
        // Both the subscription result code and each notified value's length are only logged;
        // nothing is passed to bleCallBack.
        mClient.notify(mac, serviceUUID, characterUUID, new BleNotifyResponse() {
            @Override
            public void onResponse(int code) {
                Log.i(TAG, "onNotify: 打开广播code："+code);
            }

            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                Log.i(TAG, "onNotify: 打开广播uuid："+value.length);
            }
        });
    }

    public void colseNotity(String mac,UUID serviceUUID,UUID characterUUID){

        mClient.unnotify(mac, serviceUUID, characterUUID, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {

            }
        });

    }

    /**
     * 获信号
     */

    public void getRessi(String mac){

        mClient.readRssi(mac, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer data) {
                if (code == REQUEST_SUCCESS) {
                    mClient=ClientManager.getClient();
                }
            }
        });


    }
    public BluetoothClient getBluetoothClient(){
            if(mClient==null){
            }
        return  mClient;

    }

    /**
     * A null mac is ignored; otherwise the client's cached data for that address is refreshed.
     */
    public  void setRefreshCache(String mac){
        if(mac!=null){
            mClient.refreshCache(mac);
        }

    }

    public void colse(String mac){
        // A null mac does nothing. Otherwise the device is disconnected, then clearRequest is
        // called with REQUEST_READ and then REQUEST_WRITE for that address.
        if(mac!=null){
            mClient.disconnect(mac);
            mClient.clearRequest(mac, REQUEST_READ);
            mClient.clearRequest(mac, REQUEST_WRITE);
        }
    }

}
