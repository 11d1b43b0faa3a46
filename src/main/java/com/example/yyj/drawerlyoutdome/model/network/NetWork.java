/*
 * Singleton wrapper that builds Volley requests for strings, JSON objects and images and adds them
 * to the application-wide request queue from GuoSimApplication. Each method returns at once, and
 * the outcome arrives later through the single NetWorkDataCallBack method as an untyped Object. On
 * success that Object is a String, JSONObject or Bitmap, matching the method called. On any error
 * it is null, so callers must null-check and cast to the type they expect. Most methods attach the
 * same 10 s, one-retry policy; the JSON GET keeps Volley's default.
 */
package com.example.yyj.drawerlyoutdome.model.network;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.yyj.drawerlyoutdome.ble.GuoSimApplication;

import java.util.Map;

import org.json.JSONObject;

/**
 * 联网公共类
 */

public class NetWork {

    /**
     * Lazily created single instance; it is read outside the lock in getNetWork, so creation is
     * double-checked.
     */
    private static NetWork netWork;
    private static final String TAG = "NetWork";

    /**
     * Private so instances come only from getNetWork.
     */
    private NetWork() {
    }

    public static NetWork getNetWork() {

        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (netWork == null) {
            synchronized (NetWork.class) {
                if (netWork == null) {
                    netWork = new NetWork();
                }
            }
        }
        return netWork;
    }

    /**
     * 字符串请求方法
     * Post方法
     */
    public void getPostNetWorkString(String url, final Map<String, String> map, final NetWorkDataCallBack netWorkDataCallBack) {
        //自定义请求，重写getParams方法，传递参数
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Success passes the raw response body string.
                        netWorkDataCallBack.getNetWorkCallBackData(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors, including a timeout after the retry is spent, reach the caller as null;
                // the VolleyError itself is not passed on.
                netWorkDataCallBack.getNetWorkCallBackData(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return map;
            }
        };

        //设置重新请求策略和次数
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
        // The first attempt waits up to 10 000 ms; on timeout the retry's timeout grows by 10 000
        // × 1.0 to 20 000 ms, and a second failure goes to the error listener.
        stringRequest.setRetryPolicy(policy);
        // Only enqueued here; the request runs when the shared queue dispatches it.
        GuoSimApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * 字符串请求方法
     * Get方法
     */
    public void getGetNetWorkString(String url, final NetWorkDataCallBack netWorkDataCallBack) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        netWorkDataCallBack.getNetWorkCallBackData(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                netWorkDataCallBack.getNetWorkCallBackData(null);
            }
        });

        //设置重新请求策略和次数
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
        // Same timeout and retry behaviour as the form POST.
        stringRequest.setRetryPolicy(policy);
        GuoSimApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * 发送json请求数据
     * Post方法
     */
    public void getPostNetWorkJson(String url, Map<String, String> map, final NetWorkDataCallBack netWorkDataCallBack) {

        //将map转换为json格式
        JSONObject jsonObject = new JSONObject(map);
        // The map becomes the JSON request body with string values; a reply that does not parse as
        // a JSON object ends in the error listener and thus null.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                netWorkDataCallBack.getNetWorkCallBackData(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                netWorkDataCallBack.getNetWorkCallBackData(null);
                // Only this method logs the error, after the caller has already been given null.
                Log.i(TAG, "onErrorResponse: 返回的异常" + volleyError);
            }
        });

        //设置重新请求策略和次数
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        GuoSimApplication.getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * json请求数据
     * Get方法
     */
    public void getGettNetWorkJson(String url, final NetWorkDataCallBack netWorkDataCallBack) {
        // A null body makes this a plain GET that expects a JSON object back.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                netWorkDataCallBack.getNetWorkCallBackData(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                netWorkDataCallBack.getNetWorkCallBackData(null);
            }
        });
        // No retry policy is set, so Volley's default timeout and retry count apply rather than
        // the 10 s policy used elsewhere.
        GuoSimApplication.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 下载网络图片
     */
    public void getNetWorkBimap(String url, final NetWorkDataCallBack netWorkDataCallBack) {
        // Max width and height of 0 decode the image at full size; RGB_565 stores 2 bytes per
        // pixel and has no alpha.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                netWorkDataCallBack.getNetWorkCallBackData(bitmap);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                netWorkDataCallBack.getNetWorkCallBackData(null);
            }
        });
        //设置重新请求策略和次数
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
        imageRequest.setRetryPolicy(policy);
        GuoSimApplication.getRequestQueue().add(imageRequest);
    }
}
