/*
 * Holds fixed server addresses as static string constants.
 */
package com.example.yyj.drawerlyoutdome.model.network;

/**
 * 网络地址
 */

public class AllUrl {

    /**第三方数据同步*/
    public static final String SYSNCUEL = "http://www.lockvendor.example/sync_device";

    /**
     * Private, so other classes can reach only the public constant above.
     */
    private static final String url = "http://www.lockvendor.example";

}
