/*
 * Shows the details of one card, whose id travels in the fragment arguments, and keeps them
 * current from the profile held by the injected stats module. View references are looked up in
 * onViewCreated and dropped in onDestroyView, and updateViews must only run between those two
 * calls. While the fragment is resumed, a profile callback reruns updateViews whenever the profile
 * signals. onPause removes that callback. Each link opens another activity for the same card id.
 * refresh starts a profile fetch, and isRefreshing reports that fetch's state, which updateViews
 * passes on to the host activity's refresh indicator.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.paging.ResumedCallback;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;

/**
 * Shows card details.
 */
public final class CardDetailsFragment extends BaseSherlockFragment {

    /**
     * The id is stored under "cpnId", the key getCpnId reads back. Because it sits in the
     * arguments bundle rather than a field, Android restores it when it recreates the fragment.
     */
    public static CardDetailsFragment newInstance(long cpnId) {
        CardDetailsFragment fragment = new CardDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("cpnId", cpnId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, so a fragment not built through newInstance
     * would show card 0.
     */
    private long getCpnId() {
        return getArguments().getLong("cpnId");
    }

    /**
     * Supplies the profile that updateViews, the callback registration, refresh and isRefreshing
     * all read.
     */
    @Inject
    private StatsModule service;

    /** View of a real card. */
    private ImageView cardImage;
    private TextView aliasText;
    private TextView lastFourText;
    private TextView emailText;
    private TextView smsText;
    private TextView controlsLink;
    private TextView budgetLink;
    private TextView purchasesLink;
    private TextView alertsLink;
    private TextView virtcardsLink;
    private TextView addVirtcardLink;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when arguments were set, so the fragment must be created
        // through newInstance before this line can run.
        getArguments().putString("AnalyticsManager.stateName", "Card Details");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.realcard_detail_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups fill the fields that updateViews writes to, so updateViews cannot run
        // before this point.
        this.cardImage = (ImageView) view.findViewById(R.id.card_image);
        this.aliasText = (TextView) view.findViewById(R.id.card_alias_text);
        this.lastFourText = (TextView) view.findViewById(R.id.card_last_four_text);
        this.emailText = (TextView) view.findViewById(R.id.email_text);
        this.smsText = (TextView) view.findViewById(R.id.sms_text);
        this.controlsLink = (TextView) view.findViewById(R.id.controls_link);
        this.budgetLink = (TextView) view.findViewById(R.id.budget_link);
        this.purchasesLink = (TextView) view.findViewById(R.id.purchases_link);
        this.alertsLink = (TextView) view.findViewById(R.id.alerts_link);
        this.virtcardsLink = (TextView) view.findViewById(R.id.virtcards_link);
        this.addVirtcardLink = (TextView) view.findViewById(R.id.add_virtcard_link);

        // The id is copied to a final local so that every anonymous click listener below can
        // capture it.
        final long cpnId = getCpnId();

        controlsLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = CardControlsActivity.createIntent(
                        getActivity().getApplicationContext(), cpnId);
                startActivity(intent);
            }
        });

        budgetLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = BudgetSpentActivity.createIntent(
                        getActivity().getApplicationContext(), cpnId);
                startActivity(intent);
            }
        });

        purchasesLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = PurchasesActivity.createIntent(
                        getActivity().getApplicationContext(), cpnId, cpnId);
                startActivity(intent);
            }
        });

        alertsLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = AlertsActivity.createIntent(
                        getActivity().getApplicationContext(), cpnId, cpnId);
                startActivity(intent);
            }
        });

        virtcardsLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = CardsActivity.createIntent(
                        getActivity().getApplicationContext(), false, cpnId);
                startActivity(intent);
            }
        });

        addVirtcardLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = NewVirtCardActivity.createIntent(
                        getActivity().getApplicationContext(), cpnId);
                startActivity(intent);
            }
        });
    }

    @Override
    public final void onDestroyView() {
        // The references are cleared so the fragment does not keep the destroyed view hierarchy
        // alive. After this, updateViews would fail on null fields until onViewCreated runs again.
        this.cardImage = null;
        this.aliasText = null;
        this.lastFourText = null;
        this.emailText = null;
        this.smsText = null;
        this.controlsLink = null;
        this.budgetLink = null;
        this.purchasesLink = null;
        this.alertsLink = null;
        this.virtcardsLink = null;
        this.addVirtcardLink = null;

        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The listener is registered before the first updateViews, so a profile change that
        // arrives after this point still redraws the views.
        this.service.getProfile().addCallback(updateListener);

        updateViews();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The same updateListener instance that onResume added is removed here, so no updateViews
        // call reaches the fragment while it is paused.
        this.service.getProfile().removeCallback(updateListener);
    }

    /**
     * The listener is a single field so that add and remove receive the same object. Creating a
     * new one per call would leave the old one registered.
     */
    private Callback updateListener = new Callback() {
        @Override
        public void invoke() {
            updateViews();
        }
    };

    /**
     * The card is looked up again on every call, so the views always reflect the profile's current
     * copy. The lookup result is used without a null check, so the id must exist in the profile.
     */
    private void updateViews() {
        CardAccount card = service.getProfile().findCard(getCpnId());

        service.getProfile().loadCardImage(getCpnId(), cardImage);

        aliasText.setText(card.getAlias());
        lastFourText.setText(card.getCardLastFour());

        // TextUtils.isEmpty treats both null and "" as empty, so the row is hidden in either case
        // rather than showing blank text.
        if(!TextUtils.isEmpty(card.getEmailAddress())) {
            emailText.setText(card.getEmailAddress());
            emailText.setVisibility(View.VISIBLE);
        } else {
            emailText.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(card.getPhoneNumber())) {
            smsText.setText(card.getPhoneNumber());
            smsText.setVisibility(View.VISIBLE);
        } else {
            smsText.setVisibility(View.GONE);
        }

        // Both the controls link and the alerts link further below depend on isAlsOffered, so they
        // appear and disappear together.
        controlsLink.setVisibility(card.isAlsOffered() ?
                View.VISIBLE : View.GONE);

        budgetLink.setVisibility(card.isSupportsBudgetControls() ?
                View.VISIBLE : View.GONE);

        // The count is passed twice: the first copy picks the plural form and the second fills the
        // format argument. In English, 1 selects the "one" form and 3 selects the "other" form.
        purchasesLink.setText(getResources().getQuantityString(R.plurals.num_purchases,
                card.getRecentPurchasesCount(), card.getRecentPurchasesCount()));

        if(card.isAlsOffered()) {
            alertsLink.setVisibility(View.VISIBLE);
            int unreadAlerts = card.getUnreadAlerts();
            alertsLink.setText(getResources().getQuantityString(
                    R.plurals.num_new_alerts, unreadAlerts, unreadAlerts));

            // Any positive unread count shows the unread icon, and zero shows the read icon. The
            // three zeros mean no top, right or bottom drawable.
            if(unreadAlerts > 0) {
                alertsLink.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_reg_alert_unread, 0, 0, 0);
            } else {
                alertsLink.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_reg_alert_read, 0, 0, 0);
            }
        } else {
            alertsLink.setVisibility(View.GONE);
        }

        // The list link and the add link are shown or hidden as a pair, and only the list link
        // carries a count.
        if(card.isVcnOffered()) {
            virtcardsLink.setVisibility(View.VISIBLE);
            addVirtcardLink.setVisibility(View.VISIBLE);
            virtcardsLink.setText(getResources().getQuantityString(
                    R.plurals.num_virtcards, card.getVcnCount(), card.getVcnCount()));
        } else {
            virtcardsLink.setVisibility(View.GONE);
            addVirtcardLink.setVisibility(View.GONE);
        }

        ((BaseFragmentActivity) getActivity()).updateRefreshState();
    }

    // =========================================================================
    //  BaseFragmentActivity Refresh
    // =========================================================================

    @Override
    public final boolean isRefreshing() {
        // The action bar refresh state follows the profile's refresh (fetchProfile).
        return service.getProfile().getState().isRefreshing();
    }

    /**
     * Views are redrawn both when the fetch completes and immediately after it starts, because
     * each updateViews call pushes the current refresh state to the host activity.
     */
    @Override
    public final void refresh() {
        // Reload the profile.
        LoadListener listener = new LoadListener() {
            // On success, the views are redrawn from the newly loaded profile, which also clears
            // the refresh indicator.
            @Override
            public void onSuccess(Object result, Timestamp timestamp) {
                updateViews();
            }

            // Stale results leave the views unchanged.
            @Override
            public void onStale(Object result, Timestamp timestamp) {
                // Nothing.
            }

            // On error, the views are redrawn first so that the refresh indicator reflects the
            // finished fetch. Only then is the message shown.
            @Override
            public void onError(MessageException e) {
                updateViews();
                getHostActivity().showError(e.getLocalizedMessage(), false);
            }
        };

        // The listener is wrapped together with this fragment, and the wrapper, not the bare
        // listener, is what fetchProfile receives.
        ResumedCallback resumedListener = new ResumedCallback(this, false, listener);
        service.getProfile().fetchProfile(resumedListener);

        // Called right after the fetch starts, so updateRefreshState runs once the profile is
        // loading.
        updateViews();
    }

}
