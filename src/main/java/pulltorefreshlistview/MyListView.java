/*
 * A ListView with a pull-down refresh header. Touch handling turns a downward drag made while the
 * top is showing into header height and state, and a release past the threshold calls the listener
 * once, until reflashComplete resets it.
 */
package pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView：下拉超过头部高度松开后回调onReflash，刷新完成调用reflashComplete
 */
public class MyListView extends ListView {
	/**
	 * States go NONE, PULL, RELEASE while dragging; REFLASHING lasts until reflashComplete.
	 */
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFLASHING = 3;
	private TextView header;
	private AbsListView.LayoutParams headerParams;
	private int headerHeight;
	private int state = NONE;
	private boolean pulling;
	private float startY;
	private IReflashListener iReflashListener;

	public interface IReflashListener {
		void onReflash();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold is 50dp, e.g. 100 px at density 2.
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Height 0 keeps the header hidden until a pull.
		headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
		header.setLayoutParams(headerParams);
		// 头部不可点击，点击事件的id不会是-1
		addHeaderView(header, null, false);
	}

	public void setInterface(IReflashListener iReflashListener) {
		this.iReflashListener = iReflashListener;
	}

	public void reflashComplete() {
		state = NONE;
		setHeader(0, "");
	}

	private void setHeader(int height, String text) {
		headerParams.height = height;
		header.setLayoutParams(headerParams);
		header.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// While refreshing, touches are ignored so the header stays at full height.
			if (state == REFLASHING)
				break;
			// Pull tracking starts at the first down or move seen while position 0 is the first
			// visible item.
			if (!pulling && getFirstVisiblePosition() == 0) {
				pulling = true;
				startY = ev.getY();
			}
			if (pulling && ev.getAction() == MotionEvent.ACTION_MOVE) {
				// The header grows by half the drag: a 240 px drag at density 2 gives 120, which
				// passes the 100 threshold, so the state is RELEASE.
				int height = (int) Math.max(0, (ev.getY() - startY) / 2);
				state = height == 0 ? NONE : height >= headerHeight ? RELEASE : PULL;
				setHeader(height, state == RELEASE ? "松开可以刷新" : "下拉可以刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (state == RELEASE) {
				state = REFLASHING;
				setHeader(headerHeight, "正在刷新...");
				if (iReflashListener != null)
					iReflashListener.onReflash();
			} else if (state == PULL) {
				// Letting go before the threshold collapses the header without refreshing.
				reflashComplete();
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling works alongside the pull.
		return super.onTouchEvent(ev);
	}
}
