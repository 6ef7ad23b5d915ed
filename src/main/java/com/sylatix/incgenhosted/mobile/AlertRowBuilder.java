/*
 * Builds and rebinds the rows of an alert list. Each row shows date, alert type and amount, and
 * when expanded also the reason, card, merchant and recipients. The constructor formats a sample
 * amount in the session currency once, so every new row gets the same minimum amount width.
 * bindRow inflates a row or reuses one through a holder stored as a tag, picks the card that
 * supplies time zone and currency, and reads the shared SelectedIds set to choose collapsed or
 * expanded. Tapping show-details calls requestDetails and adds the alert id to the set; tapping
 * hide-details removes it and posts a redraw of the parent.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.cards.UserProfileStore;
import com.sylatix.incgenhosted.mobile.model.Alert;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.paging.ResumedCallback;
import com.sylatix.incmobile.common.cache.SelectedIds;
import com.sylatix.incmobile.common.util.CurrencyFormats;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.util.StringUtils;
import com.sylatix.incmobile.common.widget.DateView;
import com.sylatix.incmobile.common.widget.DelegateFragment;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public final class AlertRowBuilder {

  /**
   * Child views of one row, looked up once at inflation and kept under the view_buddy tag so a
   * recycled row skips the findViewById calls.
   */
  private static final class AlertRowHolder {
    private DateView dateView;
    private TextView typeText;
    private TextView amountText;
    private View showDetailsView;
    private View hideDetailsView;
    private View expansionView;
    private TextView reasonText;
    private TextView cardNameText;
    private TextView cardTypeCaption;
    private TextView cardTypeText;
    private TextView merchantText;
    private TextView recipientText;
  }

  private final DelegateFragment errorSink;
  private final Context context;
  private final LayoutInflater layoutInflater;
  /**
   * Ids of the alerts whose rows are expanded. The row click listeners change this set, so the
   * expanded state belongs to the alert id and not to a recycled row view.
   */
  private final SelectedIds expandedRows;
  /**
   * Upper-cased amount text built from a fixed sample amount. It is used only to measure the
   * minimum width of the amount column and is never displayed.
   */
  private final String amountHint;
  private final StatsModule dataSource;
  private final UserProfileStore session;

  public AlertRowBuilder(DelegateFragment sink, Context ctx, LayoutInflater inflater,
      SelectedIds expandedRows, StatsModule dataCache, UserProfileStore sessionInfo) {
    context = ctx;
    errorSink = sink;
    layoutInflater = inflater;
    this.expandedRows = expandedRows;
    dataSource = dataCache;
    session = sessionInfo;

    // The hint uses the session currency, while rows below format amounts in each card's currency,
    // so the width follows the session currency.
    final Currency currency = session.getCurrency();
    String amountStr = CurrencyFormats.getCurrencyFormat(currency).format(new BigDecimal("8888"));
    amountHint = StringUtils.toUpper(context.getString(R.string.amount_field, amountStr));
  }

  /**
   * A null row is inflated and gets a new holder; otherwise the holder is taken from its tag.
   * Every field is set on every bind, because a recycled row still shows the previous alert.
   */
  public View bindRow(View row, final ViewGroup parent, final Alert alert) {

    AlertRowHolder holder;
    if (row == null) {
      row = layoutInflater.inflate(R.layout.alerts_row, parent, false);
      holder = new AlertRowHolder();
      holder.dateView = (DateView) row.findViewById(R.id.date);
      holder.typeText = (TextView) row.findViewById(R.id.alert_type_text);
      holder.amountText = (TextView) row.findViewById(R.id.amount_text);
      holder.showDetailsView = row.findViewById(R.id.show_details);
      holder.hideDetailsView = row.findViewById(R.id.hide_details);
      holder.expansionView = row.findViewById(R.id.expansion);
      holder.reasonText = (TextView) row.findViewById(R.id.reason_text);
      holder.cardNameText = (TextView) row.findViewById(R.id.card_name_text);
      holder.cardTypeCaption = (TextView) row.findViewById(R.id.card_type_caption);
      holder.cardTypeText = (TextView) row.findViewById(R.id.card_type_text);
      holder.merchantText = (TextView) row.findViewById(R.id.merchant_text);
      holder.recipientText = (TextView) row.findViewById(R.id.recipient_text);

      // Minimum width is the hint's text width in the view's paint plus left and right padding.
      // Amounts shorter than the hint then keep the column the same width on every row.
      int w = (int) holder.amountText.getPaint().measureText(amountHint);
      holder.amountText.setMinWidth(w + holder.amountText.getPaddingLeft()
          + holder.amountText.getPaddingRight());
      // Every row built here carries its holder under this tag. The else branch depends on that,
      // so a row passed in must have come from this method.
      row.setTag(R.id.view_buddy, holder);
    } else {
      holder = (AlertRowHolder) row.getTag(R.id.view_buddy);
    }

    // This profile comes from the StatsModule, not from the session field, and is used only for
    // the virtual-card check in the expanded part.
    UserProfileStore profile = dataSource.getProfile();

    final long alertId = alert.getAlertId();
    CardAccount card;
    // A non-zero mapped id selects that card from the session. Zero falls back to the first
    // session card, so the session must hold at least one card.
    if (alert.getMappedCpnId() != 0) {
      card = session.findCard(alert.getMappedCpnId());
    } else {
      card = session.getCards().get(0);
    }

    // Date and alert type name
    final Date alertDate = alert.getDateSent();
    // The date is shown in the chosen card's time zone, not the device's.
    holder.dateView.setDate(alertDate, card.getTimeZone());
    final String controlDescription = alert.getControlDescription();
    holder.typeText.setText(controlDescription);

    // Text color and drawable.
    if (alert.isViewed()) {
      // Four drawable cases come from viewed or unviewed and whether the first action contains
      // "BLOCK". For example, an unviewed alert whose first action contains "BLOCK" gets
      // ic_small_block_unread.
      if(alert.getFirstAlertAction().contains("BLOCK")){
        holder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_block_read, 0, 0,
          0);
      }else{
        holder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_alert_read, 0, 0,
            0);
      }

      // Viewed alerts dim date, type and amount to the tertiary color. Both branches set all three
      // colors because a recycled row may still hold the other state.
      holder.dateView.setTextColor(context.getResources().getColor(R.color.tertiary_text_light));
      holder.typeText.setTextColor(context.getResources().getColor(R.color.tertiary_text_light));
      holder.amountText.setTextColor(context.getResources().getColor(R.color.tertiary_text_light));
    } else {
      if(alert.getFirstAlertAction().contains("BLOCK")){
        holder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_block_unread, 0, 0,
          0);
      }else{
        holder.typeText
            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_alert_unread, 0, 0, 0);
      }
      holder.dateView.setTextColor(context.getResources().getColor(R.color.primary_text_light));
      holder.typeText.setTextColor(context.getResources().getColor(R.color.primary_text_light));
      holder.amountText.setTextColor(context.getResources().getColor(R.color.primary_text_light));
    }

    // Amount
    String amountText;
    // If the profile supports multiple currencies and the transaction currency code differs from
    // the session's, the transaction amount is shown with a label built from that code. Otherwise
    // the alert amount is shown in the card's currency. For example, a session in one currency and
    // a transaction in another takes the first branch.
    if (session.getUserProfile().isMultiCurrencySupported()
        && !alert.getTransactionCurrencyCode().equals(session.getCurrencyCode())) {
      String currencyCode =
          context.getString(R.string.amount_field_multi_currency,
              alert.getTransactionCurrencyCode());
      String amountStr =
          CurrencyFormats.getCurrencyFormatWithSymbol(card.getCurrency(), currencyCode)
              .format(alert.getTransactionAmount());
      amountText = context.getString(R.string.amount_field, amountStr);
    } else {
      String amountStr =
          CurrencyFormats.getCurrencyFormat(card.getCurrency()).format(alert.getAlertAmount());
      amountText = context.getString(R.string.amount_field, amountStr);
    }
    holder.amountText.setText(amountText);

    // Collapsed row. Tapping marks an unviewed alert read and marks the alert expanded.
    if (!expandedRows.isSelected(alertId)) {
      holder.showDetailsView.setVisibility(View.VISIBLE);
      holder.hideDetailsView.setVisibility(View.GONE);
      holder.expansionView.setVisibility(View.GONE);

      // A new listener is made on every bind and captures this alert and id. A recycled row's
      // button therefore always acts on the alert bound last.
      holder.showDetailsView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          requestDetails(alert, errorSink, dataSource);
          // The id is selected right after the read request starts, so the row counts as expanded
          // whatever the request later reports.
          expandedRows.select(alertId);
        }
      });
    } else {
      // In the expanded state hide-details and the expansion area are shown, and the fields below
      // are filled.
      holder.showDetailsView.setVisibility(View.GONE);
      holder.hideDetailsView.setVisibility(View.VISIBLE);
      holder.expansionView.setVisibility(View.VISIBLE);

      holder.hideDetailsView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          expandedRows.deselect(alertId);
          // After the id is deselected, a redraw of the parent is posted to run later on its
          // message queue.
          parent.post(new Runnable() {
            public void run() {
              parent.invalidate();
            }
          });
        }
      });

      // The reason line repeats the same control description shown as the type.
      holder.reasonText.setText(controlDescription);

      // Card
      holder.cardNameText.setText(alert.getCardAlias());
      // Card type caption and value appear only when the profile offers virtual cards. The value
      // "real" shows the real-card label; any other value, including null, shows the virtual
      // label.
      if (profile.hasVcnOffered()) {
        holder.cardTypeCaption.setVisibility(View.VISIBLE);
        holder.cardTypeText.setVisibility(View.VISIBLE);
        if ("real".equals(alert.getCardType())) {
          holder.cardTypeText.setText(context.getString(R.string.card_type_real));
        } else {
          holder.cardTypeText.setText(context.getString(R.string.card_type_virt));
        }
      } else {
        holder.cardTypeCaption.setVisibility(View.GONE);
        holder.cardTypeText.setVisibility(View.GONE);
      }

      // Merchant
      holder.merchantText.setText(alert.getMerchantName());

      // Recipients
      TextView textView = holder.recipientText;
      List<String> recipients = alert.getRecipients();
      // Null or empty recipients still set empty text, clearing what a recycled row showed. One
      // recipient is shown as is. Several are joined one per line, and the substring drops the
      // last newline: ["a", "b"] becomes "a\nb\n" and then "a\nb".
      if (recipients == null || recipients.size() == 0) {
        textView.setText("");
      } else if (recipients.size() == 1) {
        textView.setText(recipients.get(0));
      } else {
        StringBuilder sb = new StringBuilder();
        for (String recipient : recipients) {
          sb.append(recipient).append('\n');
        }
        textView.setText(sb.substring(0, sb.length() - 1));
      }
    }

    return row;
  }

  /**
   * Marks only unviewed alerts read. Stale and success results change nothing, because the row is
   * already shown, and an error becomes the host's title text.
   */
  public static void requestDetails(final Alert alert, final DelegateFragment errorSink,
      final StatsModule dataSource) {
    if (!alert.isViewed()) {
      // Mark the alert read when it's expanded.
      dataSource.getAlerts().markRead(alert,
          new ResumedCallback(errorSink, false, new LoadListener<Alert>() {
            @Override
            public void onStale(Alert payload, Timestamp timestamp) {
              // noop, already displayed
            }

            @Override
            public void onSuccess(Alert payload, Timestamp timestamp) {
              // alert is already displayed (without details).
            }

            @Override
            public void onError(MessageException e) {
              // Just show the error as a title
              errorSink.getHost().setTitleText(e.getLocalizedMessage());
            }
          }));
    }
  }
}
