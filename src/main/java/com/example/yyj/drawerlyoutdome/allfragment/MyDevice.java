/*
 * Lists the user's devices in a RecyclerView, loading them through NetWorkAllDevice and rebuilding
 * DivceInformation rows when the AllDevice callback fires. A load starts in initView, again on
 * pull-to-refresh, and whenever the fragment is unhidden. Each result goes through addAdapter,
 * which builds rows off the UI thread and then fills one shared list that both the adapter and
 * onItemClick index. The list or three-column grid layout is stored as the "mydevice" preference,
 * restored when the adapter is first created and flipped by the switch image. Every finished load
 * and every item click is reported to the FramentCallBack.
 */
package com.example.yyj.drawerlyoutdome.allfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.R;
import com.example.yyj.drawerlyoutdome.adapters.MyDeviceAdapter;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.entity.MyDivceInfo;
import com.example.yyj.drawerlyoutdome.presenter.FramentCallBack;
import com.example.yyj.drawerlyoutdome.untils.MySharedPreferences;
import com.example.yyj.drawerlyoutdome.view.NetWorkAllDevice;
import com.example.yyj.drawerlyoutdome.view.viewinterface.NetworkAllDeviceCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备界面
 */
public class MyDevice extends Fragment implements NetworkAllDeviceCallBack, View.OnClickListener,MyDeviceAdapter.MyItemClickListener {
    private static final String TAG = "MyDevice";
    private View view;
    private Context context;
    private ImageView switch_img;
    private TextView title_Prompt;
    private SwipeRefreshLayout mSwipeRefreshLayout;//创建下拉刷新控件
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private MyDeviceAdapter adapter;
    /**
     * A single list instance, handed to the adapter once. Later loads replace its contents in
     * place, so adapter positions and onItemClick indices stay aligned.
     */
    private List<DivceInformation> divceInformations;
    private FramentCallBack framentCallBack;

    @SuppressLint("ValidFragment")
    public MyDevice(){}
    @SuppressLint("ValidFragment")
    public MyDevice(FramentCallBack framentCallBack){
        this.framentCallBack=framentCallBack;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout survives view recreation, but initView still reruns and starts a new
        // load each time.
        if (view==null){
            view=inflater.inflate(R.layout.mydevice,container,false);
        }
        initView();
        return view;
    }

    private void initView() {
        context = getContext();
        mRecyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);
        mSwipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        title_Prompt= (TextView) view.findViewById(R.id.title_Prompt);
        switch_img = (ImageView) view.findViewById(R.id.switch_img);
        title_Prompt.setText("列表模式");
        switch_img.setOnClickListener(this);

