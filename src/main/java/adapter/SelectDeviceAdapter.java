package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;
import java.util.Map;

/**
 * 选择设备列表
 */
public class SelectDeviceAdapter extends BaseAdapter {

    List<Map<String, String>> list;
    LayoutInflater inflater;

    public SelectDeviceAdapter(Context context, List<Map<String, String>> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_selectdevice, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.selectdevice_name)).setText(list.get(i).get("device_name"));
        return view;
    }
}
