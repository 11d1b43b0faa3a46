/*
 * Listener for OpenLockManage's found devices, battery text, progress and state codes.
 */
package com.example.yyj.drawerlyoutdome.view.viewinterface;

public interface OpenLockCallBackMethod {
    void getElectricity(String electricity);
    void getMac(String mac,String deviceid);

    void openLockScheule(int schedule);

    void openLockState(int tag);

}
