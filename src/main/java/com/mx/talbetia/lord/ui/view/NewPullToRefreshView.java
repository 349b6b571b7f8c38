/*
 * A vertical LinearLayout that adds a pull-down refresh header above the XML content and a pull-up
 * footer below it, and moves both by changing their margins. onInterceptTouchEvent and
 * onTouchEvent share mLastMotionY and mPullState. Once a drag passes the touch slop in a direction
 * that the content's scroll position allows, isRefreshViewScroll picks that direction, and later
 * moves feed headerPrepareToRefresh or footerPrepareToRefresh. Releasing with the header fully
 * shown calls headerRefreshing, which locks touch handling and notifies the listener. The caller
 * must then call onHeaderRefreshComplete to hide the header and unlock the view.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mx.obdevel.R;

/**
 * 下拉刷新 / 上拉加载的容器 (竖直 LinearLayout)。
 * 头部 (refresh_header) 和底部 (refresh_footer) 由本控件自己创建：头部用负的上边距藏在顶上，
 * 底部平时隐藏。布局里若放了一个 AdapterView 或 ScrollView 作为子控件，它就是内容，只有内容
 * 滚到顶 (底) 时才能下拉 (上拉)；没有子控件时整块区域都可以拉。
 * 下拉超过头部高度后松手，或调用 headerRefreshing()，进入刷新状态并回调 OnHeaderRefreshListener；
 * 数据取回后调用 onHeaderRefreshComplete() 收起头部。上拉只露出底部，松手即收起，不加载。
 */
public class NewPullToRefreshView extends LinearLayout {

	/**
	 * While a drag is in progress, the header and footer states switch between PULL_TO_REFRESH and
	 * RELEASE_TO_REFRESH. In this class only the header is ever set to REFRESHING, and only by
	 * headerRefreshing().
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Direction of the current drag. It is PULL_NONE between gestures and until the touch slop has
	 * been passed.
	 */
	private static final int PULL_UP = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_NONE = -1;

	private View mHeaderView;
	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	/**
	 * Measured once in init. It is used as the hidden top margin, the lower and upper clamp for
	 * dragging, and the value restored after a refresh.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;

	private View mFooterView;
	private ImageView mFooterImageView;
	private TextView mFooterTextView;
	private int mFooterViewHeight;
	private int mFooterState = PULL_TO_REFRESH;

	private View mContentView;// 布局中的 AdapterView / ScrollView，可以没有
	private int mTouchSlop;
	/**
	 * Raw screen Y of the last event that was applied. Each move's delta is measured from this
	 * value.
	 */
	private int mLastMotionY;
	private int mPullState = PULL_NONE;
	private boolean mLock;// 正在刷新时不响应拉动
	/**
	 * Both start true. isRefreshViewScroll checks them before a pull down or pull up may start,
	 * and onTouchEvent claims ACTION_DOWN only if one of them is set.
	 */
	private boolean mEnablePullTorefresh = true;
	private boolean mEnablePullLoadMoreDataStatus = true;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public NewPullToRefreshView(Context context) {
		super(context);
		init();
	}

