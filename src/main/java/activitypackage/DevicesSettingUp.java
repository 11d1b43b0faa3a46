/*
 * Lists a device's common passwords passed in by the launching screen and lets the user delete
 * one. onCreate reads device_id and prepares an Intent for CommonPasswordManagerService; init then
 * wires the return and add buttons, installs the row click listener and fills the list from the
 * "list" extra. A row click opens a confirm dialog whose confirm button calls DeletePwd, which
 * starts the service with the chosen numeric entry and removes that row from both parallel lists.
 * listname and listnum stay index-aligned, and an empty list holds a single prompt string instead.
 * The service is stopped in onDestroy.
 */
package activitypackage;

import adapter.SettingAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import raldator.CommonPasswordManagerService;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

public class DevicesSettingUp extends Activity implements View.OnClickListener {
	private ImageView device_stting_return, device_add_pwdname;
	private ListView device_listview;
	private List<String> listname, listnum;
	private SettingAdapter adapter;
	private Intent mIntent;
	private String device_id;
	private int num;// ListView点击列表哪一行的记数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicessettingup);
		// Built once and reused for every delete, so each DeletePwd call overwrites the same
		// extras.
		mIntent = new Intent(this, CommonPasswordManagerService.class);
		device_id = getIntent().getStringExtra("device_id");
		init();
	}

	private void init() {
		device_stting_return = (ImageView) findViewById(R.id.device_stting_return);
		device_add_pwdname = (ImageView) findViewById(R.id.device_add_pwdname);
		device_listview = (ListView) findViewById(R.id.device_listview);

		device_add_pwdname.setOnClickListener(this);
		device_stting_return.setOnClickListener(this);
		ListViewClick();
		GetData();
	}

	private void GetData() {
		String str = null;
		try {
			str = getIntent().getStringExtra("list");
		} catch (Exception e) {
			Toast.makeText(DevicesSettingUp.this, "当前没有密码！！", Toast.LENGTH_LONG).show();
		}
		if (str != null) {
			// Drops the first and last character, splits on commas, and reads the pieces as
			// name,number pairs. For "[a, 11, b, 22]" split is [a, " 11", " b", " 22"]; the first
			// loop takes indexes 3 and 1, giving listnum [" 22", " 11"], and the second takes 2
			// and 0, giving listname [" b", "a"]. Both lists therefore run in reverse pair order
			// and stay aligned, and every piece after the first keeps a leading space.
			String[] split = str.subSequence(1, str.length() - 1).toString()
					.split(",");
			listname = new ArrayList<String>();
			listnum = new ArrayList<String>();

			for (int i = split.length - 1; i > 0; i--, i--) {
				listnum.add(split[i]);// 分别把数字密码和空格密码提出来放在集合里，便于和删除密码对应
			}
			for (int i = split.length - 1; i > 0; i--) {
				listname.add(split[--i]);
			}
			adapter = new SettingAdapter(DevicesSettingUp.this, listname);
			device_listview.setAdapter(adapter);
		} else {
			// With no extra the list shows one prompt row, whose text is one of the two markers
			// the click listener checks to suppress the dialog.
			listname = new ArrayList<String>();
			listname.add("没有常用密码请点击右上角添加");
			adapter = new SettingAdapter(DevicesSettingUp.this, listname);
			device_listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	public void ListViewClick() {
		// ListView添加监听
		device_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) { // 当前没有密码，希望点击不出现对话框
				if (!listname.get(0).equals("没有常用密码请点击右上角添加")
						&& !listname.get(0).equals("密码被全部删除,请点击右上角添加")) {
					// The adapter's row id is kept as the index into listname and listnum for
					// DeletePwd.
					num = (int) arg3;
					Dialog();
				}
			}
		});
	}

	// 布局的方式改变AlertDialog尺寸的方法
	public void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(DevicesSettingUp.this);
		View view = LayoutInflater.from(DevicesSettingUp.this).inflate(
				R.layout.devicessettingdailog, null);
		builder.setView(view);
		builder.setCancelable(false);// 不能点击界面以外的地方
		final AlertDialog create = builder.create();
		create.show();
		Button queren = (Button) view.findViewById(R.id.queren);
		Button quxiao = (Button) view.findViewById(R.id.quxiao);
		queren.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DeletePwd();// 删除密码
				create.dismiss();
			}
		});
		quxiao.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				create.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_stting_return:
			finish();
			break;
		case R.id.device_add_pwdname:
			Intent intent = new Intent(DevicesSettingUp.this,
					AddCommonPassword.class);
			intent.putExtra("device_id", device_id);
			startActivity(intent);
			finish();

			break;
		}
	}

	public void DeletePwd() {
		mIntent.putExtra("value", 1);
		// Spaces left by the comma split are stripped before parsing, so " 22" becomes 22; a
		// non-numeric entry makes parseInt throw.
		String replace = listnum.get(num).replace(" ", "");
		int Delete = Integer.parseInt(replace);
		mIntent.putExtra("Delete", Delete);
		startService(mIntent);// 开服务把num传过去通过蓝牙删除密码
		// Both lists lose the same index so names and numbers stay paired; an emptied list gets
		// the second marker row, which also blocks further dialogs.
		listname.remove(num);
		listnum.remove(num);
		if (listname.size() == 0) {
			listname.add("密码被全部删除,请点击右上角添加");
		}
		adapter.notifyDataSetChanged();

	}

	protected void onDestroy() {
		super.onDestroy();
		stopService(mIntent);
	}
}
