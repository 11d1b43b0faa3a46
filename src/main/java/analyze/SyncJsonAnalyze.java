/*
 * Parses a sync response and writes its devices, mappings and users into the SharedPreferences
 * files "value", "time" and "user1", then notifies one static callback. Devices and mapping names
 * go to "value", which is cleared first. Validity periods and mapping types go to "time" and
 * nicknames go to "user1"; these two files are only added to here, never cleared. The "time" entry
 * keyed by device id is the one MyAdapter later reads and splits at the comma. Status and callback
 * are static, so every caller shares them and the last registered callback replaces any earlier
 * one.
 */
package analyze;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步并解析数据
 * 将钥匙等数据存入SharedPreferences
 */
public  class SyncJsonAnalyze {

    /**
     * Static, so when a response is missing or too short to parse, the status from an earlier call
     * is returned.
     */
    static int status;
    /**
     * Set through the instance method CallBack but stored statically; it runs after a parse
     * succeeds or throws, but not when the input is null or shorter than 30 characters.
     */
    static CallBackData backData;

    //解析同步时服务器返回的Json主函数
    public static int JsonAnalyze(String jsonStr, Context context) {


        SharedPreferences shpfileData = context.getSharedPreferences("value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editData = shpfileData.edit();

        // Any non-null response, even one too short to parse, wipes all earlier device data before
        // parsing begins.
        if (null != jsonStr) {
            editData.clear();
            editData.commit();
        }
        try {
            // Inputs under 30 characters skip parsing and return the previous status without
            // running the callback.
            if (jsonStr != null && jsonStr.length() >= 30) {
                JSONObject jsonObject = new JSONObject(jsonStr);

                status = jsonObject.getInt("status");


                //设备相关信息
                JSONArray devicesJSON = jsonObject.getJSONArray("devices");
                // An empty device list is announced by an "OpenLock" broadcast with extra value
                // 12, and parsing then continues.
                if (devicesJSON.length() == 0) {
                    Intent intent = null;
                    if (intent == null) {
                        intent = new Intent();
                        intent.setAction("OpenLock");
                    }
                    intent.putExtra("OpenLock", 12);
                    context.sendBroadcast(intent);
                }

                String device_id;
                String device_key;
                String device_battery;
                int typecode;
                for (int i = 0; i < devicesJSON.length(); i++) {
                    JSONObject device = devicesJSON.getJSONObject(i);

                    device_battery = device.getString("device_battery");

                    // A "/" battery reading is stored as "500".
                    if (device_battery.equals("/")) {
                        device_battery = "500";
                    }
                    device_key = device.getString("device_key");
                    device_id = device.getString("device_id");
                    //类型code
                    typecode = device.getInt("typecode");
                    // Each device gets three chained entries; for example, index 0, id D, key K,
                    // battery "/" and typecode 101 give "0" to "D", "D" to "K" and "K" to
                    // "500,101".
                    editData.putString(i + "", device_id);
                    editData.putString(device_id, device_key);
                    editData.putString(device_key, device_battery + "," + typecode);
                    editData.commit();
                }

                //所有关联相关信息
                JSONArray mappings = jsonObject.getJSONArray("mappings");

                List<Map<String, String>> listmappings = new ArrayList<Map<String, String>>();
                String device_name = null;
                String mappingEmail;
                String mappingType;
                String device_id1;
                // Each mapping name is stored under its device id followed by its index, so id D
                // at index 2 gives the key "D2".
                for (int j = 0; j < mappings.length(); j++) {
                    JSONObject data = mappings.getJSONObject(j);
                    device_id1 = data.getString("device_id");
                    device_name = data.getString("device_name");
                    mappingEmail = data.getString("email");
                    mappingType = data.getString("type");
                    Map<String, String> attrs = new HashMap<String, String>();
                    attrs.put("device_id", device_id1);
                    attrs.put("device_name", device_name);
                    attrs.put("email", mappingEmail);
                    attrs.put("type", mappingType);
                    listmappings.add(attrs);
                    editData.putString(device_id1 + j, device_name);
                    editData.commit();

                }
                // The whole list is stored as its toString text, not as JSON.
                editData.putString("list", listmappings + "");
                editData.commit();

                //有效期等
                JSONArray mappings1 = jsonObject.getJSONArray("mappings");
                SharedPreferences shpfile1 = context.getSharedPreferences("time", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shpfile1.edit();
                //用户信息
                SharedPreferences shpfile2 = context.getSharedPreferences("user1", Context.MODE_PRIVATE);
                // The signed-in user's email is read here to decide which mappings' times go under
                // the bare device id.
                String strname = shpfile2.getString("username", "");
                for (int i = 0; i < mappings1.length(); i++) {


                    JSONObject mappings1Json = mappings1.getJSONObject(i);
                    String type = mappings1Json.getString("type");
                    device_id1 = mappings1Json.getString("device_id");
                    String expire_time = mappings1Json.getString("expire_time");
                    String start_time = mappings1Json.getString("start_time");
                    mappings1Json.getString("id");
                    String email = mappings1Json.getString("email");
                    // The type is keyed by device id joined with email, so id D and email E give
                    // the key "DE".
                    edit.putString(device_id1 + email, type);

                    if (strname.equals(email)) {//存入当前用户信息

                        // Only the signed-in user's mappings store "expire,start" here; if several
                        // of them name one device, the last one wins.
                        edit.putString(device_id1, expire_time + "," + start_time);//以key存入相应时间

                    }


                    edit.commit();
                }


                //用户信息
                JSONArray users = jsonObject.getJSONArray("users");


                SharedPreferences shpfile = context.getSharedPreferences("user1", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit1 = shpfile.edit();
                // Nicknames are keyed by email in the same file that holds "username".
                for (int q = 0; q < users.length(); q++) {

                    JSONObject usersJsons = users.getJSONObject(q);
                    String Email = usersJsons.getString("email");
                    String nickname = usersJsons.getString("nickname");
                    edit1.putString(Email, nickname);
                    edit1.commit();
                }


            } else {
                return status;
            }

        } catch (JSONException j) {
            // After a parse error, entries already committed stay in place, the callback still
            // runs, and the sync reports failure (0).
            status = 0;
            j.printStackTrace();
            Log.i("xml","解析异常");

        }



     // Runs after a successful parse and also after a JSONException.
     if (backData!=null){
         backData.UpData();
     }

        return status;
    }

    public void CallBack(CallBackData backData) {
            SyncJsonAnalyze.backData=backData;
    }

    public interface CallBackData {
        void UpData();
    }

}
