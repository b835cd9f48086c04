/*
 * Turns raw touch events on a chat row's views into click and long-press callbacks.
 * setLongClickEvent gives each of the ten AdaWrap views its own listener, but all of them share
 * this object's counter, flags, last position, Handler and pending Runnable. A DOWN schedules a
 * check 800 ms later, and that check fires onLongClickEvent only if no newer DOWN is pending and
 * the finger has neither lifted nor moved beyond 20 pixels. An UP fires onClickEvent while the
 * latest check is still unspent.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.torvero.android.yst.ui.chat.adapter.ChatAdapter;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.Lg;

public class TouchToLongClick {
	Context context; 

	private Runnable mLongPressRunnable;

	/**
	 * Raised on each DOWN and lowered by each check that runs, so it reaches 0 only in the latest
	 * DOWN's check. For example, two quick DOWNs give 2; the first check leaves 1 and does
	 * nothing, and the second reaches 0.
	 */
	private int mCounter;

	private int mLastMotionY;
	private int mLastMotionX;

	private boolean isReleased;
	private boolean isMoved;

	private static final int TOUCH_SLOP = 20;
	/**
	 * Created lazily on the first DOWN and bound to the Looper of the thread that delivers touch
	 * events.
	 */
	private Handler hander;

	ITouchCallback callback;

	public TouchToLongClick(Context context,ITouchCallback callback) {
		this.context = context;
		this.callback = callback;
 
	}

	/**
	 * A separate listener is made for each view, yet they all share this object's state.
	 */
	public void setLongClickEvent(final ChatAdapter.AdaWrap vAdaWrap,final ChatMsgBean info,final int index) {
		vAdaWrap.yst_layout_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));

		vAdaWrap.yst_layout_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		
		vAdaWrap.yst_img_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_img_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));

		vAdaWrap.yst_contain_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_contain_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		
		vAdaWrap.yst_iv_img_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_iv_img_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		 
		vAdaWrap.yst_video_play_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_video_play_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		
	}

	private View.OnTouchListener getOnTouchListener(final ChatAdapter.AdaWrap vAdaWrap,
			final ChatMsgBean info, final int index) {
		View.OnTouchListener touchLisntener = new View.OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				int x = (int) event.getX();
				final int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					mCounter++;
					isReleased = false;
					isMoved = false;
					postDelayed(getRunable(vAdaWrap, info, v, index, event),
							800);
					break;

				case MotionEvent.ACTION_MOVE:
					if (!isMoved) {
						// Once the finger leaves the 20-pixel square around the DOWN point on
						// either axis, the gesture counts as moved until the next DOWN.
						if ((Math.abs(mLastMotionX - x) > TOUCH_SLOP)
								|| (Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
							isMoved = true;
						}
					}
					break;
				// A cancel marks the gesture released without firing a click.
				case MotionEvent.ACTION_CANCEL:
					isReleased = true;
					break;
				case MotionEvent.ACTION_UP:
					getUpEvent(vAdaWrap, info, v, index);
					isReleased = true;
					break;
				}
				 
				// Returning true consumes every event, so the views' own built-in click and
				// long-click handling never runs.
				return true;
			}
		};
		return touchLisntener;
	}

	protected void postDelayed(Runnable runable, int longPressTimeout) {
		if (hander == null)
			hander = new Handler();

		hander.postDelayed(runable, longPressTimeout);
	}

	/**
	 * Called only after postDelayed has created the Handler, because it is reached only from a
	 * scheduled Runnable.
	 */
	protected void removeCallbacks() {
		if (mLongPressRunnable != null) {
			hander.removeCallbacks(mLongPressRunnable);
			mLongPressRunnable = null;
		}
	}

	protected Runnable getRunable(final ChatAdapter.AdaWrap vAdaWrap, final ChatMsgBean info, final View v,
			final int index, final MotionEvent event) {
		// Overwrites the previous Runnable reference. Older checks still run and lower the
		// counter, but they can no longer be removed.
		mLongPressRunnable= new Runnable() {
			public void run() {
				mCounter--;
				if ( (mCounter <= 0)&& (!isReleased)&& (!isMoved)) { // long click event
					showBgColorTmp(vAdaWrap.yst_layout_left);
					showBgColorTmp(vAdaWrap.yst_layout_right);
					performLongClick(vAdaWrap, info, v, index, event, true);
					removeCallbacks();
				} else
				{
					// A stale check leaves a newer pending Runnable untouched; only the current
					// one clears itself.
					if (mLongPressRunnable == this)
						removeCallbacks();
				}
			}
		};
		return mLongPressRunnable;
	}
	
	protected void performLongClick(final ChatAdapter.AdaWrap vAdaWrap,
			final ChatMsgBean info, final View v, final int index,
			MotionEvent event, boolean longClick) {

		callback.onLongClickEvent(vAdaWrap, v, info, index);

		return;

	}

	/**
	 * Marks the view as selected for 300 ms, which briefly highlights it.
	 */
	private void showBgColorTmp(final View view) {
		view.setSelected(true);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				view.setSelected(false);
			}
		}, 300);

	}


	protected boolean getUpEvent(final ChatAdapter.AdaWrap vAdaWrap,
			final ChatMsgBean info, final View v, final int index) {

		// The reference is cleared once the long press fires or the current check expires, so
		// releasing after either does not also count as a click.
		if (mLongPressRunnable != null)
			callback.onClickEvent(vAdaWrap, v, info, index);

		return true;
	}

	/**
	 * 单击，长按事件回调接口
	 */
	public interface ITouchCallback {

		public void onLongClickEvent(final ChatAdapter.AdaWrap vAdaWrap,
				final View v, final ChatMsgBean info, final int index);

		public void onClickEvent(final ChatAdapter.AdaWrap vAdaWrap, final View v,
				final ChatMsgBean info, final int index);
	}
	 
	private void debug(String value) {
		Lg.debug(value);
	}
	 
}
