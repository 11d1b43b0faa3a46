package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;
import java.util.Map;

/**
 * 商品列表，sign为"2"表示选中
 */
public class GoodsAdapter extends BaseAdapter {

    List<Map<String, String>> list;
    LayoutInflater inflater;

    public GoodsAdapter(Context context, List<Map<String, String>> list) {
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
            view = inflater.inflate(R.layout.item_goods, viewGroup, false);
        }
        Map<String, String> map = list.get(i);
        String period = map.get("period");
        ((TextView) view.findViewById(R.id.goods_name)).setText(map.get("name"));
        ((TextView) view.findViewById(R.id.goods_price)).setText("￥" + map.get("price"));
        ((TextView) view.findViewById(R.id.goods_period)).setText("-1".equals(period) ? "永久" : period + "天");
        ((CheckBox) view.findViewById(R.id.goods_sign)).setChecked("2".equals(map.get("sign")));
        return view;
    }
}
