package com.example.yyj.drawerlyoutdome.presenter;

/**
 * 接受回调函数
 */

public interface FramentCallBack {
    /**
     * 获取状态
     *
     * @param state   是获取的状态
     * @param message 返回的信息
     * @param object  返回数据数组
     */
    void framentState(String state, Object message, String... object);
}
