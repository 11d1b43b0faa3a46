/*
 * Collects a nickname during registration. It receives the verification code and username from the
 * previous step and pre-fills a suggested nickname. On Next it passes all three to EndRegister and
 * closes itself.
 */
package activitypackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import example.guomen.R;

/**
 * 一般用于注册时候输入用户的昵称，忘记密码时不需要。
 *
 */
public class NickName extends Activity implements View.OnClickListener {
	private ImageView nicname_return;
	private Button Nextstep;
	private EditText nicname;
	private String code;
	private String username;

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.niename);
		Intent intent=getIntent();
		code=intent.getStringExtra("code");
		// The username extra is required here, since toString is called on it; the code extra is
		// only forwarded.
		username=intent.getStringExtra("username").toString();
		init();
	}

	private void init() {
		nicname_return = (ImageView) findViewById(R.id.nicname_return);
		Nextstep = (Button) findViewById(R.id.Nextstep);
		nicname = (EditText) findViewById(R.id.Name);
		Nextstep.setOnClickListener(this);
		nicname_return.setOnClickListener(this);
		SetValue();
	}
	/**如果是用户昵称默认设为账号的后四位
	 * 
	 */
	private void SetValue() {
		if(username.contains("@")){
			String[] split = username.split("@");
			String subSequence = split[0].substring(Math.max(0, split[0].length()-4), split[0].length());
			nicname.setText(subSequence);
		}else{
			// Any other name gets a suggestion only when it is exactly 11 characters long; then
			// its last four are used, so 12345678901 gives 8901. Other lengths leave the field
			// empty.
			if(username!=null && username.length() ==11){
				int length = username.length();
				nicname.setText(username.subSequence(length-4, length));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.nicname_return:
			this.finish();
			break;
		case R.id.Nextstep:
			String Nicname = nicname.getText().toString();
			// Only a non-empty name proceeds. finish removes this step, so Back from EndRegister
			// does not return here.
			if (Nicname != null && !Nicname.isEmpty()) {
				intent = new Intent(NickName.this, EndRegister.class);
				intent.putExtra("code", code);
				intent.putExtra("username", username);
				intent.putExtra("nickname", Nicname);
				startActivity(intent);
				finish();
			}else{
				Toast.makeText(NickName.this, "昵称不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

}
