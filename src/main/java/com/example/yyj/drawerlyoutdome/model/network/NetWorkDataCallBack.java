package com.example.yyj.drawerlyoutdome.model.network;

/**
 * 联网接口
 */

public interface NetWorkDataCallBack {
    /**
     * 网络数据返回接口
     *
     * @param object 返回的数据(String,JSONObject,img)
     */
    void getNetWorkCallBackData(Object object);
}
