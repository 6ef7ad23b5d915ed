package com.sylatix.incmobile.common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtils {
		
	/**
	 * Sets up a listener for all views to clear focus on touch outside the keyboard
	 */
	public static void setupKeyboardHiding(final View view) {
	    // Set up touch listener for non-text box views to hide keyboard.
	    if (!(view instanceof EditText)) {

	        view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(final View v, MotionEvent event) {
	            	// Acts only on the initial touch, and only when the view's context is itself
	            	// an Activity; wrapped contexts are skipped.
	            	if (event.getAction() == MotionEvent.ACTION_DOWN && v.getContext() instanceof Activity) {	            		
	            		final Activity activity = (Activity) v.getContext();
	            		final View activityView = activity.getCurrentFocus();
	            		if (activityView instanceof EditText) {
	            			activityView.clearFocus();
	            			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	            			// Uses the touched view's window token, which belongs to the same
	            			// window as the focused field.
	            			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            		}
	            	}
	                // The touch is never consumed, so the view's own click and touch handling
	                // still runs.
	                return false;
	            }	            
	        });
	    }

	    // If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {

	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

	            final View innerView = ((ViewGroup) view).getChildAt(i);

	            // Covers the subtree as it is now; views added later get no listener, and any
	            // existing touch listener on a non-EditText view is replaced.
	            setupKeyboardHiding(innerView);
	        }
	    }
	}
}
