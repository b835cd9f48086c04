// Stand-in for the HListView library's horizontal list (it.sephiroth.android.library.widget.HListView):
// no registry serves it. A plain horizontal list over a ListAdapter: it lays every item out left to
// right, scrolls and flings sideways, and reports taps on items to the OnItemClickListener. The app's
// lists are short (avatars, filters, stickers, picked images), so items are all kept as children;
// convert views are reused when the adapter's data changes.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillFromAdapter();
		}

		@Override
		public void onInvalidated() {
			fillFromAdapter();
		}
	};

	/** The child for each adapter position, and the view type it was made for. */
	private final List<View> itemViews = new ArrayList<View>();
	private final List<Integer> itemTypes = new ArrayList<Integer>();

	private final OverScroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX;
	private float lastX;
	private boolean dragging;

	private int contentWidth;
	private int pendingSelection = -1;

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		setHorizontalScrollBarEnabled(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		itemViews.clear();
		itemTypes.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scroller.forceFinished(true);
		scrollTo(0, 0);
		fillFromAdapter();
	}

	/** Scrolls so that the item at position is shown at the left edge (as far as the list allows). */
	public void setSelection(int position) {
		pendingSelection = position;
		requestLayout();
	}

	private void fillFromAdapter() {
		List<View> oldViews = new ArrayList<View>(itemViews);
		List<Integer> oldTypes = new ArrayList<Integer>(itemTypes);
		itemViews.clear();
		itemTypes.clear();
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			View convert = i < oldViews.size() && type >= 0 && oldTypes.get(i) == type ? oldViews.get(i) : null;
			View child = adapter.getView(i, convert, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, params, true);
			itemViews.add(child);
			itemTypes.add(type);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int totalWidth = getPaddingLeft() + getPaddingRight();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
				resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			child.layout(left, top, left + w, top + child.getMeasuredHeight());
			left += w;
		}
		contentWidth = left + getPaddingRight();
		if (pendingSelection >= 0 && pendingSelection < itemViews.size()) {
			scrollTo(clamp(itemViews.get(pendingSelection).getLeft() - getPaddingLeft()), 0);
		} else {
			scrollTo(clamp(getScrollX()), 0);
		}
		pendingSelection = -1;
	}

	private int maxScroll() {
		return Math.max(0, contentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch during a fling stops it and takes over the gesture.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startDrag(float x) {
		dragging = true;
		lastX = x;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			scroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev.getX());
			}
			if (dragging) {
				int dx = (int) (lastX - ev.getX());
				lastX = ev.getX();
				scrollTo(clamp(getScrollX() + dx), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minFlingVelocity && maxScroll() > 0) {
					scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
					postInvalidateOnAnimation();
				}
			} else {
				clickItemAt(ev.getX() + getScrollX(), ev.getY());
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			return true;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void clickItemAt(float x, float y) {
		for (int i = 0; i < itemViews.size(); i++) {
			View child = itemViews.get(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return Math.max(contentWidth, getWidth());
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return getScrollX();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return getWidth();
	}
}
