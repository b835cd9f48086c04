// Stand-in for the ArcMenu library's menu (com.capricorn.ArcMenu): no registry serves it.
// A menu whose items fan out on an arc (ArcLayout). The app toggles it with showMenu(); tapping an
// item folds the menu and then runs the item's listener.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ArcMenu extends FrameLayout {

	private final ArcLayout arcLayout;

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcLayout = new ArcLayout(context);
		addView(arcLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void addItem(View item, final OnClickListener listener) {
		arcLayout.addView(item);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				arcLayout.switchState();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/** Opens the menu if it is closed, closes it if it is open. */
	public void showMenu() {
		arcLayout.switchState();
	}
}
