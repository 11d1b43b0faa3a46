// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk); not the real library.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
