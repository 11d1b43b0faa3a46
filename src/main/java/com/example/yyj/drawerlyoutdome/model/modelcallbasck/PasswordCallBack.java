/*
 * Callback contract through which the lock-password module reports results back to its caller:
 * connection status, password and temporary-password outcomes with a message, and a token tied to
 * a MAC address.
 */
package com.example.yyj.drawerlyoutdome.model.modelcallbasck;

/**
 * 通信开锁密码接口回调
 */

public interface PasswordCallBack {

    /**连接状态返回*/
    void callBackPasswordConnect(boolean connect, String message);

    /**修改密码成功*/
    void callBackSetUpWrite(String devicePassword,boolean writeTag,String message);

    /**生成临时密码*/
    void callBackGenerateTemporaryPassword(String temPassword,boolean tag,String message);

    /**删除临时密码*/
    void callBackDeleteTemporaryPassword(String id,boolean tag,String message);

    /**添加临时密码*/
    void callBackAddTemporaryPassword(String id,boolean tag,String message);

    /**
     * Unlike the neighbouring result callbacks, this one carries an int state rather than a
     * boolean success flag, alongside the id and password text.
     */
    void callBackTemporaryPassword(String id,String pseaaword,int state,String message);

    /**获取令牌*/
    void callBackToken(String mac,byte[] token);
}
