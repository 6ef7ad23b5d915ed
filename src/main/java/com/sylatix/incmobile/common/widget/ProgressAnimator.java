package com.sylatix.incmobile.common.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;

/**
 * Progress indicator manager
 */
@SuppressLint("NewApi")
public final class ProgressAnimator {
	public interface ProgressListener {
		/**
		 * Called when progress is updated
		 */
		void onProgressUpdated();
	}
	
	/**
	 * After a fixed 500 ms start delay, progress runs from 10 to 100 over 500 ms, so it moves at
	 * about 0.5 s and reaches 100 at about 1 s.
	 */
	private static int START_PROGRESS = 10;
	private static long DURATION_MS = 500;
	
	private int progress;
	private ValueAnimator animator;
	private ProgressListener listener;
	
	public ProgressAnimator() {
		resetProgress();
	}
	
	/**
	 * Set the listener
	 */
	public void setListener(final ProgressListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clears any references to listener and current animator
	 */
	public void release() {
		cancelAnimation();
		listener = null;
	}
	
	/**
	 * Get current progress value
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Reset progress and cancel the current animation
	 */
	public void restart() {		
		// Only resets; call startAnimationIfNeeded() or restartAnimation() to animate again.
		resetProgress();
	}

	/**
	 * Start animation if needed
	 */
	public void startAnimationIfNeeded() {
		// ValueAnimator exists only from Honeycomb on; older versions never animate and stay at
		// 100.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// progress 0 with no animator means reset and not yet started; after any update this
			// does nothing until the next reset.
			if(progress == 0 && animator == null) {
				startAnimation();
			}
		}
	}

	/**
	 * Pause animation
	 */
	public void pause() {
		cancelAnimation();
	}

	/**
	 * Reset progress to 0 (100 before Honeycomb) and cancel the current animation
	 */
	public void resetProgress() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progress = 0;
		}
		else {
			progress = 100;
		}
		
		cancelAnimation();
	}

	/**
	 * Restart animator if needed
	 */
	public void restartAnimation() {		
		// On Honeycomb and later the reset leaves progress 0 and animator null, so the check below
		// always passes there.
		resetProgress();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(progress == 0 && animator == null) {
				startAnimation();
			}
		}
	}

	/**
	 * Start animator from START_PROGRESS -> 100%
	 */
	private void startAnimation() {
		animator = ValueAnimator.ofInt(START_PROGRESS, 100);
		animator.setDuration(DURATION_MS);
		animator.setStartDelay(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Progress stays 0 during the start delay; the first update sets it to
				// START_PROGRESS.
				progress = ((Integer) animation.getAnimatedValue()).intValue();
				
				if(listener != null) {
				    listener.onProgressUpdated(); 
				}
			}
		});
		animator.start();
	}

	/**
	 * Stop current animation if needed
	 */
	private void cancelAnimation() {
		if(animator != null) {
			if(animator.isRunning()) {
				animator.cancel();
			}
		
			// Dropping the update listeners stops a cancelled animator from calling back or
			// keeping this object alive.
			animator.removeAllUpdateListeners();
			animator = null;
		}
	}
}
