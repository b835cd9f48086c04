// Stand-in for the HListView library's AdapterView (it.sephiroth.android.library.widget.AdapterView):
// no registry serves it. A view group whose children come from an Adapter, with an item-click listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	/** Told when an item (a child view without its own click handling) is tapped. */
	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public final OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	/** Calls the item-click listener, if any; true when there was one. */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	/** The adapter's item at position, or null without an adapter or outside its range. */
	public Object getItemAtPosition(int position) {
		T adapter = getAdapter();
		return adapter == null || position < 0 || position >= adapter.getCount() ? null
				: adapter.getItem(position);
	}
}
