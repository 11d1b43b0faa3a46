/*
 * Lists devices for the side-panel choice, one row per DivceInformation showing its lock name in
 * list order, and reuses a row when the spinner offers one.
 */
package com.example.yyj.drawerlyoutdome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.entity.DivceInformation;

import java.util.List;

/**
 * 右侧栏设备选择，每行显示一个设备的锁名，顺序与list一致
 */
public class SpinnerAdapter extends BaseAdapter {
    private List<DivceInformation> list;
    private LayoutInflater layoutInflater;

    public SpinnerAdapter(Context context, List<DivceInformation> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's simple_spinner_dropdown_item has a TextView as its root, which is why
            // the row is cast straight to TextView below.
            convertView = layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getLockname());
        return convertView;
    }
}
