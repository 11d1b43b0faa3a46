/*
 * Shows a notification-center screen that is just a centred 20sp heading built in code, with no
 * layout file.
 */
package com.example.yyj.drawerlyoutdome.allfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.yyj.drawerlyoutdome.presenter.FramentCallBack;

/**
 * 通知中心界面
 */
public class NotificationCenter extends Fragment {
    private FramentCallBack framentCallBack;

    /**
     * The system recreates fragments through this no-argument constructor, so after recreation
     * framentCallBack is null.
     */
    @SuppressLint("ValidFragment")
    public NotificationCenter() {
    }

    /**
     * The lint suppression covers a constructor with arguments, which a recreated fragment never
     * receives.
     */
    @SuppressLint("ValidFragment")
    public NotificationCenter(FramentCallBack framentCallBack) {
        this.framentCallBack = framentCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getContext());
        title.setText("通知中心");
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        return title;
    }
}
