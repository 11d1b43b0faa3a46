/*
 * Loads the common-questions list once, when the activity is created. A background thread fetches
 * the JSON and fills the shared list field with id, title and detail maps. It then signals the
 * handler, which binds a QuestionAdapter on the main thread.
 */
package activitypackage;

import adapter.QuestionAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import example.guomen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.GetNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question extends Activity implements View.OnClickListener {
	private ImageView question_return;
	private ListView listView;
	private List<Map<String, String>> list;
	/**
	 * Code 1 is the only message sent, and it arrives after list is fully filled, so the adapter
	 * always sees complete data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Hides the row dividers and the scroll bar before binding.
				listView.setDivider(null);
				listView.setVerticalScrollBarEnabled(false);
				QuestionAdapter adapter = new QuestionAdapter(Question.this, list);
				listView.setAdapter(adapter);
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		init();
	}

	private void init() {
		// list has to exist before NetWork starts, because the background thread adds to it
		// directly.
		list = new ArrayList<Map<String, String>>();
		question_return = (ImageView) findViewById(R.id.question_return);
		listView = (ListView) findViewById(R.id.listView1);
		question_return.setOnClickListener(this);
		NetWork();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question_return:
			this.finish();
			break;
		default:
			break;
		}
	}

	public void NetWork() {
		new Thread() {
			public void run() {
				GetNetwork getNetwork = new GetNetwork();
				String dopst = getNetwork.DoGet("http://app-server.example/question/all?app=guard");
				Log.i("xml", "常见问题");
				// A null reply or a JSON error sends no message, so the list stays unbound and
				// nothing is shown to the user.
				if (dopst != null) {
					try {
						JSONObject json = new JSONObject(dopst);
						JSONArray json2 = json.getJSONArray("questions");
						int length = json2.length();
						for (int i = 0; i < length; i++) {
							JSONObject json3 = json2.getJSONObject(i);
							String id = json3.getString("id");
							String title = json3.getString("title");
							String detail = json3.getString("detail");
							Map<String, String> mp=new HashMap<String,String>();
							mp.put("id", id);
                            mp.put("title",title);
                            mp.put("detail", detail);
							// Adds from the worker thread. The handler reads list only on message
							// 1, which is sent after the loop ends.
							list.add(mp);
						}
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
}
