/*
 * Lists devices stored in the "value" preferences in a pull-to-refresh list and opens
 * DeviceDetails for a tapped row. Obtaindata builds the rows from preferences. onStart and every
 * pull call onReflash, which only sends an "OpenLock" broadcast carrying 4. SyncJsonAnalyze holds
 * this activity as its callback. Its UpData reruns Obtaindata and posts to mHandler, which
 * refreshes the adapter and ends the refresh animation on the main thread. showList, UpData and
 * the item listener all share the list field.
 */
package activitypackage;

import adapter.MyAdapter;

import analyze.SyncJsonAnalyze;
import analyze.SyncJsonAnalyze.CallBackData;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import example.guomen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pulltorefreshlistview.MyListView;
import pulltorefreshlistview.MyListView.IReflashListener;

@SuppressLint("HandlerLeak")
public class MyDevice extends Activity implements OnClickListener,
        IReflashListener, CallBackData {
    private ImageView Myequipment_return;
    private MyListView myListView;
    /**
     * Current rows with the highest index first. UpData replaces the whole list, so item clicks
     * read the result of the latest reload.
     */
    private List<Map<String, String>> list;
    private SyncJsonAnalyze syncJsonAnalyze;
    private MyAdapter myAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.mydevice);
        list = Obtaindata();
        init();
    }

    private void init() {
        syncJsonAnalyze = new SyncJsonAnalyze();
        syncJsonAnalyze.CallBack(this);
        Myequipment_return = (ImageView) findViewById(R.id.Myequipment_return);
        myListView = (MyListView) findViewById(R.id.MyListView);
        showList(list);
        myListView.setInterface(this);
        Myequipment_return.setOnClickListener(this);
        ListViewOnListen();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Myequipment_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Rows come from chained lookups. Keys "0", "1", ... give a device_id, the device_id gives a
     * key, and that key gives "battery,typecode". Scanning stops at the first missing index, whose
     * placeholder row is dropped, and the rest is reversed. For example, entries at "0" and "1"
     * produce rows for 1 then 0.
     */
    public List<Map<String, String>> Obtaindata() {
        String device_id = "";
                Log.i("xml", "diaoyong ");
        SharedPreferences sharedPreferences = getSharedPreferences("value",
                MODE_PRIVATE);
        int v = 0;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // " " is the default for a missing key, so the loop ends at the first gap in the numbered
        // keys; indexes after a gap are never read.
        while (!device_id.equals(" ")) {
            String device_name = null;
            Map<String, String> map = new HashMap<String, String>();
            device_id = sharedPreferences.getString("" + v, " ");
            String device_key = sharedPreferences.getString(device_id, " ");
            String device_battery = sharedPreferences.getString(device_key, " ");
            // Only a value that splits into exactly two parts fills battery and typecode;
            // otherwise the row holds just the id and name.
            String[] split = device_battery.split(",");
            if (!device_id.equals(" ") && !device_id.equals("")) {
                int i = 0;
                // look for the first stored name of this device
                while (true) {
                    device_name = sharedPreferences.getString(device_id + i, " ");
                    // The name scan stops at a stored name or once the suffix passes 5000.
                    if (device_name != " " || !device_name.equals(" ") || i > 5000) {
                        break;
                    }
                    i++;
                }
            }
            map.put("device_id", device_id);
            map.put("device_name", device_name);
            if (split.length == 2) {
                map.put("device_battery", split[0]);
                map.put("typecode", split[1]);
            }
            list.add(map);
            v++;
        }
        // The loop always adds the row for the missing index that ended it, so that last row is
        // removed before reversing.
        list.remove(list.size() - 1);
        List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
        // Copying from the end backwards puts the highest-numbered device first.
        for (int p = list.size(); p > 0; p--) {
            list2.add(list.get(p - 1));
        }
        return list2;
    }

    private void showList(List<Map<String, String>> list) {
        // The first call creates the adapter; later calls hand the new list to onDateChange and
        // keep the same adapter.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(this, list);
            myListView.setAdapter(myAdapter);
            myListView.setInterface(this);
        } else {
            myAdapter.onDateChange(list);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A refresh is requested each time the screen becomes visible.
        onReflash();
    }

    @Override
    public void onReflash() {
        setReflashData();
    }

    protected void setReflashData() {
        Intent intent = new Intent();
        // Nothing is reloaded here; the broadcast is only a request, and new rows arrive later
        // through UpData.
        intent.setAction("OpenLock");
        intent.putExtra("OpenLock", 4);
        sendBroadcast(intent);

    }

    @Override
    public void UpData() {

        list = Obtaindata();
        // Obtaindata runs on whatever thread calls UpData; only the view updates are posted to the
        // main thread.
        mHandler.sendEmptyMessage(0);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Log.i("xml", "handler接受到关闭通知");
                showList(list);
                // This ends the pull-to-refresh state after the new rows are shown.
                myListView.reflashComplete();
            }

        }


    };

    public void ListViewOnListen() {
        myListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MyDevice.this,
                        DeviceDetails.class);
                // The row id indexes into list. That row's device_id and name go to DeviceDetails
                // with the "time" preference for the id, which defaults to "0".
                String device_id = list.get((int) id).get("device_id");
                intent.putExtra("device_id", device_id);
                intent.putExtra("device_name",
                        list.get((int) id).get("device_name"));
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "time", MODE_PRIVATE);
                String string = sharedPreferences.getString(device_id, "0");
                intent.putExtra("time", string);
                startActivity(intent);
            }
        });
    }
}
