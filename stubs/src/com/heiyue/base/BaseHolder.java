// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.base;

import android.view.View;

/**
 * Row holder of a BaseSimpleAdapter: bindViews finds the row's views once, when the row is made,
 * and bindData fills them for each position the row shows.
 */
public abstract class BaseHolder<T> {

	public abstract void bindViews(View parentView);

	public abstract void bindData(T item, int position);
}
