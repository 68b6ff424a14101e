/*
 * Runs when FlashActionView's fade ends: it sets the torch-on or torch-off image according to
 * flashOn, then plays the view's second fade-in. The image is correct only because toggleFlash
 * updates flashOn before starting the first fade.
 */
package com.renlatro.view;

import android.view.animation.Animation;

import com.renlatro.controlcenter.iphonex.R;

public final class FlashAnimationListener implements Animation.AnimationListener {

	final FlashActionView flashView;

	public FlashAnimationListener(FlashActionView flashView) {
		this.flashView = flashView;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// nothing
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// nothing
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (flashView.flashOn) {
			flashView.setImageResource(R.drawable.action_flash_on);
		} else {
			flashView.setImageResource(R.drawable.action_flash);
		}

		// The second fade's listener does nothing, so the sequence ends when it finishes.
		flashView.flashAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public final void onAnimationStart(Animation animation) {
				// nothing
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
				// nothing
			}

			@Override
			public final void onAnimationEnd(Animation animation) {
				// nothing
			}
		});

		flashView.startAnimation(flashView.flashAnimation);
	}
}
