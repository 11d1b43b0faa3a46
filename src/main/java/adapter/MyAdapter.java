/*
 * Binds a list of device maps to rows of a list view, one row per map, showing the device name, a
 * lock type label and icon, a validity text and a battery label. The validity text is read from
 * the "time" preferences by device id. Rows are recycled through a ViewHolder kept in the view
 * tag, so each bind sets every widget again. onDateChange swaps in a new list and asks the view to
 * redraw, and getCount and getItem read whatever list is current.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {

    /**
     * Each map is expected to hold "device_name", "typecode", "device_id" and "device_battery",
     * and getView reads all four.
     */
    List<Map<String, String>> list;
    LayoutInflater inflater = null;
    Context context;

    public MyAdapter(Context context, List<Map<String, String>> list) {

        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps a reference to the passed list, so later changes to that list show up on the next
     * redraw.
     */
    public void onDateChange(List<Map<String, String>> list) {
        this.list = list;
        notifyDataSetChanged();//通知适配器刷新
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Map<String, String> map = list.get(i);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_layout, null);
            holder.name_tv = (TextView) view.findViewById(R.id.item3_apkname);
            holder.lockt_ype = (TextView) view.findViewById(R.id.lockt_ype);
            holder.lockt_time = (TextView) view.findViewById(R.id.lockt_time);
            holder.lock_Img = (ImageView) view.findViewById(R.id.lock_img);
            holder.lockt_Electricity = (TextView) view.findViewById(R.id.lockt_Electricity);
            // Read once at inflate time, in pixels, so that a recycled row shrunk to size 8 below
            // can be given back its layout size.
            holder.time_size = holder.lockt_time.getTextSize();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name_tv.setText(map.get("device_name").toString());
        String typecode = map.get("typecode").toString();
        int lockType;
        if (typecode != null)
            lockType = Integer.parseInt(typecode);//锁的类型
        else
            lockType = 101;

        // Reset on every bind because a recycled row may have been hidden by an earlier type 201
        // or zero-battery bind.
        holder.lockt_Electricity.setVisibility(View.VISIBLE);
        // Codes 101 and 111 share one label, as do 113 and 403; 201 gets its own icon and hides
        // the battery text; any unlisted code gets the fallback label.
        switch (lockType) {
            case 101:
                holder.lockt_ype.setText("智能锁");
                holder.lock_Img.setImageResource(R.drawable.lock);
                break;
            case 111:
                holder.lockt_ype.setText("智能锁");
                holder.lock_Img.setImageResource(R.drawable.lock);
                break;
            case 201:
                holder.lockt_ype.setText("门禁锁");
                holder.lock_Img.setImageResource(R.drawable.lockmenjin);
                holder.lockt_Electricity.setVisibility(View.GONE);
                break;
            case 113:
                holder.lockt_ype.setText("联网锁");
                holder.lock_Img.setImageResource(R.drawable.lock);
                break;
            case 403:
                holder.lockt_ype.setText("联网锁");
                holder.lock_Img.setImageResource(R.drawable.lock);
                break;
            case 401:
                holder.lockt_ype.setText("室内锁");
                holder.lock_Img.setImageResource(R.drawable.lock);
                break;
            default:
                holder.lockt_ype.setText("单机锁");
                holder.lock_Img.setImageResource(R.drawable.lock);
                break;

        }


        // SyncJsonAnalyze writes "expire,start" under the device id in this file for the signed-in
        // user; a device with no entry reads as "0".
        SharedPreferences shpfile1 = context.getSharedPreferences("time", Context.MODE_PRIVATE);
        String device_id = map.get("device_id").toString();
        String shptime = shpfile1.getString(device_id, "0");


        // The fixed far-future expiry string marks an unlimited entry and restores the original
        // size; otherwise the text before the first comma is shown, so "A,B" shows "A" and "0"
        // shows "0".
        if (shptime.contains("9999-01-01 00:00:00,")) {
            holder.lockt_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.time_size);
            holder.lockt_time.setText("有效期:长期");
        } else if (shptime != null) {
            // With no unit given, this size is in scaled pixels, unlike the pixel value restored
            // above.
            holder.lockt_time.setTextSize(8);
            holder.lockt_time.setText("有效期至:" + shptime.split(",")[0]);

        } else {
            holder.lockt_time.setVisibility(View.GONE);
        }
        String battery = map.get("device_battery").toString();//电池电量
        int batteryLevel;
        // An empty battery string counts as 0, which hides the battery text.
        if (battery.equals(""))
            batteryLevel = 0;
        else
            batteryLevel = Integer.parseInt(battery);

        // There are three bands: 485 and above, 380 to 484, and below 380; for example, 400 gives
        // the middle label.
        if (batteryLevel == 0) {
            holder.lockt_Electricity.setVisibility(View.GONE);
        } else if (batteryLevel >= 485) {
            holder.lockt_Electricity.setText("电量：充足");
        } else if (batteryLevel >= 380) {
            holder.lockt_Electricity.setText("电量：中等");
        } else if (batteryLevel < 380) {
            holder.lockt_Electricity.setText("电量：低电");
        }

        return view;
    }

    class ViewHolder {

        TextView name_tv;
        TextView lockt_ype;
        TextView lockt_time;
        TextView lockt_Electricity;
        ImageView lock_Img;
        float time_size;

    }


}
