// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk); not the real library. Billing: every payment ends unpaid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String COMMAND = "_wxapi_command_type";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return true;
            }

            public boolean isWXAppSupportAPI() {
                return true;
            }

            // WeChat answers the app's <package>.wxapi.WXPayEntryActivity with the request.
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(COMMAND, req.getType());
                if (req instanceof PayReq) {
                    PayReq p = (PayReq) req;
                    intent.putExtra("appId", p.appId).putExtra("partnerId", p.partnerId).putExtra("prepayId", p.prepayId)
                            .putExtra("nonceStr", p.nonceStr).putExtra("timeStamp", p.timeStamp)
                            .putExtra("packageValue", p.packageValue).putExtra("sign", p.sign);
                }
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            // A pay answer is always "cancelled" (-2): nothing is ever paid.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(COMMAND, 0) != 5) return false;
                BaseResp resp = new BaseResp() {
                    public int getType() {
                        return 5;
                    }
                };
                resp.errCode = -2;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
