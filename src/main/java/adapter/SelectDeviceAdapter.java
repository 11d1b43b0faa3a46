/*
 * Lists devices by name: each row shows only the map's "device_name" value, and no other key is
 * read.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;
import java.util.Map;

/**
 * 选择设备列表
 */
public class SelectDeviceAdapter extends RowAdapter<Map<String, String>> {

    public SelectDeviceAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.item_selectdevice);
    }

    @Override
    void bind(View view, Map<String, String> map) {
        ((TextView) view.findViewById(R.id.selectdevice_name)).setText(map.get("device_name"));
    }
}
