/*
 * Shows one common-password name per row, using each string as the row's text; RowAdapter creates
 * and reuses the rows.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;

/**
 * 常用密码名字列表
 */
public class SettingAdapter extends RowAdapter<String> {

    public SettingAdapter(Context context, List<String> list) {
        super(context, list, R.layout.item_setting);
    }

    @Override
    void bind(View view, String text) {
        ((TextView) view.findViewById(R.id.setting_name)).setText(text);
    }
}
