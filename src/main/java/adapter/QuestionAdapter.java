package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import example.guomen.R;

import java.util.List;
import java.util.Map;

/**
 * 常见问题列表
 */
public class QuestionAdapter extends BaseAdapter {

    List<Map<String, String>> list;
    LayoutInflater inflater;

    public QuestionAdapter(Context context, List<Map<String, String>> list) {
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
            view = inflater.inflate(R.layout.item_question, viewGroup, false);
        }
        Map<String, String> map = list.get(i);
        ((TextView) view.findViewById(R.id.question_title)).setText(map.get("title"));
        ((TextView) view.findViewById(R.id.question_detail)).setText(map.get("detail"));
        return view;
    }
}
