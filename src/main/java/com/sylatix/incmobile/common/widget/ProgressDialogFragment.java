/*
 * A dialog fragment that shows an indeterminate spinner with a message. newInstance stores the
 * message and an owner fragment id in the arguments Bundle, which survives re-creation, and sets
 * the cancelable flag on the fragment. Together these three values let two dialogs be compared. On
 * dismissal the owner id is reported to the host activity, which must implement DismissListener.
 */
package com.sylatix.incmobile.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public final class ProgressDialogFragment extends com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment {
    
    public interface DismissListener {
        void onDismissed(int ownerFragId);
    }

    public static ProgressDialogFragment newInstance(final CharSequence msg, final boolean cancelable, final int ownerFragId) {
		
		final ProgressDialogFragment frag = new ProgressDialogFragment();
        frag.setCancelable(cancelable);
        
        final Bundle b = new Bundle();
        b.putCharSequence("message", msg);
        b.putInt("ownerFragId", ownerFragId);
        frag.setArguments(b);
		
		return frag;
	}
	
	/**
	 * Dialogs match when the message text is equal by content (two nulls count as equal),
	 * cancelability is the same and owner ids agree.
	 */
	public boolean isSameDialog(final ProgressDialogFragment other) {
		return TextUtils.equals(other.getMessage(), getMessage()) && 
				other.isCancelable() == isCancelable() &&
				other.getOwnerFragId() == getOwnerFragId();
	}
	
	private CharSequence getMessage() {
		return getArguments().getCharSequence("message");
	}
	
	private int getOwnerFragId() {
	    // getInt returns 0 if the key was never stored.
	    return getArguments().getInt("ownerFragId");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    dialog.setIndeterminate(true);
	    dialog.setMessage(getMessage());
		return dialog;
	}
	
	@Override
	public void onDismiss(final DialogInterface dialog) {
	    super.onDismiss(dialog);
	    // Once the fragment is detached getActivity is null, so only an attached dialog notifies
	    // its owner. The cast throws ClassCastException if the activity does not implement
	    // DismissListener.
	    if (getActivity() != null) {
	        ((DismissListener) getActivity()).onDismissed(getOwnerFragId());
	    }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.onAttach(activity);
        } else {
            super.onAttach(activity);
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onDetach() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.onDetach();
        } else {
            super.onDetach();
        }
    }
}
