// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * View animations.
 */
public class AnimationUtil {

	public static final long DURATION = 300;

	/**
	 * Slides the view by distance pixels (right when positive, left when negative). When the
	 * slide ends the view keeps the new place: its right margin shrinks by distance. While the
	 * slide runs, view.getAnimation() is the running animation.
	 */
	public static void moveLeftOrRight(final View view, final float distance) {
		TranslateAnimation animation = new TranslateAnimation(0, distance, 0, 0);
		animation.setDuration(DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
					mlp.rightMargin -= (int) distance;
					view.clearAnimation();
					view.setLayoutParams(mlp);
				}
			}
		});
		view.startAnimation(animation);
	}
}
