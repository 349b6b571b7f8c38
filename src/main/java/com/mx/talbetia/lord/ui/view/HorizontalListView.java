/*
 * Horizontally scrolling adapter view that keeps children only for items in view and recycles the
 * rest through a queue handed back to the adapter as convert views. Touches go to a gesture
 * detector: drags change mNextX, while flings and scrollTo start Scroller runs. Each change calls
 * requestLayout, and onLayout moves from mCurrentX to mNextX by removing items that left the view,
 * adding items on the newly exposed side and placing the rest. While the Scroller runs, onLayout
 * posts another layout request, so the scroll advances one layout pass at a time. Data changes
 * rebuild the children at the current position; invalidation returns to the start.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表 (分类标签栏、商城横条等)。
 * 只创建可见的项，滑出的项回收再用；手指拖动、甩动滚动，点击一项回调 OnItemClickListener，
 * scrollTo(x) 平滑滚到横向位置 x。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	protected ListAdapter mAdapter;
	protected Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Adapter position just left of the first child; -1 when item 0 is the first child.
	 */
	private int mLeftViewIndex = -1;// 最左边子控件左边一项的位置
	/**
	 * Adapter position just right of the last child, which is the next item fillListRight adds.
	 */
	private int mRightViewIndex = 0;// 最右边子控件右边一项的位置
	/**
	 * Scroll position the children are currently laid out for; mNextX is the position the next
	 * layout should show.
	 */
	protected int mCurrentX;
	protected int mNextX;
	/**
	 * Largest scroll position. It stays at Integer.MAX_VALUE until the last item has been added
	 * once.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left edge of the first child relative to this view, zero or negative. It grows by each
	 * removed left child's width and shrinks by each prepended one.
	 */
	private int mDisplayOffset = 0;
	/**
	 * Views taken off either side, polled as convert views for the next items.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private boolean mDataChanged = false;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				// Only flags the change; onLayout does the rebuild.
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidation drops the scroll position and all children, so the list starts again
			// from item 0.
			reset();
			invalidate();
			requestLayout();
		}
	};

	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private synchronized void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		// The Scroller and detector are made once; later calls through reset() only clear the
		// position state.
		if (mScroller == null) {
			mScroller = new Scroller(getContext());
			mGesture = new GestureDetector(getContext(), mOnGesture);
		}
	}

	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Recycled views came from the previous adapter, so they aren't offered to the new one.
		mRemovedViewQueue.clear();
		reset();
	}

	/** 平滑滚动到横向位置 x (像素) */
	public synchronized void scrollTo(int x) {
		// Starts at mNextX, so a scroll begun during a drag doesn't jump back first; the
		// Scroller's default duration applies.
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		requestLayout();
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Items without params default to wrap width and full height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Callers pass -1 to append at the right end and 0 to insert at the left.
		addViewInLayout(child, viewPos, params, true);
		measureItem(child, getWidth(), getHeight());
	}

	private void measureItem(View child, int width, int height) {
		LayoutParams params = child.getLayoutParams();
		// A fixed width is exact; otherwise the item may be at most this view's width, or any
		// width before this view has one.
		int widthSpec = params != null && params.width >= 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
		int heightSpec;
		// A fixed height is exact. MATCH_PARENT is exact only once this view's height is known;
		// otherwise the height is capped or left free.
		if (params != null && params.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (params != null && params.height == LayoutParams.MATCH_PARENT && height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, height > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度为 wrap_content 时取第一项的高度
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// Borrows a recycled view to measure item 0, then gives it back, so no child is added
			// during measuring.
			View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			if (child.getLayoutParams() == null) {
				child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			// A limit of 0, for an unspecified height, lets measureItem measure the item with no
			// height cap.
			int limit = heightMode == MeasureSpec.AT_MOST ? MeasureSpec.getSize(heightMeasureSpec) : 0;
			measureItem(child, MeasureSpec.getSize(widthMeasureSpec), limit);
			mRemovedViewQueue.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// Example: an 80 px item with 10 px padding on each side gives 100; with an AT_MOST of
			// 90 the view is 90.
			if (limit > 0) {
				height = Math.min(height, limit);
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// Rebuilds from scratch. After initView, mCurrentX is 0 and mNextX is the old position, so
		// fillListRight refills from item 0 and positionItems shifts the row left by that old
		// position.
		if (mDataChanged) {
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamping ends any fling or scrollTo at either end. The upper bound only applies once
		// mMaxX is known.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// dx is how far the children move. Dragging content left by 30 from mCurrentX 100 makes
		// mNextX 130 and dx -30.
		int dx = mCurrentX - mNextX;
		// The order matters: removal and filling test edges shifted by dx before positionItems
		// actually moves the children.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished()) {
			// Each layout pass advances the scroll one step; the post keeps passes coming until
			// the Scroller finishes.
			post(mRequestLayout);
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		// With no children, both edges start at 0, so filling begins at the left edge.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		// Adds items while the shifted right edge of the row is still inside the width.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			// Example: with width 400, mCurrentX 0 and five 100 px items, the last lands with
			// rightEdge 500, so mMaxX is 100. Content narrower than the view gives 0.
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// 最后一项已放上，算出最大滚动距离
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		// Stops at item 0 (mLeftViewIndex -1) or once the left side is covered.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// Prepending moves the first child's start left by its width.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// A child has gone off the left once its right edge, after the shift, is at or before 0.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Likewise on the right, once a child's shifted left edge reaches the width; the right
		// index steps back so that item is added again later.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// The shift is applied once to the first child's start; the rest follow edge to edge
			// by measured width.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				// Every item sits at the top padding with its own measured height.
				child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first, and the detector also sees every event, so drags over
		// clickable items still scroll.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			// The velocity is negated because a leftward fling (negative velocityX) should raise
			// the scroll position; the result is bounded by 0 and mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	protected boolean onDown(MotionEvent e) {
		// A touch stops any running fling or scrollTo. Returning true keeps the detector tracking
		// the gesture.
		mScroller.forceFinished(true);
		return true;
	}

	private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				// distanceX is positive when the finger moves left, raising the scroll position;
				// onLayout clamps it.
				mNextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int index = childIndexAt(e);
			if (index >= 0) {
				// The child index plus the position before the first child gives the adapter
				// position; for example, mLeftViewIndex 4 and child index 2 give 7.
				int position = mLeftViewIndex + 1 + index;
				if (getOnItemClickListener() != null) {
					performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
				}
				if (getOnItemSelectedListener() != null) {
					getOnItemSelectedListener().onItemSelected(HorizontalListView.this, getChildAt(index),
							position, mAdapter.getItemId(position));
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int index = childIndexAt(e);
			if (index >= 0 && getOnItemLongClickListener() != null) {
				int position = mLeftViewIndex + 1 + index;
				getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(index),
						position, mAdapter.getItemId(position));
			}
		}
	};

	/** 触点下的子控件序号，没有返回 -1 */
	private int childIndexAt(MotionEvent e) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
					&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
