/*
 * Collects free-text feedback and posts it, with the stored username and a device descriptor, on a
 * background thread. The submit click runs SubmitContent, which checks the input and the network,
 * shows a modal dialog through upgradeDialog, and then starts the worker. The worker reports the
 * outcome to the main-thread handler as message 1 (success) or 2 (failure). Both outcomes dismiss
 * the dialog held in create2, so that dialog must be created before the thread starts.
 */
package activitypackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

import network.GatewayInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import until.JudGmentNetwork;

public class Suggestion extends Activity implements OnClickListener{
	private TextView suggestion_return;
	private EditText suggstioncontent;
	private Button tijiao;
	/**
	 * Set by upgradeDialog and dismissed by the handler on both outcomes; it stays null until the
	 * first submit passes validation.
	 */
	private AlertDialog create2;
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				// Window features must be requested before setContentView, or Android throws.
				requestWindowFeature(Window.FEATURE_NO_TITLE); 
				super.onCreate(savedInstanceState);
				setContentView(R.layout.suggestion);
				init();
			}
			private void init() {
				suggestion_return=(TextView)findViewById(R.id.suggestion_return);
				suggstioncontent=(EditText)findViewById(R.id.editText1);
				tijiao=(Button)findViewById(R.id.tijiao);
				suggestion_return.setOnClickListener(this);
				tijiao.setOnClickListener(this);
			}
			@Override
			public void onClick(View view) {
				switch(view.getId()){
				case R.id.suggestion_return:
					this.finish();
					
					break;
				case R.id.tijiao:
					SubmitContent();
					break;
				}
				
			}
			
			/**
			 * 提交数据
			 */
			public void SubmitContent(){
				final String feedBack=suggstioncontent.getText().toString();
				SharedPreferences sharedPreferences=getSharedPreferences("user1", MODE_PRIVATE);
				 // With no logged-in user this is an empty string, and it is sent as is.
				 final String username = sharedPreferences.getString("username", "");
				// Joins the pieces with no separator; for example, manufacturer "Acme" and release
				// "9" give "AndroidAcme9".
				final String  typecode="Android"+GetManufacturer();
				// Only an empty box is rejected; whitespace-only text passes and is submitted.
				if(feedBack!=null&&!feedBack.equals("")){
				 if(JudGmentNetwork.isNetworkAvailable(this)){
					 // The dialog is shown before the thread starts, so create2 is set before any
					 // message can reach the handler.
					 upgradeDialog();
					 new Thread(){
						@Override
						public void run() {
							 super.run();
							    List<NameValuePair> paras = new ArrayList<NameValuePair>();
						         paras.add(new BasicNameValuePair("username", username));
						         paras.add(new BasicNameValuePair("feedback", feedBack));
						         paras.add(new BasicNameValuePair("typecode", typecode));
						         
						         // The POST runs off the main thread because Android rejects
						         // network calls made on the UI thread.
						         String doPost = GatewayInfo.doPost(paras,"http://service.example/feedback");
						         Log.i("xml","意见反馈doPost:"+doPost);
						         if (doPost!=null) {
								   JSONObject json;
									try {
										json = new JSONObject(doPost);
								         // A missing "err" key throws JSONException, which the
								         // catch below treats as failure; only the exact value "0"
								         // counts as success.
								         String string = json.getString("err");
								         if (string.equals("0")) {
										  handler.sendEmptyMessage(1);
									     }else {
									    	 handler.sendEmptyMessage(2);
									}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
									}
						         } else {
									handler.sendEmptyMessage(2);
						         }
						}
					 }.start();
				 }
				 else {
					Toast.makeText(this, "当前网络不可用...", Toast.LENGTH_LONG).show();
				}
				}else {
					Toast.makeText(this, "反馈内容不能为空.", Toast.LENGTH_LONG).show();
				}
			}
			 /**
			  * Created during construction on the main thread, so handleMessage runs there and can
			  * touch views; any message other than 1 or 2 is ignored.
			  */
			 private Handler handler=new Handler(){
					public void handleMessage(android.os.Message msg) {
						if (msg.what==1) {
							Toast.makeText(Suggestion.this, "反馈成功", Toast.LENGTH_LONG).show();
							suggstioncontent.setText("意见返回成功我们会尽快处理你的建议，请点击左上角返回。");
							// Hiding the button and disabling the box stops the same feedback from
							// being resent; the user leaves through the return control.
							tijiao.setVisibility(View.GONE);
							create2.dismiss();
							suggstioncontent.setEnabled(false);
						}else if (msg.what==2) {
							Toast.makeText(Suggestion.this, "反馈失败", Toast.LENGTH_LONG).show();
							create2.dismiss();
						}
					};
				};
				
				/**
				 * 获得手机的厂商和系统版本
				 */
				public String GetManufacturer(){
					return android.os.Build.MANUFACTURER+android.os.Build.VERSION.RELEASE;
				}
				
				/**
				 * 点击提交数据的时候显示dailog
				 */
				public void  upgradeDialog(){
					LayoutInflater inflater2 = LayoutInflater.from(this);
					View view2 = inflater2.inflate(R.layout.feedbackdailog, null);
					 Builder builder2 = new AlertDialog.Builder(this);
				         
				         builder2.setView(view2);
				         // Not cancelable, so the dialog closes only when the handler receives a
				         // result.
				         builder2.setCancelable(false);
				   create2 = builder2.create();
					 	create2.show();	
					 	
				}
}
