// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk); not the real library.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
