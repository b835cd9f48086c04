// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * 行可以左滑的ListView：每行由前视图和后视图叠成，左滑前视图露出后视图。
 * 前视图和后视图按id名"front"、"back"查找；行布局里没有这两个id时，行的第一个子视图为后视图，
 * 最后一个子视图为前视图。适配器的getView里须调用recycle(view, position)。
 */
public class SwipeListView extends ListView {

	private BaseSwipeListViewListener swipeListViewListener;
	/** 已滑开的行（适配器中的位置，不含表头） */
	private final Set<Integer> opened = new HashSet<Integer>();
	private final int frontId, backId;
	private final int touchSlop;

	private float downX, downY;
	/** 按下的行在适配器中的位置（不含表头） */
	private int downPosition = INVALID_POSITION;
	private View downRow, downFront;
	private float startTranslation;
	private boolean swiping;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frontId = context.getResources().getIdentifier("front", "id", context.getPackageName());
		backId = context.getResources().getIdentifier("back", "id", context.getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.swipeListViewListener = listener;
	}

	private View frontOf(View row) {
		View front = frontId != 0 ? row.findViewById(frontId) : null;
		if (front == null && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			front = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
		}
		return front != null ? front : row;
	}

	private View backOf(View row) {
		View back = backId != 0 ? row.findViewById(backId) : null;
		if (back == null && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			back = ((ViewGroup) row).getChildAt(0);
		}
		return back;
	}

	/**
	 * 滑开时前视图左移的距离：后视图比行窄时为后视图宽度，否则为行宽的三分之一
	 */
	private float openOffset(View row) {
		View back = backOf(row);
		if (back != null && back.getWidth() > 0 && back.getWidth() < row.getWidth()) {
			return back.getWidth();
		}
		return row.getWidth() / 3f;
	}

	/**
	 * 适配器的getView里调用：按该行是否滑开摆放前视图，并设置前后视图的点击回调
	 */
	public void recycle(View row, final int position) {
		View front = frontOf(row);
		front.setTranslationX(opened.contains(position) ? -openOffset(row) : 0);
		front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (swipeListViewListener != null) {
					swipeListViewListener.onClickFrontView(position);
				}
			}
		});
		View back = backOf(row);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (swipeListViewListener != null) {
						swipeListViewListener.onClickBackView(position);
					}
				}
			});
		}
	}

	/**
	 * 移除一行：它后面各行的滑开状态前移一位，然后回调onDismiss
	 */
	public void dismiss(int position) {
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row != null) {
			frontOf(row).setTranslationX(0);
		}
		Set<Integer> moved = new HashSet<Integer>();
		for (Integer p : opened) {
			if (p < position) {
				moved.add(p);
			} else if (p > position) {
				moved.add(p - 1);
			}
		}
		opened.clear();
		opened.addAll(moved);
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismiss(new int[] { position });
		}
	}

	/**
	 * 关闭所有滑开的行
	 */
	public void closeOpenedItems() {
		opened.clear();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (first + i >= getHeaderViewsCount() && first + i < getCount() - getFooterViewsCount()) {
				frontOf(getChildAt(i)).setTranslationX(0);
			}
		}
	}

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		int listPosition = pointToPosition((int) downX, (int) downY);
		downRow = listPosition != INVALID_POSITION ? getChildAt(listPosition - getFirstVisiblePosition()) : null;
		// 表头表尾不能滑
		if (downRow != null && (listPosition < getHeaderViewsCount()
				|| listPosition >= getCount() - getFooterViewsCount())) {
			downRow = null;
		}
		downPosition = listPosition - getHeaderViewsCount();
		downFront = downRow != null ? frontOf(downRow) : null;
		startTranslation = downFront != null ? downFront.getTranslationX() : 0;
	}

	/**
	 * 水平移动超过触摸阈值且大于竖直移动时开始滑动
	 */
	private boolean checkSwipeStart(MotionEvent ev) {
		if (!swiping && downFront != null) {
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			if (dx > touchSlop && dx > dy) {
				swiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkSwipeStart(ev)) {
				return true;
			}
			break;
		}
		return swiping || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (action == MotionEvent.ACTION_MOVE && !swiping && checkSwipeStart(ev)) {
			// 列表自身的按下和滚动取消
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		float offset = openOffset(downRow);
		float tx = Math.max(-offset, Math.min(0, startTranslation + ev.getX() - downX));
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			downFront.setTranslationX(tx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过一半就滑开，否则回位
			if (tx < -offset / 2) {
				downFront.setTranslationX(-offset);
				opened.add(downPosition);
			} else {
				downFront.setTranslationX(0);
				opened.remove(downPosition);
			}
			swiping = false;
			downFront = null;
			downRow = null;
			break;
		}
		return true;
	}
}