	public NewPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// The header goes in at index 0 with a top margin equal to minus its height, so it sits
		// just above the visible area until it is dragged down.
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		// The footer starts GONE. isRefreshViewScroll makes it visible only when a pull up begins.
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	/**
	 * Measures with UNSPECIFIED specs before layout, so the inflated layout's own content decides
	 * the height. At least 1 is returned, so the margin clamps never collapse to zero.
	 */
	private int measureHeight(View child) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(1, child.getMeasuredHeight());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局里的子控件 (若有) 排在头部、底部之后；底部移到最后
		removeView(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// 内容：第一个 AdapterView / ScrollView，让它占满剩余高度
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView || child instanceof ScrollView) {
				mContentView = child;
				break;
			}
		}
		if (mContentView != null) {
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			// Height 0 with weight 1 makes the content fill whatever height the header margin and
			// the footer leave over.
			lp.height = 0;
			lp.weight = 1;
			mContentView.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// During a refresh this view never intercepts, so the content keeps its own scrolling.
		if (mLock) {
			return false;
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once isRefreshViewScroll accepts the drag and sets mPullState as a side effect, the
			// gesture is stolen and the rest of it goes to onTouchEvent.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLock) {
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Claiming ACTION_DOWN keeps the rest of the gesture coming here when no child took
			// the touch.
			return mEnablePullTorefresh || mEnablePullLoadMoreDataStatus;
		case MotionEvent.ACTION_MOVE:
			// For example, with the header margin at -120 px, a 40 px move raises the margin by 20
			// px to -100, because headerPrepareToRefresh halves the delta.
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP) {
				footerPrepareToRefresh(deltaY);
			} else if (isRefreshViewScroll(deltaY)) {
				return true;
			} else {
				// 未开始拉动时保留按下的位置，慢慢拖动也能累计超过 touch slop
				break;
			}
			// The anchor moves only after a step has been applied, so each later delta counts just
			// the new movement.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN) {
				// A margin of 0 or more means the whole header was pulled into view, so a refresh
				// starts. Otherwise the header snaps back to hidden.
				if (getHeaderTopMargin() >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				hideFooter();
			}
			// Reset so that the next gesture has to pass the slop check again.
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	/** 能否开始拉动：下拉要内容在顶部，上拉要内容在底部 */
	private boolean isRefreshViewScroll(int deltaY) {
		// Moves shorter than the touch slop, and any move during a refresh, never start a pull.
		if (Math.abs(deltaY) < mTouchSlop || mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (deltaY > 0 && mEnablePullTorefresh && isContentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mEnablePullLoadMoreDataStatus && isContentAtBottom()) {
			mPullState = PULL_UP;
			// 底部从 -高度 的下边距开始，逐渐露出
			LayoutParams lp = (LayoutParams) mFooterView.getLayoutParams();
			lp.bottomMargin = -mFooterViewHeight;
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setLayoutParams(lp);
			return true;
		}
		return false;
	}

	/**
	 * An empty list counts as at the top. Otherwise the first adapter item must be the first
	 * visible one, with its top at or below the top padding. With no content view, the whole area
	 * counts as at the top.
	 */
	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (mContentView instanceof ScrollView) {
			return mContentView.getScrollY() <= 0;
		}
		return true;
	}

	/**
	 * Mirrors isContentAtTop. The last item must be visible with its bottom inside the bottom
	 * padding. A ScrollView is at the bottom once scrollY plus its height covers its child's
	 * measured height.
	 */
	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (mContentView instanceof ScrollView) {
			ScrollView sv = (ScrollView) mContentView;
			View child = sv.getChildAt(0);
			return child == null || child.getMeasuredHeight() <= sv.getScrollY() + sv.getHeight();
		}
		return true;
	}

	/** 下拉中：头部跟随手指 (阻尼一半)，超过头部高度提示松开刷新 */
	private void headerPrepareToRefresh(int deltaY) {
		// For example, with a height of 120, a margin of -120 and a delta of 60 give -90. The
		// margin stays within -120 to 120, so the header can be overpulled by its own height.
		int newTopMargin = Math.min(mHeaderViewHeight, getHeaderTopMargin() + deltaY / 2);
		setHeaderTopMargin(Math.max(-mHeaderViewHeight, newTopMargin));
		// The text and arrow change only when the margin crosses 0, so the rotation is not
		// restarted on every move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.ptr_release_to_refresh);
			rotate(mHeaderImageView, 0, 180);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.ptr_pull_to_refresh);
			rotate(mHeaderImageView, 180, 0);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	/** 上拉中：底部从下方露出 */
	private void footerPrepareToRefresh(int deltaY) {
		// An upward drag has a negative delta, so subtracting half of it grows the bottom margin.
		// For example, with a height of 100, a margin of -100 and a delta of -40 give -80.
		int newMargin = Math.min(mFooterViewHeight, getFooterBottomMargin() - deltaY / 2);
		LayoutParams lp = (LayoutParams) mFooterView.getLayoutParams();
		lp.bottomMargin = Math.max(-mFooterViewHeight, newMargin);
		mFooterView.setLayoutParams(lp);
		if (newMargin >= 0 && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.ptr_release_to_load);
			rotate(mFooterImageView, 0, 180);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (newMargin < 0 && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.ptr_pull_to_load);
			rotate(mFooterImageView, 180, 0);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Fill-after keeps the arrow at its end angle until the next rotation or clearAnimation.
	 */
	private void rotate(ImageView image, float from, float to) {
		RotateAnimation anim = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(200);
		anim.setFillAfter(true);
		image.startAnimation(anim);
	}

	/** 开始下拉刷新：显示头部的进度条并回调 OnHeaderRefreshListener */
	public void headerRefreshing() {
		if (mHeaderState == REFRESHING) {
			return;
		}
		mHeaderState = REFRESHING;
		mLock = true;
		setHeaderTopMargin(0);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.ptr_refreshing);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** 刷新结束：收起头部，恢复初始状态 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.ptr_pull_to_refresh);
		mHeaderState = PULL_TO_REFRESH;
		// The lock stays set only if the footer is still in REFRESHING.
		mLock = mFooterState == REFRESHING;
	}

	private void hideFooter() {
		LayoutParams lp = (LayoutParams) mFooterView.getLayoutParams();
		// The margin is reset as well, so the next pull up reveals the footer from fully hidden.
		lp.bottomMargin = -mFooterViewHeight;
		mFooterView.setLayoutParams(lp);
		mFooterView.setVisibility(View.GONE);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * The params are set again so the margin change requests a new layout.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getFooterBottomMargin() {
		return ((LayoutParams) mFooterView.getLayoutParams()).bottomMargin;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	/** 下拉刷新回调 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(NewPullToRefreshView view);
	}
}
