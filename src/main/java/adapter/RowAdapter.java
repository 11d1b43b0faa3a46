/*
 * Base for the list adapters: it holds the list, inflates the one row layout when no recycled row
 * is offered, and passes each row with its item to the subclass's bind.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的共同部分：每项一行布局，项的id即位置
 */
abstract class RowAdapter<T> extends BaseAdapter {

    final List<T> list;
    private final LayoutInflater inflater;
    private final int layout;

    RowAdapter(Context context, List<T> list, int layout) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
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
        // Ids are just positions, so they shift when items are added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row reaches bind as it is, so bind must set every view it uses.
        if (view == null) {
            view = inflater.inflate(layout, viewGroup, false);
        }
        bind(view, list.get(i));
        return view;
    }

    abstract void bind(View view, T item);
}
