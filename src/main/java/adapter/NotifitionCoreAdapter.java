package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import example.guomen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消息中心列表，time为毫秒
 */
public class NotifitionCoreAdapter extends BaseAdapter {

    List<Map<String, String>> list;
    LayoutInflater inflater;

    public NotifitionCoreAdapter(Context context, List<Map<String, String>> list) {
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
            view = inflater.inflate(R.layout.item_notification, viewGroup, false);
        }
        Map<String, String> map = list.get(i);
        String time = map.get("time");
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
        }
        ((TextView) view.findViewById(R.id.notice_time)).setText(time);
        ((TextView) view.findViewById(R.id.notice_title)).setText(map.get("title"));
        ((TextView) view.findViewById(R.id.notice_content)).setText(map.get("content"));
        return view;
    }
}
