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
 * 临时密码列表
 */
public class TemporaryAdapter extends BaseAdapter {

    List<String> list;
    LayoutInflater inflater;

    public TemporaryAdapter(Context context, List<String> list) {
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
            view = inflater.inflate(R.layout.item_temporary, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.temporary_pwd)).setText(list.get(i));
        return view;
    }
}
