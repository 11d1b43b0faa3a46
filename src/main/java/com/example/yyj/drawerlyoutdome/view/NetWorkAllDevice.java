/*
 * Loads the device list either from a POST request or from a SharedPreferences cache, parses it
 * with Gson into MyDivceInfo, rewrites the "dblock" table from its devices and hands the parsed
 * object to a listener. One shared instance comes from getIstance. The listener and context given
 * to a network call are kept in fields, so the later network callback and analysisData use
 * whatever the latest network call set. A successful response is cached before parsing, and a
 * failed one falls back to that cache.
 */
package com.example.yyj.drawerlyoutdome.view;

import android.content.Context;
import android.util.Log;

import com.example.yyj.drawerlyoutdome.entity.MyDivceInfo;
import com.example.yyj.drawerlyoutdome.model.network.NetWork;
import com.example.yyj.drawerlyoutdome.model.network.NetWorkDataCallBack;
import com.example.yyj.drawerlyoutdome.sqlite.DbMethod;
import com.example.yyj.drawerlyoutdome.untils.MySharedPreferences;
import com.example.yyj.drawerlyoutdome.untils.MyToast;
import com.example.yyj.drawerlyoutdome.view.viewinterface.NetworkAllDeviceCallBack;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetWorkAllDevice implements NetWorkDataCallBack {
    private final static String TAG = "NetWorkAllDevice";

    private static NetWorkAllDevice netWorkAllDevice;
    private static NetworkAllDeviceCallBack networkAllDeviceCallBack;
    private Context context;
    private NetWorkAllDevice(){
    }
    private MyDivceInfo myDivceInfo;
    /**
     * Double-checked locking on DbMethod.class, so the first caller creates the instance and every
     * later caller gets the same one.
     */
    public static NetWorkAllDevice getIstance(){
        if (netWorkAllDevice==null){
            synchronized (DbMethod.class){
                if (netWorkAllDevice==null)
                    netWorkAllDevice=new NetWorkAllDevice();
            }
        }
        return netWorkAllDevice;
    }//发送网络请求
    /**
     * A tag of 0 starts a request whose answer arrives later in getNetWorkCallBackData, because
     * this object is passed as the callback. Any other tag reads the cache and does not replace
     * the stored listener or context.
     */
    public void getNetWorkAllDevice(Context context,int tag,String username,String passwod, NetworkAllDeviceCallBack networkAllDeviceCallBack){
        if (tag==0){
            Log.i(TAG, "getNetWorkAllDevice: 执行网络请求");
            this.networkAllDeviceCallBack=networkAllDeviceCallBack;
            this.context=context;
            NetWork netWork=NetWork.getNetWork();
            Map<String,String> map=new HashMap<>();
            map.put("username", "YOUR_USERNAME");
            map.put("password", "YOUR_PASSWORD");
            netWork.getPostNetWorkJson("http://www.lock.example/sync_device",map,this);
        }else {
            Log.i(TAG, "getNetWorkAllDevice: 不执行网络请求,从缓存中获得");
            String s=MySharedPreferences.getValue(context,"DEVICE","AllDeviceKey");
            // With nothing cached, myDivceInfo keeps its previous value, which is null on first
            // use, and analysisData(null) only notifies without touching the database.
            if (s!=null)
                myDivceInfo=new Gson().fromJson(s, MyDivceInfo.class);
            analysisData(null);
        }

    }

    @Override
    public void getNetWorkCallBackData(Object object) {
        if (object!=null){
            // The whole "DEVICE" store is cleared before the new response text is saved, so only
            // the latest answer is kept.
            MySharedPreferences.clear(context,"DEVICE");
            MySharedPreferences.keep(context,"DEVICE","AllDeviceKey",object.toString());
            analysisData(object);
        }else {
            MyToast.showToast(context,"网络请异常");
            String s=MySharedPreferences.getValue(context,"DEVICE","AllDeviceKey");
            // On failure the cached text is reparsed; if none exists this becomes
            // analysisData(null), which re-sends the previous myDivceInfo.
            analysisData(s);
        }
    }

    /**
     * A non-null object is parsed through toString(). The table is emptied before the list is
     * added, so its rows match only the latest list. A null object skips parsing and storage and
     * just passes the current myDivceInfo, possibly null, to the listener.
     */
    public void analysisData(Object object){
        Gson gson=new Gson();
        if (object!=null){
            myDivceInfo=gson.fromJson(object.toString(), MyDivceInfo.class);
            DbMethod dbMethod=DbMethod.getIstance(context,"dblock",1);
            dbMethod.deleteAll("dblock");
            List<MyDivceInfo.Devices> deviceslist= myDivceInfo.devices;
            dbMethod.addListData(deviceslist);
        }

        if (networkAllDeviceCallBack!=null)
            networkAllDeviceCallBack.AllDevice(myDivceInfo);
    }


}
