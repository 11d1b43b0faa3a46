/*
 * Binds a list of device records to RecyclerView rows. Each row shows the lock name, a type label
 * taken from the device type code, the validity period, a type icon and a battery icon chosen from
 * the electricity value. Drawables are loaded on first use and kept in adapter fields, so the rows
 * share the same instances. The row's position is written into a hidden text field of
 * MyViewHolder, which reads it back on click and passes it, with the view, to the
 * MyItemClickListener given at construction.
 */
package com.example.yyj.drawerlyoutdome.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.yyj.drawerlyoutdome.R;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;

import java.util.List;

public class MyDeviceAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private LayoutInflater layoutInflater;
    private List<DivceInformation> list;
    private Context context;
    private MyItemClickListener myItemClickListener;
    /**
     * Icons are loaded lazily and held for the adapter's life, and the same instance is set on any
     * number of rows at once.
     */
    private Drawable drawablelock, battery1, battery2, battery3, battery4, battery5, battery6, drawableMenJin;

    public MyDeviceAdapter(Context context, List<DivceInformation> list, MyItemClickListener myItemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.myItemClickListener = myItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.mydeviceitem1, parent, false);
        return new MyViewHolder(view, myItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position is stored as text so MyViewHolder.onClick can parse it back, so this value
        // must stay a plain integer.
        holder.itemtag.setText(position + "");
        DivceInformation information = list.get(position);
        if (information != null) {
            String name = information.getLockname();
            // Names of zero or one character are padded with four spaces on each side, so "A"
            // becomes "    A    "; a null name is left as it is.
            if (name != null && name.length() < 2) {
                name = "    " + name + "    ";
            }
            holder.lockname.setText(name);
            String type = information.getDevicetype();
            // Maps the type code to a label: 0101 and 0111 are smart locks, 0113 and 0403 are
            // networked locks, 0201 is access control, 0401 is an indoor lock, and any other code
            // is a standalone lock.
            switch (type) {
                case "0101":
                    holder.locktype.setText("智能锁");
                    //智能锁
                    break;
                case "0111":
                    holder.locktype.setText("智能锁");
                    break;
                case "0113":
                    holder.locktype.setText("联网锁");
                    //联网锁
                    break;
                case "0201":
                    holder.locktype.setText("门禁");
                    //门禁
                    break;
                case "0401":
                    holder.locktype.setText("室内锁");
                    //室内锁
                    break;
                case "0403":
                    holder.locktype.setText("联网锁");
                    //联网锁
                    break;
                default:
                    holder.locktype.setText("单机锁");
                    //单机锁
            }
            String time = information.getExpire_time();
            // An expiry string contained in the fixed far-future timestamp shows 永久 (permanent);
            // otherwise the start and end times are shown on separate lines.
            if ("9999-01-01 00:00:00".contains(time)) {
                holder.locktime.setText("永久");
            } else {
                holder.locktime.setText(information.start_time + "\n               到\n" + time);
            }
            // Access-control devices (0201) get their own icon, and every other type shares the
            // lock icon.
            if (type.equals("0201")) {
                if (drawableMenJin == null) {
                    drawableMenJin = context.getResources().getDrawable(R.drawable.lockmenjin);
                }
                holder.locktypeimg.setImageDrawable(drawableMenJin);
                if (battery1 == null) {
                    battery1 = context.getResources().getDrawable(R.drawable.battery1);
                }
                battery1 = context.getResources().getDrawable(R.drawable.battery1);
            } else {
                if (drawablelock == null) {
                    drawablelock = context.getResources().getDrawable(R.drawable.lock);
                }
                holder.locktypeimg.setImageDrawable(drawablelock);
            }
            String eletric = information.getElectricity();
            // With no electricity value, or for an access-control device, the row always shows the
            // battery1 icon.
            if (eletric == null || type.equals("0201")) {
                if (battery1 == null) {
                    battery1 = context.getResources().getDrawable(R.drawable.battery1);
                }
                holder.lockbattery.setImageDrawable(battery1);
            } else {
                // Electricity must be a decimal integer string, since parseInt throws otherwise.
                // The thresholds pick the icon: above 500 is battery1, 441–500 is battery2,
                // 381–440 is battery3, 341–380 is battery4, 301–340 is battery5, and 300 or less
                // is battery6. For example, 420 falls in the third band and shows battery3.
                int elect = Integer.parseInt(eletric);
                if (elect > 500) {
                    if (battery1 == null) {
                        battery1 = context.getResources().getDrawable(R.drawable.battery1);
                    }
                    holder.lockbattery.setImageDrawable(battery1);
                } else if (elect <= 500 && elect > 440) {
                    if (battery2 == null) {
                        battery2 = context.getResources().getDrawable(R.drawable.battery2);
                    }
                    holder.lockbattery.setImageDrawable(battery2);
                } else if (elect <= 440 && elect > 380) {
                    if (battery3 == null) {
                        battery3 = context.getResources().getDrawable(R.drawable.battery3);
                    }
                    holder.lockbattery.setImageDrawable(battery3);
                } else if (elect <= 380 && elect > 340) {
                    if (battery4 == null) {
                        battery4 = context.getResources().getDrawable(R.drawable.battery4);
                    }
                    holder.lockbattery.setImageDrawable(battery4);
                } else if (elect <= 340 && elect > 300) {
                    if (battery5 == null) {
                        battery5 = context.getResources().getDrawable(R.drawable.battery5);
                    }
                    holder.lockbattery.setImageDrawable(battery5);
                } else if (elect <= 300) {
                    if (battery6 == null) {
                        battery6 = context.getResources().getDrawable(R.drawable.battery6);
                    }
                    holder.lockbattery.setImageDrawable(battery6);
                }
            }
        }
    }

    /**
     * Receives the clicked row view and its adapter position, as read back from the row's itemtag.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int pos);
    }
}
