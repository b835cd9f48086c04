// Stand-in for MStickyListHeadersListView, a pull-to-refresh wrapper around the served
// StickyListHeadersListView (stickylistheaders 2.7.0): the served AAR lacks this class and no registry
// serves it. Callers use it as PullToRefreshListView is used: setMode, setOnRefreshListener
// (OnRefreshListener2<StickyListHeadersListView>), getRefreshableView() and onRefreshComplete(), so it
// is a PullToRefreshBase over a StickyListHeadersListView.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class MStickyListHeadersListView extends PullToRefreshBase<StickyListHeadersListView> {

	public MStickyListHeadersListView(Context context) {
		super(context);
	}

	public MStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
		StickyListHeadersListView listView = new StickyListHeadersListView(context, attrs);
		// The attributes carry this wrapper's own id; the inner list gets the usual list id instead.
		listView.setId(android.R.id.list);
		return listView;
	}

	/** The list shows its first row from the top (or nothing at all). */
	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView().getWrappedList();
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Position 0 may be a header view, so the first two positions count as the start.
		if (list.getFirstVisiblePosition() <= 1) {
			View first = list.getChildAt(0);
			if (first != null) {
				return first.getTop() >= list.getTop();
			}
		}
		return false;
	}

	/** The list shows its last row down to its bottom (or nothing at all). */
	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView().getWrappedList();
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = list.getCount() - 1;
		int lastVisiblePosition = list.getLastVisiblePosition();
		// The last position may be a footer view, so the last two positions count as the end.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			View last = list.getChildAt(lastVisiblePosition - list.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= list.getBottom();
			}
		}
		return false;
	}
}
