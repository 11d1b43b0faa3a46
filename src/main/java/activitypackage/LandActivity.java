/*
 * Login screen. If the "user1" preferences already hold both a username and a password, it goes
 * straight to MainActivity; otherwise it wires up the login form. Pressing login clears the
 * "land1" preferences and shows a non-cancelable dialog. NetWorkLand then checks lengths and
 * connectivity and posts the credentials plus device info from a background thread. On success the
 * credentials, nickname and login time are saved to "user1" and MainActivity opens; failures go to
 * mhHandler, which shows the toast on the main thread. The shared dialog field is dismissed in the
 * success, rejection, no-response, no-network and bad-input branches.
 */
package activitypackage;

import analyze.JsonAnalyze;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import entity.LandState;

import example.guomen.MainActivity;
import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

import network.LandNetWorkPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import until.JudGmentNetwork;
import until.PhoneSIMUUID;
import until.SlewTime;

/**
 * The lint warning is silenced because mhHandler is an anonymous inner Handler tied to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class LandActivity extends Activity implements OnClickListener {
    private EditText user, pwd;
    private Button land;
    private TextView forget_pwd, register, management_password;
    private Dialog dialog;
    /**
     * Holds the "user1" preferences. It is assigned in onCreate before JudgeUsernaemPwd reads it,
     * and written after a successful login.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.land_activity);
        sharedPreferences = getSharedPreferences("user1", MODE_PRIVATE);
        // This runs before init. finish() does not stop execution, so when a saved login exists
        // init still runs while the screen is already closing.
        JudgeUsernaemPwd();
        init();
    }

    private void init() {
        user = (EditText) findViewById(R.id.user);
        pwd = (EditText) findViewById(R.id.pwd);
        land = (Button) findViewById(R.id.land);
        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        register = (TextView) findViewById(R.id.register);
        management_password = (TextView) findViewById(R.id.management_password);
        land.setOnClickListener(this);
        forget_pwd.setOnClickListener(this);
        register.setOnClickListener(this);
        // management_password gets the listener, but onClick has no case for its id, so taps on it
        // fall to default.
        management_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Register and forgot-password both open Register; only the "title" extra tells that
            // screen which mode to show.
            case R.id.register:
                //注册
                intent = new Intent(this, Register.class);
                intent.putExtra("title", "注册");
                startActivity(intent);
                break;
            case R.id.land:
                //登陆
                UserLand();
                break;
            case R.id.forget_pwd:
                //忘记密码
                intent = new Intent(this, Register.class);
                intent.putExtra("title", "找回密码");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void UserLand() {
        // Every key in "land1" is wiped before each attempt. commit writes synchronously on the UI
        // thread.
        SharedPreferences Preferencesland = getSharedPreferences("land1", MODE_PRIVATE);
        Preferencesland.edit().clear().commit();
        // The dialog is shown before any validation, so NetWorkLand must dismiss it even when it
        // rejects the input immediately.
        Landdialog();
        String user1 = user.getText().toString();
        String pwd1 = pwd.getText().toString();

        NetWorkLand(user1, pwd1, null);
    }

    public void JudgeUsernaemPwd() {

        String name = sharedPreferences.getString("username", "");
        String pwd = sharedPreferences.getString("password", "");
        // Both values must be non-empty; a saved username with an empty password still shows the
        // login form.
        if (!name.equals("") && !pwd.equals("")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void Landdialog() {
        dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.landdialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back on this screen ends the whole process with System.exit(0) instead of returning to
        // an earlier activity. Other keys get the default handling.
        if (keyCode == event.KEYCODE_BACK) {
            System.exit(0);
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    public void NetWorkLand(String name, String password, String stri) {


        // The username needs at least 7 characters and the password at least 5. For example,
        // "abc1234" with "12345" passes, while a 6-character username is rejected with a toast
        // before the network is checked.
        if (name.length() > 6 && password.length() > 4) {
            if (JudGmentNetwork.isNetworkAvailable(this)) {
                //请求url
                new Thread() {
                    @Override
                    public void run() {
                        // Model, Android release and the GetSIMUUID value are joined with commas
                        // into one phone_info field.
                        String phone_info = Build.MODEL + "," + Build.VERSION.RELEASE + "," + PhoneSIMUUID.GetSIMUUID(LandActivity.this);
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        list.add(new BasicNameValuePair("username", name));
                        list.add(new BasicNameValuePair("password", password));
                        list.add(new BasicNameValuePair("phone_info", phone_info));
                        // doPost runs on this worker thread, and a null reply is treated as no
                        // server response.
                        String str = LandNetWorkPost.doPost(list);
                        if (str != null) {
                            Log.i("xml", "登陆返回的值：" + str);
                            LandState landState = JsonAnalyze.LandStateJsonAnalyze(str);

                            // The status string is parsed as an integer; only 1 counts as success,
                            // and any other number is reported as wrong credentials.
                            if (Integer.parseInt(landState.getStatus()) == 1) {
                                Intent intent = new Intent(LandActivity.this, MainActivity.class);
                                // These values let JudgeUsernaemPwd skip the form on the next
                                // launch. "tag" is set to "input", and landtime comes from
                                // SlewTime.GetCurrentTime.
                                Editor edit = sharedPreferences.edit();
                                edit.putString("username", name);
                                edit.putString("password", password);
                                edit.putString("nickname", landState.getNickname());
                                edit.putString("tag", "input");
                                edit.putString("landtime", "" + SlewTime.GetCurrentTime());
                                edit.commit();
                                dialog.dismiss();
                                startActivity(intent);
                                finish();
                            } else {
                                // Toasts need the main looper, so the worker thread signals
                                // mhHandler instead: 1 means rejected credentials and 2 means no
                                // server response.
                                mhHandler.sendEmptyMessage(1);
                                dialog.dismiss();
                            }
                        } else {
                            mhHandler.sendEmptyMessage(2);
                            dialog.dismiss();
                        }
                        Log.i("xml", "执行登陆,手机型号：" + phone_info);
                    }

                    ;
                }.start();

            } else {
                // This branch already runs on the UI thread, so the toast is shown directly.
                Toast.makeText(LandActivity.this, "网络不存在！！", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        } else {
            Toast.makeText(LandActivity.this, "请输入正确的用户名和密码！！", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }

    }

    /**
     * This field initializer runs while the activity is built on the UI thread, so the handler is
     * bound to the main looper.
     */
    Handler mhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(LandActivity.this, "用户名或者密码不正确！！", Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                Toast.makeText(LandActivity.this, "登陆失败，服务器无响应。", Toast.LENGTH_LONG).show();
            }
        }
    };
}
