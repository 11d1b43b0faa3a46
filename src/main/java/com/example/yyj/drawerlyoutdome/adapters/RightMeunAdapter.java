/*
 * Shows a list of strings as menu rows, where the special entry "add" shows an add icon instead of
 * text. Each bind writes the row's position into a hidden tag view, and a click reads it back and
 * passes it, with the row's text view, to the optional callback.
 */
package com.example.yyj.drawerlyoutdome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.R;

import java.util.List;

public class RightMeunAdapter extends RecyclerView.Adapter<RightMeunAdapter.MyViewHolder> {
    private Context context;
    /**
     * Holds only the most recently inflated row view.
     */
    private View view;
    private List<String> list;
    private LayoutInflater layoutInflater;
    private RightMeunAdaterCallBack rightMeunAdaterCallBack;

    public RightMeunAdapter(Context context, List<String> list, RightMeunAdaterCallBack rightMeunAdaterCallBack) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.rightMeunAdaterCallBack = rightMeunAdaterCallBack;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = layoutInflater.inflate(R.layout.rightmeunitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String count = list.get(position);
        // Any string other than "add" is shown as text. "add" hides the text and shows the add
        // icon, but its text is still set, so the callback sees "add".
        if (!count.equals("add")) {
            holder.textcount.setText(count);
            holder.textcount.setVisibility(View.VISIBLE);
            holder.addpassword.setVisibility(View.GONE);
        } else {
            holder.textcount.setText(count);
            holder.textcount.setVisibility(View.GONE);
            holder.addpassword.setVisibility(View.VISIBLE);
        }
        // The position is kept as text so the click listener below can parse it back.
        holder.tag.setText(String.valueOf(position));
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textcount, tag;
        ImageView addpassword;

        public MyViewHolder(View itemView) {
            super(itemView);
            textcount = itemView.findViewById(R.id.textcount);
            tag = itemView.findViewById(R.id.tag);
            addpassword = itemView.findViewById(R.id.addpassword);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null callback, row clicks do nothing.
                    if (rightMeunAdaterCallBack != null) {
                        rightMeunAdaterCallBack.RightMeunAdaterCallBackData(textcount, Integer.parseInt(tag.getText().toString()));
                    }
                }
            });
        }
    }

    public interface RightMeunAdaterCallBack {
        /**
         * Receives the row's count text view and its position.
         */
        void RightMeunAdaterCallBackData(TextView textView, int pos);
    }
}
