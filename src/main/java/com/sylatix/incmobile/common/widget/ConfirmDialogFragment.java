/*
 * Shows a one-button alert whose title and message come from the fragment's arguments, so they
 * survive fragment recreation. When created with finishOnComplete, the hosting activity is
 * finished both on the OK button and when the dialog is dismissed. isSameContent lets callers
 * avoid showing the same message twice.
 */
package com.sylatix.incmobile.common.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.sylatix.incmobile.common.resources.ResourceIds;

/**
* A simple fragment displaying a message and a confirm button.
*/
public final class ConfirmDialogFragment extends com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment {
    
    public static ConfirmDialogFragment newInstance(CharSequence content, boolean finishOnComplete) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle arguments = new Bundle();
        // The title is always stored as null, so getTitle returns null and no title text is shown.
        arguments.putString("title", null);
        arguments.putCharSequence("content", content);
        arguments.putBoolean("finishOnComplete", finishOnComplete);
        fragment.setArguments(arguments);
        
        return fragment;
    }
    
    /**
     * Compare the content in the arguments. 
     */
    public final boolean isSameContent(final ConfirmDialogFragment another) {
        // TextUtils.equals treats two nulls as equal, so two dialogs with null titles match on
        // content alone.
        return TextUtils.equals(another.getTitle(), getTitle())
                && TextUtils.equals(another.getContent(), getContent());
    }
    
    private String getTitle() {
        return getArguments().getString("title");
    }
    
    private CharSequence getContent() {
        return getArguments().getCharSequence("content");
    }
    
    private boolean isFinishOnComplete() {
        return getArguments().getBoolean("finishOnComplete");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setIcon(null)
                .setMessage(getContent())
                .setPositiveButton(ResourceIds.StringIds.alert_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The OK button only finishes the activity; the dialog closes
                                // itself after the click.
                                if (isFinishOnComplete()) {
                                    getActivity().finish();
                                }
                            }

                        }).create();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Checks the activity because a dismiss can arrive after the fragment has been detached,
        // when getActivity is null.
        if (isFinishOnComplete() && getActivity() != null) {
            // finish on complete
            getActivity().finish();
        }
        super.onDismiss(dialog);
    }
}
