/*
 * A ListView with a pull-down header and a load-more footer. Finger moves at the top grow the
 * header's visible height, and at the bottom grow the footer's bottom margin, both at 1/1.8 of the
 * finger travel. On release the list either fires onRefresh/onLoadMore or animates back through a
 * Scroller driven from computeScroll; while refreshing, the header stays at full height. The list
 * listens to its own scrolling to track the item count and forwards events to the caller's
 * listener. Callers must call stopRefresh()/stopLoadMore(), since the busy flags block further
 * triggers until then.
 */
package com.mx.talbetia.lord.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 列表在顶部时下拉露出头部，拉过头部高度松手回调 IXListViewListener.onRefresh()；
 * 在底部时上拉，拉过一定距离松手 (或点击底部) 回调 onLoadMore()。
 * 数据回来后调用 stopRefresh() / stopLoadMore() 复位。
 */
public class XListView extends ListView implements OnScrollListener {

	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	private final static int PULL_LOAD_MORE_DELTA = 50;// 上拉超过 50px 松手加载
	private final static float OFFSET_RADIO = 1.8f;// 阻尼

	/**
	 * -1 means no gesture is in progress. It is reset when a gesture ends, so the next event
	 * records a fresh start position.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the running Scroller animation drives the header height or the
	 * footer margin.
	 */
	private int mScrollBack;
	private OnScrollListener mScrollListener;// 调用者设置的滚动监听
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * Item count from the last onScroll, compared with getLastVisiblePosition to detect the bottom
	 * of the list.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// super is called because the overridden setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		mHeaderViewHeight = mHeaderView.getContentHeight();
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且要在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.findViewById(com.mx.obdevel.R.id.xlistview_header_content)
				.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否允许上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** 开始加载更多并回调 onLoadMore */
	public void startLoadMore() {
		// A click and a release while a load is pending cannot start a second load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// Each move adds to the current height, and setVisibleHeight clamps negative results to 0.
		// The state becomes READY once the header is taller than its content height, e.g. 61 px
		// against 60. setSelection(0) keeps the list pinned to the top while the header grows.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		setSelection(0);
	}

	/** 头部回到 0 (或刷新中回到完整高度) */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// Nothing is animated when the header is already hidden, or while refreshing with the
		// header at or below full height. A refreshing header pulled to 90 px with 60 px content
		// scrolls back to 60.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// The Scroller only produces values; computeScroll applies them, and invalidate() starts
		// the drawing pass that calls it.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// A margin of 51 px shows READY, while 50 stays NORMAL.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Records a start position if this gesture's first event here is not ACTION_DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch is checked first. So when both ends of a short list are visible,
			// dragging down pulls the header and only dragging up pulls the footer.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部，下拉或头部已露出
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部，上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Every action other than DOWN and MOVE, CANCEL included, is handled as a release.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
					// Refresh fires once per pull, because mPullRefreshing blocks it until
					// stopRefresh(). resetHeaderHeight then settles the header at full height
					// instead of 0.
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// A release with more than 50 px of footer margin starts the load; the margin
				// animates back to 0 either way.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Runs once per frame while the Scroller animates; postInvalidate requests the next frame
		// until computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}
}
