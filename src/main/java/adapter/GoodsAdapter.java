/*
 * Binds one goods map per row: the name, the price after a "￥" sign, the validity period, and a
 * checkbox ticked only when sign is "2".
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;
import java.util.Map;

/**
 * 商品列表，sign为"2"表示选中
 */
public class GoodsAdapter extends RowAdapter<Map<String, String>> {

    public GoodsAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.item_goods);
    }

    @Override
    void bind(View view, Map<String, String> map) {
        // A period of "-1" shows as 永久; any other value, e.g. "30", shows as "30天".
        String period = map.get("period");
        ((TextView) view.findViewById(R.id.goods_name)).setText(map.get("name"));
        ((TextView) view.findViewById(R.id.goods_price)).setText("￥" + map.get("price"));
        ((TextView) view.findViewById(R.id.goods_period)).setText("-1".equals(period) ? "永久" : period + "天");
        ((CheckBox) view.findViewById(R.id.goods_sign)).setChecked("2".equals(map.get("sign")));
    }
}
