/*
 * Builds a two-button alert from arguments kept in a Bundle, so the content, button labels and
 * decline params survive the fragment being recreated. The answer goes to the target fragment set
 * in newInstance rather than to the caller. Confirm calls onConfirmed, and both the decline button
 * and a cancel call onDeclined with the stored params. isSameDialog lets a host skip adding a
 * dialog that matches one already shown.
 */
package com.sylatix.incmobile.common.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * Confirmation dialog whose result goes to the target fragment, which must implement
 * ConfirmDialogListener.
 */
public final class ConfirmDeclineDialogFragment extends com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment {

	/**
	 * Implemented by the target fragment to receive the dialog's result.
	 */
	public interface ConfirmDialogListener {
		void onConfirmed();
		
		/**
		 * @param params the params passed to newInstance
		 */
		void onDeclined(Bundle params);
	}

	/**
	 * No params, so onDeclined receives null.
	 */
	public static ConfirmDeclineDialogFragment newInstance(final String content, final int confirmResId, final int declineResId, final Fragment targetFragment) {
		return newInstance(content, confirmResId, declineResId, null, targetFragment);
	}

	public static ConfirmDeclineDialogFragment newInstance(final String content, final int confirmResId, final int declineResId, final Bundle params, final Fragment targetFragment) {
		
		final ConfirmDeclineDialogFragment frag = new ConfirmDeclineDialogFragment();
		
        final Bundle b = new Bundle();
        // dialogId is always 0 here, so isSameDialog effectively compares only the content text.
        b.putInt("dialogId", 0);
        b.putString("content", content);
        b.putInt("confirmResId", confirmResId);
        b.putInt("declineResId", declineResId);
        // A null params bundle is stored as null and reaches onDeclined as null.
        b.putBundle("params", params);
        
        // The arguments are set before the fragment is added, as setArguments requires.
        frag.setArguments(b);
        // Request code 0 is unused; the result is delivered through ConfirmDialogListener rather
        // than onActivityResult.
        frag.setTargetFragment(targetFragment, 0);
		
		return frag;
	}
	
	public boolean isSameDialog(final ConfirmDeclineDialogFragment other) {		
		// TextUtils.equals treats two null contents as equal.
		return other.getDialogId() == getDialogId() && TextUtils.equals(other.getContent(), getContent());
	}

	private int getDialogId() {
		// getInt returns 0 when the key is absent.
		return getArguments().getInt("dialogId");
	}
	
	private String getContent() {
		return getArguments().getString("content");
	}	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    return new AlertDialog.Builder(getActivity())
	             .setTitle(null)
	             .setIcon(null)
	             .setMessage(getContent())
	             .setPositiveButton(getArguments().getInt("confirmResId"), new DialogInterface.OnClickListener() {
	                    // The target is cast on every click; a missing target or one without
	                    // ConfirmDialogListener fails here.
	                    public void onClick(DialogInterface dialog, int id) {
                    		((ConfirmDialogListener) getTargetFragment()).onConfirmed();
	                    }
	                })
	             .setNegativeButton(getArguments().getInt("declineResId"), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        // User declined the dialog
                    		((ConfirmDialogListener) getTargetFragment()).onDeclined(getArguments().getBundle("params"));
	                    }
	                })
	             .create();
	    
	}
	
	/**
	 * Cancelling with back or an outside touch counts as a decline and passes the same params as
	 * the decline button.
	 */
	@Override
	public void onCancel(DialogInterface dialog) { 
		((ConfirmDialogListener) getTargetFragment()).onDeclined(getArguments().getBundle("params"));
		// A button click dismisses the dialog rather than cancelling it, so the decline button and
		// this method never both fire for one answer.
		super.onCancel(dialog); 
	}	
}
