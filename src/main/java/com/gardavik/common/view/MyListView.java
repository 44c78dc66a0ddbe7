/*
 * A ListView with a pull-down header and a load-more footer. Dragging down while the first row
 * shows grows the header; releasing past the 60dp threshold enters the refreshing state and calls
 * onRefresh, and the header stays open until the caller calls stopRefresh. The footer exists only
 * after setPullLoadEnable(true). Tapping it, or scrolling to rest on the last row, calls
 * onLoadMore, and no second load starts until stopLoadMore runs. setmIsFooterLoaded(true) blocks
 * loading until setAdapter or a refresh clears it.
 */
package com.gardavik.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavik.R;

/**
 * 下拉刷新、上拉加载更多的ListView：下拉头部后松开刷新，滑到或点击底部加载更多
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Drag damping: the header grows by the finger distance divided by 1.8, so a 90 pixel drag
	 * adds 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event, used to compute each move's delta; it is set to -1 when a
	 * gesture ends.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Release threshold of 60dp in pixels, for example 120 at density 2.0; it is also the height
	 * the header holds while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	private boolean mIsFooterLoaded = false;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts collapsed; the height of its content, not its visibility, controls how
		// much of it shows.
		setVisiableHeight(0);
		addHeaderView(mHeaderView);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Listens to its own scroll state to detect the bottom. Because this goes through the one
		// listener slot, a later setOnScrollListener call replaces it.
		super.setOnScrollListener(this);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The footer view is added at most once; later calls only toggle its visibility, and
		// disabling also makes startLoadMore return early.
		if (enable && !mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 新的第一页：重新开放加载更多
		setmIsFooterLoaded(false);
		super.setAdapter(adapter);
	}

	public void setmIsFooterLoaded(boolean loaded) {
		mIsFooterLoaded = loaded;
		// The footer text follows the flag: the "all loaded" text when true and the normal hint
		// when false.
		mFooterHint.setText(loaded ? R.string.load_full : R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		// Collapses the header to 0 so the next pull starts from nothing.
		setVisiableHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		// Keeps the "all loaded" text if the caller set the flag during the load; otherwise it
		// restores the normal hint.
		if (!mIsFooterLoaded) {
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setVisiableHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0, so an upward drag can close the header but not make
		// it negative.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getVisiableHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void startLoadMore() {
		// Returns early when loading is disabled, a load is already running, or everything has
		// been loaded.
		if (!mEnablePullLoad || mPullLoading || mIsFooterLoaded) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the drag only when no refresh is running, the top row is shown, and
			// the header is either already open or the finger moves down. For example, a header at
			// 100 with deltaY -45 becomes 100 + (-25) = 75. The event is then consumed, so the
			// list does not scroll at the same time.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisiableHeight() > 0 || deltaY > 0)) {
				setVisiableHeight(getVisiableHeight() + (int) (deltaY / OFFSET_RADIO));
				// With a 120 pixel threshold, a height of 130 shows the "ready" hint and a height
				// of 110 shows the normal hint.
				mHeaderHint.setText(getVisiableHeight() > mHeaderViewHeight
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			}
			break;
		default:
			// Any action other than down or move ends the drag. Past the threshold a refresh
			// starts; otherwise the header collapses, unless a refresh is already running.
			mLastY = -1;
			if (!mPullRefreshing && getVisiableHeight() > mHeaderViewHeight) {
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				// Holds the header at exactly the threshold height while refreshing.
				setVisiableHeight(mHeaderViewHeight);
				// A refresh reloads from the first page, so loading more is allowed again.
				setmIsFooterLoaded(false);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setVisiableHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when scrolling comes to rest with
		// the list's last child, the footer once it has been added, in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
