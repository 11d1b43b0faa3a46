/*
 * Holds the views of one device row and forwards row clicks: onClick parses the position that
 * MyDeviceAdapter wrote into itemtag and passes it, with the clicked view, to the listener given
 * at construction.
 */
package com.example.yyj.drawerlyoutdome.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.R;

//创建ViewHolder
class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView lockname, itemtag, locktype, locktime;
    ImageView lockbattery, locktypeimg;
    MyDeviceAdapter.MyItemClickListener myItemClickListener;

    public MyViewHolder(View itemView, MyDeviceAdapter.MyItemClickListener myItemClickListener) {
        super(itemView);
        lockname = itemView.findViewById(R.id.lockname);
        itemtag = itemView.findViewById(R.id.itemtag);
        locktype = itemView.findViewById(R.id.locktype);
        locktime = itemView.findViewById(R.id.locktime);
        locktypeimg = itemView.findViewById(R.id.locktypeimg);
        lockbattery = itemView.findViewById(R.id.lockbattery);
        this.myItemClickListener = myItemClickListener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so the adapter must be built with one, and
        // the tag text must parse as an integer.
        myItemClickListener.onItemClick(v, Integer.parseInt(itemtag.getText().toString()));
    }
}
