/*
 * Shows the send-lock screen as a single centred "发送门锁" heading built in code at 20sp.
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
 * 发送门锁界面
 */
public class SendLock extends Fragment {
    private FramentCallBack framentCallBack;

    /**
     * When the system recreates the fragment it goes through this constructor, leaving
     * framentCallBack null.
     */
    @SuppressLint("ValidFragment")
    public SendLock() {
    }

    /**
     * Arguments passed here are not kept across recreation; lint's warning about that is
     * suppressed.
     */
    @SuppressLint("ValidFragment")
    public SendLock(FramentCallBack framentCallBack) {
        this.framentCallBack = framentCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getContext());
        title.setText("发送门锁");
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        return title;
    }
}