        // Initial load; the result arrives later through AllDevice on this fragment.
        NetWorkAllDevice.getIstance().getNetWorkAllDevice(context,0,null,null,this);

        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetWorkAllDevice.getIstance().getNetWorkAllDevice(context,0,null,null,MyDevice.this);
                // The spinner is cleared at the end of onPostExecute once a load result has been
                // shown.
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * NetworkAllDeviceCallBack接口的方法：获取处理好的我的设备界面数据
     * @param myDivceInfo
     */
    @Override
    public void AllDevice(MyDivceInfo myDivceInfo) {
        Log.i(TAG, "获得处理好数据的结果");
        addAdapter(myDivceInfo);



    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            Log.i(TAG, "onCreate: 所以设备界面隐藏"+hidden);
        }else{
            // Shown again after being hidden: reloads, passing 1 where initView and
            // pull-to-refresh pass 0.
            NetWorkAllDevice.getIstance().getNetWorkAllDevice(context,1,null,null,MyDevice.this);
        }

    }

    /**
     * 数据结果添加至Adapter
     * @param myDivceInfo
     */
    public void addAdapter(final MyDivceInfo myDivceInfo){
        new AsyncTask<MyDivceInfo, String, List<DivceInformation>>() {
            @Override
            protected List<DivceInformation> doInBackground(MyDivceInfo... params) {
                // The same list instance is reused across loads. A new result is built here in a
                // list of its own, and onPostExecute copies it into that instance on the UI thread,
                // where the adapter reads it.
                if (divceInformations==null){
                    divceInformations=new ArrayList<>();
                }
                // A null result still reaches onPostExecute. The field itself is returned
                // unchanged, so the current rows are redisplayed and the refresh spinner stops.
                if (myDivceInfo==null){
                    return divceInformations;
                }
                MyDivceInfo myDivceInfo = params[0];
                List<MyDivceInfo.Mappings> mappings = myDivceInfo.mappings;
                List<MyDivceInfo.Devices> devices = myDivceInfo.devices;
                List<DivceInformation> divceInformations = new ArrayList<>();
                if (devices!=null){
                    // Walks devices from last to first, so the rows come out reversed: devices [A,
                    // B, C] become rows [C, B, A].
                    for (int i = devices.size(); i>0; i--) {
                        MyDivceInfo.Devices device = devices.get(i-1);
                        DivceInformation divceInformation=new DivceInformation();
                        divceInformation.setElectricity(device.device_battery);
                        String device_id = device.device_id;
                        divceInformation.setDeviceid(device_id);
                        divceInformation.setMac(device.mac);
                        divceInformation.setKey(device.device_key);
                        divceInformation.setDevicetype(device.typecode);
                        divceInformation.setOnline(device.online);
                        // Checks every mapping without stopping, so if two mappings share a
                        // device_id the later one's name and times win. A device with no matching
                        // mapping gets no lock name.
                        for (MyDivceInfo.Mappings mapping:mappings){
                            if (mapping.device_id.equals(device_id)){
                                divceInformation.setLockname(mapping.device_name);
                                divceInformation.setStart_time(mapping.start_time);
                                divceInformation.setExpire_time(mapping.expire_time);
                            }
                        }
                        divceInformations.add(divceInformation);
                    }
                }
                return divceInformations;

            }

            @Override
            protected void onPostExecute(List<DivceInformation> DivceInfo) {
                super.onPostExecute(DivceInfo);
                // The reference test separates two cases. In the null-input case the field itself
                // was returned, and copying it into itself would clear it first. A fresh list
                // instead has its rows copied into the shared instance.
                if (DivceInfo!=divceInformations){
                    divceInformations.clear();
                    divceInformations.addAll(DivceInfo);
                    DivceInfo=divceInformations;
                }
                // First result only: creates the adapter over the shared list and picks the layout
                // manager from the stored mode; later results only notify the adapter.
                if (adapter==null){
                    adapter=new MyDeviceAdapter(getContext(),DivceInfo,MyDevice.this);
                    mRecyclerView.setAdapter(adapter);
                    String mydevice = MySharedPreferences.getValue(context, "variable", "mydevice");
                    // "true" selects the vertical list. Any other stored text selects the
                    // three-column grid and changes the title, which initView had set to list
                    // mode.
                    if (mydevice!=null){
                        if (Boolean.parseBoolean(mydevice)){
                            if (linearLayoutManager==null){
                                linearLayoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                            }
                            mRecyclerView.setLayoutManager(linearLayoutManager);
                        }else{
                            if (gridLayoutManager==null){
                                gridLayoutManager = new GridLayoutManager(context,3);
                            }
                            mRecyclerView.setLayoutManager(gridLayoutManager);
                            title_Prompt.setText("模块模式");
                        }
                    }else{
                        // No stored mode yet: defaults to list and stores "true". This also makes
                        // the switch image work, since onClick ignores taps while the preference
                        // is absent.
                        linearLayoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                        mRecyclerView.setLayoutManager(linearLayoutManager);
                        MySharedPreferences.keep(context,"variable","mydevice","true");
                    }
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());//设置删除编辑动画
                }else{
                    adapter.notifyDataSetChanged();
                }
                // Reports the full current list to the host after each load.
                framentCallBack.framentState("MyDevice",DivceInfo,"MyDeviceDivceInfo");
                adapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }.execute(myDivceInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //点击切换视图按钮
            case R.id.switch_img:
                // Flips between list and grid and saves the new mode; each layout manager is
                // created once and then reused.
                String mydevice = MySharedPreferences.getValue(context, "variable", "mydevice");
                if (mydevice!=null){
                    if (Boolean.parseBoolean(mydevice)){
                        if (gridLayoutManager==null){
                            gridLayoutManager = new GridLayoutManager(context,3);
                        }
                        mRecyclerView.setLayoutManager(gridLayoutManager);
                        title_Prompt.setText("模块模式");
                        MySharedPreferences.keep(context,"variable","mydevice","false");
                    }else{
                        if (linearLayoutManager==null){
                            linearLayoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                        }
                        mRecyclerView.setLayoutManager(linearLayoutManager);
                        title_Prompt.setText("列表模式");
                        MySharedPreferences.keep(context,"variable","mydevice","true");
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the same list the adapter displays, and the position is also sent as
        // the state string.
        framentCallBack.framentState("MyDevice",divceInformations.get(position),String.valueOf(position));
    }
}
