/*
 * Slides a view vertically by a pixel offset over 70 ms, then makes the move permanent by adding
 * the offset to the view's top margin.
 */
package com.sollaren.koobecaf.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class LayoutAnimator {
	public interface AnimationEndCallback {
		public void callEnd();
	}

	public static void moveView(final View v, final int offset) {
		moveView(v, offset, null);
	}

	public static void moveView(final View v, final int offset,
			final AnimationEndCallback cb) {
		// The view must sit in a RelativeLayout, because its params are cast to that type.
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();

		// X stays at 0 relative to the view, and Y moves from 0 to offset in absolute pixels, so a
		// positive offset moves the view down.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, offset);
		animation.setDuration(70);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The margin takes over from the animation. For example, topMargin 20 with offset
				// -30 ends at -10. Clearing the animation leaves only the margin to position the
				// view, and the callback runs after that.
				lp.topMargin += offset;
				v.setLayoutParams(lp);
				v.clearAnimation();

				if (cb != null) {
					cb.callEnd();
				}
			}
		});

		v.startAnimation(animation);
	}
}
