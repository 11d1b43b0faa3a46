/*
 * Shows a swipeable usage guide: six drawable images are wrapped in ImageViews and handed to a
 * ViewPager through ViewPagerAdapter, and the return icon closes the screen.
 */
package activitypackage;

import adapter.ViewPagerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import example.guomen.R;

import java.util.ArrayList;
import java.util.List;

public class DirectionForUse extends Activity implements View.OnClickListener {
	private ImageView directionforuse_return;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which is what Android
		// requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.directionforuse);

		init();
	}

	private void init() {
		directionforuse_return = (ImageView) findViewById(R.id.directionforuse_return);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		directionforuse_return.setOnClickListener(this);
		BinderAdapter();
	}

	private void BinderAdapter() {
		// 绑定适配器并且设置适配信息
		List<View> list = new ArrayList<View>();
		// 创建视图集合
		int[] bit = { R.drawable.tishiyi, R.drawable.tishier, R.drawable.tishisan,
				R.drawable.tishisi, R.drawable.tishiwu, R.drawable.tishiliu };

		// Pages appear in the order of the bit array, one ImageView per drawable, so adding an id
		// to the array adds a page.
		for (int bt : bit) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(bt);
			list.add(imageView);// 把里面的资源都设置到view中
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(list);
		// 创建一个适配器
		viewPager.setAdapter(adapter);// 设置适配

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.directionforuse_return:
			finish();
			break;

		default:
			break;
		}

	}
}
