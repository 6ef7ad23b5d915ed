/*
 * Shows the full details of one virtual card: its number, expiry, CVC, spending limit, status and
 * the real card's contact data, plus links to edit, purchases, alerts, copy, cancel and a legal
 * note. Two cached loads run side by side through StatsModule, the card record into cardData and
 * its rule set into spendSummary, while the real card's image loads into fullCardImage. Every load
 * callback stores its result and calls updateViews, which keeps a progress view up until
 * hasFullCardDetails sees all three present. On resume, and whenever the profile calls
 * stateListener, loadIfNeeded compares cache contexts and reloads both parts when either is newer.
 * Cancelling goes through a confirmation dialog that calls back onConfirmed.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.adapters.ResumeAwareImageListener;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incgenhosted.mobile.model.TotalSpendLimit;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.paging.ResumedCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.comm.error.ServerException;
import com.sylatix.incmobile.common.util.CurrencyFormats;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.util.StringUtils;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;
import com.sylatix.incmobile.common.widget.ConfirmDeclineDialogFragment;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;

public final class VirtCardDetailFragment extends BaseSherlockFragment implements ConfirmDeclineDialogFragment.ConfirmDialogListener {
  /**
   * Builds the fragment with the argument keys that getCpnId, getRealCardId and onCreate read
   * back, so these key strings must match.
   */
  public static VirtCardDetailFragment newInstance(final long cpnId, final long realCardId, final boolean isNewCard) {
    final VirtCardDetailFragment ret = new VirtCardDetailFragment();
    final Bundle args = new Bundle();
    args.putLong("cpnId", cpnId);
    args.putLong("realCardId", realCardId);
    args.putBoolean("isNewCard", isNewCard);
    ret.setArguments(args);
    return ret;
  }

  private long getCpnId() {
    return getArguments().getLong("cpnId");
  }

  private long getRealCardId() {
    return getArguments().getLong("realCardId");
  }

  @Inject
  private StatsModule cardManager;

  @Inject
  private AnalyticsManager analytics;

  private CardAccount realCard;

  /**
   * Null until the first onSuccess or onStale of the card load; spendSummary stays null until the
   * rule-set load succeeds, and its held value may itself be null.
   */
  private Holder<VirtualCard> cardData;
  private Holder<BudgetSnapshot> spendSummary;

  /**
   * Non-null only while that load is in flight; refresh and loadIfNeeded treat both handles being
   * null as idle.
   */
  private TaskHandle loadCardTask;
  private TaskHandle loadSpendTask;
  /**
   * Non-null while a cancel request is pending; updateViews shows the cancelling progress from it,
   * and onDestroy detaches it instead of cancelling it.
   */
  private TaskHandle cancelTask;

  private DateFormat dateFormat;
  private NumberFormat numberFormat;

  private TextView virtCardText;
  private TextView cardAliasText;
  private View progressView;

  private View detailsView;

  private ImageView fullCardImage;

  private TextView fullPan1Text;
  private TextView fullPan2Text;
  private TextView fullPan3Text;
  private TextView fullPan4Text;
  private TextView fullExpDateText;

  private TextView fullCvcCodeText;
  private TextView fullSpendingLimitCaption;
  private TextView fullSpendingLimitText;
  private TextView fullCardNameText;

  private TextView statusText;
  private TextView validTillCaption;
  private TextView validTillText;

  private TextView realCardNameText;

  private TextView emailText;

  private TextView smsText;

  private TextView legalLink;

  private TextView editLink;

  private TextView purchasesLink;

  private TextView alertsLink;

  private TextView copyLink;

  private TextView cancelLink;

  public VirtCardDetailFragment() {
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Stores the analytics state name in the arguments, picking the new-card name when isNewCard
    // was passed as true.
    getArguments().putString("AnalyticsManager.stateName",
        getArguments().getBoolean("isNewCard") ? "New Virtual Card Details" : "Virtual Card Details");

    // realCard is the real card's account, not the virtual card. It supplies the currency, names,
    // email, phone and issuer. It is used without a null check, so realCardId must name an account
    // the profile holds.
    realCard = cardManager.getProfile().findCard(getRealCardId());

    // Android's DateFormat gives the short date format from the user's device settings, used for
    // the valid-till date.
    dateFormat = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
    // The limit amount is formatted in the real card's currency, not in anything read from the
    // virtual card.
    numberFormat = CurrencyFormats.getCurrencyFormat(realCard.getCurrency());

    // Starts both loads before the view exists, so the first updateViews calls come from the
    // callbacks.
    loadData(false);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    // Pending loads are cancelled so their callbacks do not run against a destroyed fragment; both
    // handles are cleared so no later check sees them as busy.
    if (loadCardTask != null) {
      loadCardTask.cancel();
      loadCardTask = null;
    }
    if (loadSpendTask != null) {
      loadSpendTask.cancel();
      loadSpendTask = null;
    }
    if (cancelTask != null) {
      cancelTask.detach();
      cancelTask = null;
    }
    super.onDestroy();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.virtcard_detail_fragment, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    virtCardText = (TextView) view.findViewById(R.id.virtcard_text);
    cardAliasText = (TextView) view.findViewById(R.id.card_alias_text);
    progressView = view.findViewById(R.id.progress);

    detailsView = view.findViewById(R.id.details);

    fullCardImage = (ImageView) view.findViewById(R.id.full_card_image);

    fullPan1Text = (TextView) view.findViewById(R.id.full_pan1_text);
    fullPan2Text = (TextView) view.findViewById(R.id.full_pan2_text);
    fullPan3Text = (TextView) view.findViewById(R.id.full_pan3_text);
    fullPan4Text = (TextView) view.findViewById(R.id.full_pan4_text);
    fullExpDateText = (TextView) view.findViewById(R.id.full_exp_date_text);

    fullCvcCodeText = (TextView) view.findViewById(R.id.full_cvc_code_text);
    fullSpendingLimitCaption = (TextView) view.findViewById(R.id.full_spending_limit_caption);
    fullSpendingLimitText = (TextView) view.findViewById(R.id.full_spending_limit_text);
    fullCardNameText = (TextView) view.findViewById(R.id.full_card_name_text);

    statusText = (TextView) view.findViewById(R.id.status_text);
    validTillCaption = (TextView) view.findViewById(R.id.valid_till_caption);
    validTillText = (TextView) view.findViewById(R.id.valid_till_text);

    realCardNameText = (TextView) view.findViewById(R.id.realcard_name_text);

    emailText = (TextView) view.findViewById(R.id.email_text);

    smsText = (TextView) view.findViewById(R.id.sms_text);

    legalLink = (TextView) view.findViewById(R.id.legal_link);

    editLink = (TextView) view.findViewById(R.id.edit_link);

    purchasesLink = (TextView) view.findViewById(R.id.purchases_link);

    alertsLink = (TextView) view.findViewById(R.id.alerts_link);

    copyLink = (TextView) view.findViewById(R.id.copy_link);

    cancelLink = (TextView) view.findViewById(R.id.cancel_link);

    final long cpnId = getCpnId();

    // The real card's image fills fullCardImage; hasFullCardDetails needs its drawable, so the
    // details only appear after this image has loaded.
    cardManager.getVirtualCards().loadCardImage(getRealCardId(), fullCardImage, new ResumeAwareImageListener(this,
        new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
      @Override
      public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        // Acts only when the callback is for the current fullCardImage, then redraws because the
        // details may now be complete.
        if (view == fullCardImage) {
          updateViews();
        }
      }

      @SuppressWarnings("synthetic-access")
      @Override
      public void onLoadingFailed(final String imageUri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        if (view == fullCardImage) {
          // On failure it still redraws, then shows a generic server error; the progress flag
          // stays on while the details are incomplete.
          updateViews();
          final boolean showProgress = !hasFullCardDetails();
          ((BaseFragmentActivity) getActivity()).showError(new ServerException(getActivity().getApplicationContext())
              .getLocalizedMessage(), showProgress);
        }
      }

      @Override
      public void onLoadingStarted(final String imageUri, final View view) {
      }

      @Override
      public void onLoadingCancelled(final String imageUri, final View view) {
      }
    }));

    editLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final Intent intent = EditVirtCardActivity.createIntent(getActivity().getApplicationContext(), cpnId,
            getRealCardId());
        startActivity(intent);
      }
    });

    purchasesLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final Intent intent = PurchasesActivity
            .createIntent(getActivity().getApplicationContext(), cpnId, getRealCardId());
        startActivity(intent);
      }
    });

    alertsLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final Intent intent = AlertsActivity.createIntent(getActivity().getApplicationContext(), cpnId,
            getRealCardId());
        startActivity(intent);
      }
    });

    copyLink.setOnClickListener(new View.OnClickListener() {
      @SuppressWarnings({ "deprecation", "synthetic-access" })
      @Override
      public void onClick(final View v) {
        // Copies the full card number from cardData to the clipboard, labelled with
        // clipboard_pan_label where the API accepts a label.
        analytics.trackLocalAction("Virtual Card Details Clipboard");

        final String label = getString(R.string.clipboard_pan_label);
        final String payload = cardData.getValue().getCardNumber();

        // Below Honeycomb only the old text ClipboardManager exists and it takes plain text; from
        // API 11 on, the content ClipboardManager takes a ClipData with a label.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
          final android.text.ClipboardManager clipMan = (android.text.ClipboardManager) getActivity().getSystemService(
              Context.CLIPBOARD_SERVICE);
          if (clipMan != null) {
            clipMan.setText(payload);
          }
        } else {
          final android.content.ClipboardManager clipMan = (android.content.ClipboardManager) getActivity()
              .getSystemService(Context.CLIPBOARD_SERVICE);
          if (clipMan != null) {
            clipMan.setPrimaryClip(ClipData.newPlainText(label, payload));
          }
        }

        getHostActivity().showMessage(getString(R.string.copied_to_clipboard));
      }
    });

    cancelLink.setOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("synthetic-access")
      @Override
      public void onClick(final View v) {
        // Passes this fragment as the dialog listener, so confirming runs onConfirmed and
        // declining runs the empty onDeclined.
        getHostActivity().showConfirmation(getString(R.string.cancel_virtcard_conf), VirtCardDetailFragment.this);
      }
    });

    legalLink.setOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("synthetic-access")
      @Override
      public void onClick(final View v) {
        analytics.trackLocalAction("Virtual Card Details About");
        // The legal text is filled with the issuer name of the real card.
        getHostActivity().showMessage(getString(R.string.virtcard_legal, realCard.getIssuerName()));
      }
    });
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public void onDestroyView() {
    // Drops every view reference once the view is gone; because fullCardImage becomes null,
    // hasFullCardDetails returns false until views are bound again.
    virtCardText = null;
    cardAliasText = null;
    progressView = null;
    detailsView = null;
    fullCardImage = null;
    fullPan1Text = null;
    fullPan2Text = null;
    fullPan3Text = null;
    fullPan4Text = null;
    fullExpDateText = null;
    fullCvcCodeText = null;
    fullSpendingLimitCaption = null;
    fullSpendingLimitText = null;
    fullCardNameText = null;
    statusText = null;
    validTillCaption = null;
    validTillText = null;
    realCardNameText = null;
    emailText = null;
    smsText = null;
    legalLink = null;
    editLink = null;
    purchasesLink = null;
    alertsLink = null;
    copyLink = null;
    cancelLink = null;
    super.onDestroyView();
  }

  /**
   * Registered with the profile only between onResume and onPause; on each profile change it
   * checks for newer data and redraws.
   */
  private final Callback stateListener = new Callback() {
    @SuppressWarnings("synthetic-access")
    @Override
    public void invoke() {
      loadIfNeeded();
      updateViews();
    }
  };

  @Override
  public void onResume() {
    super.onResume();

    // Data may have arrived or gone stale while paused, so resuming first checks for a reload and
    // then redraws.
    loadIfNeeded();
    updateViews();

    cardManager.getProfile().addCallback(stateListener);
  }

  @Override
  public void onPause() {
    super.onPause();

    cardManager.getProfile().removeCallback(stateListener);
  }

  @Override
  public void refresh() {
    // An explicit refresh is ignored while either load still runs; otherwise it reloads both parts
    // with explicitRefresh true.
    if (loadCardTask == null && loadSpendTask == null) {
      loadData(true);
      updateViews();
    }
  }

  @Override
  public boolean isRefreshing() {

    // Reports refreshing only once the details are shown; during the first load the in-page
    // progress view covers it instead.
    return hasFullCardDetails() && (loadCardTask != null || loadSpendTask != null);
  }

  private void loadIfNeeded() {
    // Reloads only when the details are complete and no load runs, which keeps it from starting a
    // second load on top of the first.
    if (hasFullCardDetails() && loadCardTask == null && loadSpendTask == null) {

      // A positive compareTo means the virtual card list's context is newer than the one this card
      // was loaded under, so the card is reloaded.
      boolean recentNeeded = cardManager.getVirtualCardList().getContext()
          .compareTo(cardData.getValue().getContext()) > 0;
      // The rule-set check runs only when the card is not already stale and a summary value
      // exists; either case reloads both parts through loadData(false).
      boolean rulesNeeded = !recentNeeded && spendSummary.getValue() != null
          && cardManager.getRuleSets().getContext().compareTo(spendSummary.getValue().getContext()) > 0;
      if (recentNeeded || rulesNeeded) {

        loadData(false);
      }
    }
  }

  @SuppressWarnings("synthetic-access")
  private void loadData(final boolean explicitRefresh) {
    final long cpnId = getCpnId();
    // Both loads take ResumedCallback wrappers around their listeners; the two tasks are started
    // together and tracked separately.
    loadCardTask = cardManager.getVirtualCards().load(cpnId, explicitRefresh, new ResumedCallback(this,
        new LoadListener() {
      @Override
      public void onSuccess(final Object data, final Timestamp loadDate) {
        @SuppressWarnings("unchecked")
        final Holder<VirtualCard> dataHolder = (Holder<VirtualCard>) data;

        // Clearing the handle before updateViews lets isRefreshing and loadIfNeeded see this load
        // as done.
        loadCardTask = null;
        cardData = dataHolder;
        updateViews();
      }

      @Override
      public void onStale(final Object data, final Timestamp loadDate) {
        @SuppressWarnings("unchecked")
        final Holder<VirtualCard> dataHolder = (Holder<VirtualCard>) data;

        cardData = dataHolder;
        updateViews();
      }

      @Override
      public void onError(final MessageException e) {
        loadCardTask = null;
        // On error the sibling load is cancelled too, so both handles end null together and
        // refresh can start over.
        if (loadSpendTask != null) {
          loadSpendTask.cancel();
          loadSpendTask = null;
        }
        updateViews();
        // The error keeps the progress view up when there is nothing complete to show behind it.
        final boolean showProgress = !hasFullCardDetails();
        ((BaseFragmentActivity) getActivity()).showError(e.getLocalizedMessage(), showProgress);
      }
    }));

    // The rule set is keyed by this virtual card's id and false.
    final PurchaseKey key = new PurchaseKey(cpnId, false);
    loadSpendTask = cardManager.getRuleSets().load(key, explicitRefresh, new ResumedCallback(this,
        new LoadListener() {
      @Override
      public void onSuccess(final Object data, final Timestamp loadDate) {
        @SuppressWarnings("unchecked")
        final Holder<BudgetSnapshot> dataHolder = (Holder<BudgetSnapshot>) data;

        loadSpendTask = null;
        spendSummary = dataHolder;
        updateViews();
      }

      // Stale rule sets are ignored; spendSummary changes only on a fresh success.
      @Override
      public void onStale(final Object data, final Timestamp loadDate) {
      }

      @Override
      public void onError(final MessageException e) {
        loadSpendTask = null;
        if (loadCardTask != null) {
          loadCardTask.cancel();
          loadCardTask = null;
        }
        updateViews();
        final boolean showProgress = !hasFullCardDetails();
        ((BaseFragmentActivity) getActivity()).showError(e.getLocalizedMessage(), showProgress);
      }
    }));
  }

  @SuppressWarnings({ "cast", "deprecation" })
  private void updateViews() {
    // The header with last four digits and alias shows as soon as any card data exists, before the
    // full details are ready.
    if (cardData != null) {
      virtCardText.setVisibility(View.VISIBLE);
      cardAliasText.setVisibility(View.VISIBLE);

      virtCardText.setText(cardData.getValue().getLastFour());
      cardAliasText.setText(cardData.getValue().getAlias());
    } else {
      virtCardText.setVisibility(View.GONE);
      cardAliasText.setVisibility(View.GONE);
    }

    if (!hasFullCardDetails()) {

      progressView.setVisibility(View.VISIBLE);

      detailsView.setVisibility(View.GONE);
    } else {
      progressView.setVisibility(View.GONE);

      detailsView.setVisibility(View.VISIBLE);

      final VirtualCard card = cardData.getValue();

      final String pan = card.getCardNumber();
      // The card number is split into four groups of four characters; for example 1234567890123456
      // gives 1234, 5678, 9012 and 3456.
      fullPan1Text.setText(StringUtils.safeSubstring(pan, 0, 4));
      fullPan2Text.setText(StringUtils.safeSubstring(pan, 4, 8));
      fullPan3Text.setText(StringUtils.safeSubstring(pan, 8, 12));
      fullPan4Text.setText(StringUtils.safeSubstring(pan, 12, 16));

      fullExpDateText.setText(card.getExpirationDate());
      fullCvcCodeText.setText(card.getCvc2());

      // The limit comes from the totalSpend entry, cast to TotalSpendLimit; when there is no
      // summary value or no such entry, the caption and amount are hidden.
      BigDecimal limitAmount = null;
      if (spendSummary.getValue() != null && spendSummary.getValue().getEntryValue("totalSpend") != null) {
        limitAmount = ((TotalSpendLimit) spendSummary.getValue().getEntryValue("totalSpend")).getBlockValue();
      }
      if (limitAmount != null) {
        fullSpendingLimitCaption.setVisibility(View.VISIBLE);
        fullSpendingLimitText.setVisibility(View.VISIBLE);
        fullSpendingLimitText.setText(numberFormat.format(limitAmount));
      } else {
        fullSpendingLimitCaption.setVisibility(View.GONE);
        fullSpendingLimitText.setVisibility(View.GONE);
      }

      fullCardNameText.setText(realCard.getNameOnCard());

      statusText.setText(card.getStatusText());
      // The valid-till date shows only for an active or expired card that has a date; the edit
      // link uses the same rule.
      if (card.getValidUntil() != null && (card.isActive() || card.isExpired())) {
        validTillText.setText(dateFormat.format(card.getValidUntil().toDate()));

        validTillText.setVisibility(View.VISIBLE);
        validTillCaption.setVisibility(View.VISIBLE);
      } else {
        validTillText.setVisibility(View.GONE);
        validTillCaption.setVisibility(View.GONE);
      }

      realCardNameText.setText(realCard.getAlias());

      if (!TextUtils.isEmpty(realCard.getEmailAddress())) {
        emailText.setText(realCard.getEmailAddress());
        emailText.setVisibility(View.VISIBLE);
      } else {
        emailText.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(realCard.getPhoneNumber())) {
        smsText.setText(realCard.getPhoneNumber());
        smsText.setVisibility(View.VISIBLE);
      } else {
        smsText.setVisibility(View.GONE);
      }

      editLink.setVisibility((card.isActive() || card.isExpired()) && card.getValidUntil() != null
          ? View.VISIBLE
          : View.GONE);

      // Plural resources choose the wording by count and also fill it into the text.
      purchasesLink.setText(getResources().getQuantityString(R.plurals.num_purchases, card.getRecentPurchasesCount(),
          card.getRecentPurchasesCount()));

      final int numAlerts = card.getUnreadAlerts();
      alertsLink.setText(getResources().getQuantityString(R.plurals.num_new_alerts, numAlerts, numAlerts));
      // The unread-alert icon is used when any alert is unread, the read icon when there are none.
      if (numAlerts > 0) {
        alertsLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reg_alert_unread, 0, 0, 0);
      } else {
        alertsLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reg_alert_read, 0, 0, 0);
      }

      // Cancel shows for active or expired cards even when there is no valid-until date.
      cancelLink.setVisibility(card.isActive() || card.isExpired() ? View.VISIBLE : View.GONE);
    }

    ((BaseFragmentActivity) getActivity()).updateRefreshState();
    ((BaseFragmentActivity) getActivity()).showProgress(cancelTask != null,
        getResources().getString(R.string.cancelling), false, getId());
  }

  private boolean hasFullCardDetails() {
    // Complete means the card has a number, a rule summary holder has arrived, and the real card's
    // image has been drawn into the current view.
    return cardData != null && cardData.getValue().hasCardNumber() && spendSummary != null
        && fullCardImage != null
        && fullCardImage.getDrawable() != null;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public void onConfirmed() {
    // Starts the cancel and then calls updateViews, which shows the cancelling progress because
    // cancelTask is now set.
    analytics.trackLocalAction("Virtual Card Details Cancel");

    cancelTask = cardManager.getVirtualCards().cancelVirtualCard(getCpnId(), new ResumedCallback(this, new LoadListener() {
      @Override
      public void onSuccess(final Object data, final Timestamp loadDate) {
        cancelTask = null;
        // After a successful cancel, loadIfNeeded reloads the card if the cache contexts now show
        // newer data.
        loadIfNeeded();
        updateViews();
      }

      @Override
      public void onStale(final Object data, final Timestamp loadDate) {
      }

      @Override
      public void onError(final MessageException e) {
        // On failure the progress is cleared and the error is shown as a message, not through
        // showError.
        cancelTask = null;
        updateViews();
        getHostActivity().showMessage(e.getLocalizedMessage());
      }
    }));
    updateViews();
  }

  @Override
  public void onDeclined(final Bundle extras) {
  }
}
