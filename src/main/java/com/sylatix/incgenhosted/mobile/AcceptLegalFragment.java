/*
 * Shows the legal documents a user must accept during login and redraws itself from the
 * LoginManager's current state. Every button press, dialog dismissal, resume and listener callback
 * ends in updateView. That method either loads the terms-and-conditions or privacy page into the
 * WebView, shows a confirming progress indicator, reports a pending login error, or, once logged
 * in, opens the dashboard and finishes the activity. The state listener is registered only between
 * onResume and onPause, and onResume redraws immediately to catch changes made while paused. Back
 * presses step the login flow back one phase, or schedule a logout when there is no earlier phase.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.login.LoginManager;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;
import com.sylatix.incmobile.common.widget.LeaveReason;
import com.sylatix.incmobile.common.widget.ProgressDialogFragment;

public final class AcceptLegalFragment extends BaseSherlockFragment implements ProgressDialogFragment.DismissListener {

    /**
     * Login manager that owns the legal flow: it supplies the state, records acceptance, steps
     * back and schedules logout.
     */
    @Inject private LoginManager cardLegalService;

    @Inject private StatsModule statsModule;

    private TextView headerText;

    private WebView webView;

    private Button acceptButton;

    private Button cancelButton;

    /**
     * Registered with the login manager only while resumed, so any state change redraws the
     * screen.
     */
    private Callback refreshListener = new Callback() {

        @Override
        public void invoke() {
            updateView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been created with an arguments bundle, since getArguments
        // is used without a null check.
        getArguments().putString("AnalyticsManager.stateName", "Accept Legal");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.legal_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerText = (TextView) view.findViewById(R.id.header_text);
        webView = (WebView) view.findViewById(R.id.webview);
        acceptButton = (Button) view.findViewById(R.id.accept_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        // Returning true from shouldOverrideUrlLoading drops link navigation inside the legal
        // page, so only the loadUrl calls in updateView change what is shown.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse to load pages with invalid certificates.
                handler.cancel();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // updateView then reads whatever state acceptance produced, for example
                // LEGAL_CONFIRMING, which shows the progress indicator.
                cardLegalService.acceptLegal(true);
                updateView();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel does not leave the screen directly; enforceLegal runs and the resulting
                // state decides what updateView shows next.
                cardLegalService.enforceLegal();
                updateView();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Views are dropped here, so updateView must not run until onViewCreated sets them again;
        // the listener is already removed because onPause comes before onDestroyView.
        headerText = null;
        webView = null;
        acceptButton = null;
        cancelButton = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause, so at most one registration exists at a time.
        cardLegalService.addListener(refreshListener);
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        cardLegalService.removeListener(refreshListener);
    }

    @Override
    public void onDismissed(int id) {
        // Dismissing the progress dialog counts as a back step, but unlike onLeaveRequest the
        // result of handleBack is ignored and no logout is scheduled.
        cardLegalService.handleBack();
        updateView();
    }

    @Override
    public boolean onLeaveRequest(LeaveReason code) {
        boolean result = false;
        // A back press is handled entirely here and returns false; every other leave reason is
        // passed to the base class.
        if (code == LeaveReason.LEAVE_BACK_PRESSED) {
            if (cardLegalService.handleBack()) {
                // We're just moving one phase back. Refresh the view.
                updateView();
            } else {
                // We need to actually log out.
                cardLegalService.scheduleLogout(false, true, false);
            }
        } else {
            result = super.onLeaveRequest(code);
        }
        return result;
    }

    private void updateView() {
        LoginManager.LoginState state = cardLegalService.getState();
        switch(state) {
            case LOGGED_IN:
                // Clean up unwanted progress indicators
                ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
                // The host activity is finished after the dashboard starts, so back from the
                // dashboard does not return to the legal screen.
                Intent intent = new Intent(getActivity().getApplicationContext(), DashboardActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
            case LEGAL_CONFIRMING:
                ((BaseFragmentActivity) getActivity()).showProgress(true, getString(R.string.legal_confirming), true, getId());
                break;
            case LEGAL_TNC_REQUIRED:
                // Clean up unwanted progress indicators
                ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
                headerText.setText(R.string.legal_tnc_header);
                String tncUrl = statsModule.getProfile().getUserProfile().getTncUrl();
                // Load TnC window
                if (!tncUrl.equals(webView.getUrl())) {
                    webView.loadUrl(tncUrl);
                }
                break;
            case LEGAL_PRIV_REQUIRED:
                // Clean up unwanted progress indicators
                ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
                headerText.setText(R.string.legal_priv_header);
                // Load privacy page.
                String privUrl = statsModule.getProfile().getUserProfile().getPrivacyUrl();
                if (!privUrl.equals(webView.getUrl())) {
                    webView.loadUrl(privUrl);
                }
                break;
            default:
                // Clean up unwanted progress indicators
                ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
                // The pending error is shown only if one exists; a null result means there is
                // nothing to report.
                MessageException loginError = cardLegalService.consumeError();
                if (loginError != null) {
                    ((BaseFragmentActivity) getActivity()).showMessage(loginError.getLocalizedMessage());
                }
                break;
        }
    }
}
