/*
 * Shows each common question as one row with the map's "title" and "detail" values; RowAdapter
 * inflates and reuses the rows.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;
import java.util.Map;

/**
 * 常见问题列表
 */
public class QuestionAdapter extends RowAdapter<Map<String, String>> {

    public QuestionAdapter(Context context, List<Map<String, String>> list) {
        super(context, list, R.layout.item_question);
    }

    /**
     * Both texts are set on each bind, so a recycled row keeps nothing from its previous item.
     */
    @Override
    void bind(View view, Map<String, String> map) {
        ((TextView) view.findViewById(R.id.question_title)).setText(map.get("title"));
        ((TextView) view.findViewById(R.id.question_detail)).setText(map.get("detail"));
    }
}
