/*
 * Shows one temporary password per row, displayed exactly as given, with RowAdapter creating and
 * reusing the rows.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;

/**
 * 临时密码列表
 */
public class TemporaryAdapter extends RowAdapter<String> {

    public TemporaryAdapter(Context context, List<String> list) {
        super(context, list, R.layout.item_temporary);
    }

    @Override
    void bind(View view, String text) {
        ((TextView) view.findViewById(R.id.temporary_pwd)).setText(text);
    }
}
