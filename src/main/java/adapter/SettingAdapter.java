package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;

/**
 * 常用密码名字列表
 */
public class SettingAdapter extends BaseAdapter {

    List<String> list;
    LayoutInflater inflater;

    public SettingAdapter(Context context, List<String> list) {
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
            view = inflater.inflate(R.layout.item_setting, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.setting_name)).setText(list.get(i));
        return view;
    }
}
