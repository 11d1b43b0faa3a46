/*
 * Fills each notification row with its title, content and time, turning a millisecond time into
 * "yyyy-MM-dd HH:mm" in the device's default time zone.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import example.guomen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消息中心列表，time为毫秒
 */
public class NotifitionCoreAdapter extends RowAdapter<Map<String, String>> {

    public NotifitionCoreAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.item_notification);
    }

    @Override
    void bind(View view, Map<String, String> map) {
        String time = map.get("time");
        // A time that is missing or not a whole number makes parseLong throw
        // NumberFormatException, so the raw text is shown instead.
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
        }
        ((TextView) view.findViewById(R.id.notice_time)).setText(time);
        ((TextView) view.findViewById(R.id.notice_title)).setText(map.get("title"));
        ((TextView) view.findViewById(R.id.notice_content)).setText(map.get("content"));
    }
}
