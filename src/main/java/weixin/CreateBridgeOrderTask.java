/*
 * Creates a WeChat payment order in two steps. The constructor packs ten order fields into list.
 * doInBackground posts them to GenerateOrder off the main thread. onPostExecute dismisses the
 * progress dialog, copies seven fields from the JSON reply into req and passes it to api.sendReq.
 * A null or unusable reply ends in a failure toast instead.
 */
package weixin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import network.GatewayInfo;
import network.UrlAddress;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器生成订单，用返回的预支付信息调起微信支付
 */
public class CreateBridgeOrderTask extends AsyncTask<Void, Void, String> {
	private Context context;
	/**
	 * These name/value pairs are built once in the constructor and posted in the order they were
	 * added.
	 */
	private List<NameValuePair> list = new ArrayList<NameValuePair>();
	private IWXAPI api;
	private PayReq req;
	private ProgressDialog pd;
	private Activity activity;

	public CreateBridgeOrderTask(Context context, String platform, String body, String detail, String attach,
			String total_fee, String spbill_create_ip, String username, String password, String device_id,
			String product_uuid, IWXAPI api, PayReq req, ProgressDialog pd, Activity activity) {
		this.context = context;
		this.api = api;
		this.req = req;
		this.pd = pd;
		this.activity = activity;
		list.add(new BasicNameValuePair("platform", platform));
		list.add(new BasicNameValuePair("body", body));
		list.add(new BasicNameValuePair("detail", detail));
		list.add(new BasicNameValuePair("attach", attach));
		list.add(new BasicNameValuePair("total_fee", total_fee));
		list.add(new BasicNameValuePair("spbill_create_ip", spbill_create_ip));
		list.add(new BasicNameValuePair("username", username));
		list.add(new BasicNameValuePair("password", password));
		list.add(new BasicNameValuePair("device_id", device_id));
		list.add(new BasicNameValuePair("product_uuid", product_uuid));
	}

	@Override
	protected void onPreExecute() {
		// A dialog passed in by the caller is kept as it is; either way pd is dismissed in
		// onPostExecute.
		if (pd == null)
			pd = ProgressDialog.show(activity, null, "正在生成订单...");
	}

	@Override
	protected String doInBackground(Void... params) {
		// This runs on a background thread, and its result goes to onPostExecute, which handles
		// null.
		return GatewayInfo.doPost(list, UrlAddress.GenerateOrder);
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
		Log.i("xml", "生成订单：" + result);
		// A null reply, or one missing any of the seven keys, reaches the failure toast. When
		// getString throws partway, the fields already copied stay set on req.
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.packageValue = json.getString("package");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.sign = json.getString("sign");
				api.sendReq(req);
				// Returning here skips the failure toast after the request has been handed to the
				// API.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(context, "生成订单失败", Toast.LENGTH_LONG).show();
	}
}
