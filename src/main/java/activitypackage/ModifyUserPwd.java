/*
 * Password change screen. Modifypassword compares the typed old password with the one saved in
 * "user1" and requires the two new entries to match and be 6 to 20 characters long. It then posts
 * the username, saved password and new password from a background thread. The status field of the
 * JSON reply decides the outcome. handler shows the result toast on the main thread and finishes,
 * setting result code 2 only on success. Local check failures show a toast and keep the screen
 * open.
 */
package activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

import network.ModifyUserPwdNetWork;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The suppression covers the anonymous Handler field declared at the end of the class.
 */
@SuppressLint("HandlerLeak")
public class ModifyUserPwd extends Activity implements OnClickListener {
    private ImageView head_return;
    private EditText Oldpassword, newpassword, querennewpassword;
    private Button wancheng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.modifyuserpwd);
        init();
    }

    private void init() {
        head_return = (ImageView) findViewById(R.id.head_return);
        Oldpassword = (EditText) findViewById(R.id.Oldpassword);
        newpassword = (EditText) findViewById(R.id.newpassword);
        querennewpassword = (EditText) findViewById(R.id.querennewpassword);

        wancheng = (Button) findViewById(R.id.wancheng);

        head_return.setOnClickListener(this);

        wancheng.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wancheng:
                Modifypassword();
                break;
            case R.id.head_return:
                finish();
                break;
            default:
                break;
        }
    }

    private void Modifypassword() {
        SharedPreferences sharedPreferences = getSharedPreferences("user1", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");
        // The old password is checked only against the locally saved value, before any request is
        // made.
        if (password.equals(Oldpassword.getText().toString())) {
            String pwd1 = newpassword.getText().toString();
            String pwd2 = querennewpassword.getText().toString();
            if (pwd1.equals(pwd2)) {
                // The allowed range is 6 to 20 characters inclusive: "abc12" (5) fails and
                // "abc123" (6) passes.
                if (pwd1.length() > 5 && pwd1.length() < 21) {
                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    list.add(new BasicNameValuePair("username", username));
                    // The saved password is sent; the check above has already made it equal to the
                    // typed old password.
                    list.add(new BasicNameValuePair("password", password));
                    list.add(new BasicNameValuePair("npassword", pwd1));
                    // The network call runs off the UI thread, and its outcome comes back through
                    // handler because toasts and finish belong on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            String doPost = ModifyUserPwdNetWork.doPost(list, "http://www.doorlock.example/update_password");
                            Log.i("xml", "" + doPost);
                            try {
                                // A null or non-JSON reply, or one without "status", throws here
                                // and is reported as failure by the catch.
                                JSONObject jsonObject = new JSONObject(doPost);
                                int status = jsonObject.getInt("status");
                                if (status == 1) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }.start();

                } else {


                    Toast.makeText(ModifyUserPwd.this, "密码格式不符合要求", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ModifyUserPwd.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(ModifyUserPwd.this, "当前密码不正确", Toast.LENGTH_LONG).show();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(ModifyUserPwd.this, "修改成功请重新登陆", Toast.LENGTH_LONG).show();
                // Result code 2 lets the calling activity tell a successful change apart; the
                // failure path sets no result.
                setResult(2);
                finish();
            } else if (msg.what == 1) {
                Toast.makeText(ModifyUserPwd.this, "修改失败", Toast.LENGTH_LONG).show();
                // Failure also closes the screen, so retrying means opening it again.
                finish();
            }
        }
    };
}
