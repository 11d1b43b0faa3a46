/*
 * Account settings screen. It shows the stored account number, nickname and app version, and opens
 * the password-change, feedback and device screens. It also offers a support-call dialog, edits
 * the nickname over the network and signs the user out. Account data lives in the "user1"
 * preferences, where the nickname is stored under a key equal to the username. SignOut clears both
 * "user1" and "TemporaryPassword" and finishes with result code 3. A result code of 2 from the
 * password-change screen (request 1) also triggers SignOut.
 */
package activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

import network.GatewayInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Suppresses lint's HandlerLeak warning, which the anonymous Handler subclass below would raise.
 */
@SuppressLint("HandlerLeak")
public class UserSet extends Activity implements OnClickListener{
	private ImageView head;
	private TextView num,nickname,versionnumber;
	private Button Ext;
	private LinearLayout modifyuserpwd,kefu,mycard,yijianfanhui;
	private ImageView head_return;
	/**
	 * Filled by getVersion in onCreate and read in init, so getVersion must run first.
	 */
	private String version;
	private SharedPreferences sharedPreferences,sharedPreferences1;
	private String cPhone;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Called after super.onCreate but still before setContentView, which is the point
			// where a window feature must already be requested.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.userset);
			// If the package lookup fails, version stays null and the version label is set to
			// null.
			getVersion(this);
			init();
		}
		private void init() {
			head_return=(ImageView)findViewById(R.id.head_return);
			head=(ImageView)findViewById(R.id.head_img);
			num=(TextView)findViewById(R.id.account_number);
			nickname=(TextView)findViewById(R.id.nickname);
			Ext=(Button)findViewById(R.id.signout);
			modifyuserpwd=(LinearLayout)findViewById(R.id.modifyuserpwd);
			kefu=(LinearLayout)findViewById(R.id.kefu);
			versionnumber=(TextView)findViewById(R.id.versionnumber);
			mycard=(LinearLayout)findViewById(R.id.MyCard);
			yijianfanhui=(LinearLayout)findViewById(R.id.yijian1);
			versionnumber.setText(version);
			// Must be assigned before SetNick runs, because SetNick reads from it.
			sharedPreferences=getSharedPreferences("user1", MODE_PRIVATE);
			sharedPreferences1 = getSharedPreferences("TemporaryPassword", MODE_PRIVATE);
			head_return.setOnClickListener(this);
			Ext.setOnClickListener(this);
			modifyuserpwd.setOnClickListener(this);
			nickname.setOnClickListener(this);
			mycard.setOnClickListener(this);
			head.setOnClickListener(this);
			yijianfanhui.setOnClickListener(this);
			kefu.setOnClickListener(this);
			SetNick();
		}
		
		private void SetNick() {
			String num2 = sharedPreferences.getString("username", "");
			// The nickname key is the username itself; for example, username "u100" reads its
			// nickname from the key "u100".
			String nick2 = sharedPreferences.getString(num2, "");
			 // With no stored username, both labels keep their layout text.
			 if (!num2.equals("")) {
			num.setText(num2);
			nickname.setText(nick2);
			}
		}
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.head_return:
				this.finish();
				break;
			case R.id.signout:
				UserDialog();
				break;
			case R.id.nickname:
				ModifyNickName();
				break;
			case R.id.MyCard:
				MyDevice();
				break;
			case R.id.modifyuserpwd:
				Intent intent=new Intent(UserSet.this,ModifyUserPwd.class);
				intent.putExtra("usernum", num.getText().toString());
				// Request code 1 is the value onActivityResult checks for the forced sign-out.
				startActivityForResult(intent, 1);
				break;
			case R.id.yijian1:
				Intent intent3=new Intent(UserSet.this,Suggestion.class);
				startActivity(intent3);
				break;
			case R.id.kefu:
				cPhone = getSharedPreferences("user1", Context.MODE_PRIVATE).getString("communityPhone", "");
				// Falls back to a fixed support number when communityPhone is missing or empty.
				if(cPhone==null||cPhone.equals("")){
					cPhone = "010-55501234";
				}
				AlertDialog.Builder builder=new Builder(this);
				builder.setTitle("客服电话");
				builder.setCancelable(false);
				builder.setMessage(cPhone);
				
				builder.setPositiveButton("拨号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which Android permits only when the CALL_PHONE permission is granted.
						Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+cPhone));
						startActivity(intentPhone);
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
				builder.create();
				Log.i("xml", "点击客服"+cPhone);
				break;
			}
		}
		private void MyDevice() {
			Intent intent=new Intent(UserSet.this,MyDevice.class);
			startActivity(intent);
		}
		
		public void  UserDialog(){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(UserSet.this);
	        LayoutInflater inflater = LayoutInflater.from(this);
	        View view = inflater.inflate(R.layout.userdialog, null);
	        builder.setView(view);
	        builder.setCancelable(false);
	        final AlertDialog create = builder.create();
		 	create.show();
		 	Button queren=(Button)view.findViewById(R.id.queren);
		 	Button quxiao=(Button)view.findViewById(R.id.quxiao);
		 	queren.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SignOut();
					create.dismiss();
				}
			});
		 	quxiao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					create.dismiss();
				}
			});
		}
		public void ModifyNickName(){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(UserSet.this);
	        LayoutInflater inflater = LayoutInflater.from(this);
	        View view = inflater.inflate(R.layout.modifynickname, null);
	        builder.setView(view);
	        builder.setCancelable(false);
	        final AlertDialog create = builder.create();
		 	create.show();
		 	Button queren=(Button)view.findViewById(R.id.queren1);
		 	Button quxiao=(Button)view.findViewById(R.id.quxiao1);
		 	final EditText newnickname=(EditText)view.findViewById(R.id.newnickname);
			queren.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String strnickname=newnickname.getText().toString();
					
				// An empty name keeps the dialog open so it can be corrected; whitespace-only text
				// is accepted.
				if(strnickname.equals("")){
					Toast.makeText(UserSet.this, "新昵称不能为空", Toast.LENGTH_LONG).show();
				}else {
					ModifyNickNameNetWoek(strnickname);
					// The dialog closes at once; the nickname label changes later, and only if the
					// handler receives a success message.
					create.dismiss();
				}
				
				}
			});
			quxiao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					create.dismiss();
				}
			});
		}
		public void SignOut(){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			SharedPreferences.Editor editor1 = sharedPreferences1.edit();
			// clear removes every key in both files, including the stored passwords for all
			// devices and the nickname entries.
			editor.clear();
			editor1.clear();
			editor.commit();
			editor1.commit();
			// Result code 3 tells the activity that started this screen that the user signed out.
			setResult(3);
			finish();
		}
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only result code 2 from the password-change request forces sign-out; other codes are
			// ignored.
			if(requestCode==1&&resultCode==2){
				SignOut();
			}
		}
		
		
		 /**
		  * Returns versionName and also stores it in version; any lookup exception is printed and
		  * null is returned.
		  */
		 public String getVersion(Context ctx){
		       try
		      {
		          PackageManager packageManager = ctx.getPackageManager();
		          // get the package info
		          PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(),0);
		          version = packInfo.versionName;
		          return version;
		      }
		      catch (Exception e)
		      {
		          e.printStackTrace();
		      }
		      return null;
		      }
		  /**
		   * 修改昵称的网络请求
		   * @param nickname1
		   */
		  public void ModifyNickNameNetWoek(final String nickname1){
			 // The stored credentials are sent with the new nickname; missing values are sent as
			 // empty strings.
			 final String name = sharedPreferences.getString("username", "");
			  final String pwd = sharedPreferences.getString("password", "");
			  final List<NameValuePair> list=new ArrayList<>();
			  list.add(new BasicNameValuePair("username", name));
			  list.add(new BasicNameValuePair("password", pwd));
			  list.add(new BasicNameValuePair("nnickname", nickname1));
			  Log.i("xml", "doPost2222"+name+"::::+"+nickname1);
			  new Thread(){
				@Override
				public void run() {
				 String doPost = GatewayInfo.doPost(list,"http://service.example/update_nickname");
					// Success here means a non-null response containing the character "1"
					// anywhere; on any other response nothing is shown to the user.
					if (doPost != null && doPost.contains("1")) {
						Message message=new Message();
						message.what=1;
						// The new nickname travels in obj so the handler can show it and store it.
						message.obj=nickname1;
						handler.sendMessage(message);
					}
					Log.i("xml", "doPost2222"+doPost);
				}
			  }.start();
		  }
		  /**
		   * Created on the main thread, so handleMessage runs there, where views may be updated.
		   */
		  Handler handler=new Handler(){
			  public void handleMessage(android.os.Message msg) {
				  if (msg.what==1) {
					  	Log.i("xml", "新昵称"+msg.obj.toString());
					nickname.setText(msg.obj.toString());
					// Stored under the current username key, the same key SetNick reads, so the
					// new nickname is shown on the next launch.
					sharedPreferences.edit().putString(sharedPreferences.getString("username", ""), msg.obj.toString()).commit();
					  Toast.makeText(UserSet.this, "修改昵称成功", Toast.LENGTH_LONG).show();  
				}
			  };  
		  };
}
