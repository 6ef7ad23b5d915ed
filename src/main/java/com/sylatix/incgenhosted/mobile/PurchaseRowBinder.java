/*
 * Builds and fills list rows for purchases, reusing recycled row views through a holder stored in
 * a view tag. Each row shows the date, merchant and amount, and a shared SelectedIds set decides
 * whether its details section is expanded. The show and hide controls add the row's transaction id
 * to that set or remove it. The amount column gets a minimum width measured once from a sample
 * amount, which keeps the amounts aligned from row to row.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatix.incgenhosted.mobile.cards.UserProfileStore;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.Transaction;
import com.sylatix.incmobile.common.cache.SelectedIds;
import com.sylatix.incmobile.common.util.CurrencyFormats;
import com.sylatix.incmobile.common.util.StringUtils;
import com.sylatix.incmobile.common.widget.DateView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * Row view for purchase lists.
 */
public final class PurchaseRowBinder {

    /**
     * The holder caches the child views of one row so that recycled rows skip the findViewById
     * calls.
     */
    private static final class ViewHolder {
        private DateView dateView;
        private TextView merchantTitleText;
        private TextView amountText;
        private TextView statusText;
        private TextView cardNameText;
        private TextView purchaseTypeText;
        private TextView merchantText;
        private View showDetailsView;
        private View hideDetailsView;
        private View expansionView;
    }

    private final LayoutInflater inflater;
    /**
     * The set belongs to the caller. Rows only select or deselect ids in it, and membership
     * decides whether a row is expanded.
     */
    private final SelectedIds expandedIds;
    private final UserProfileStore dataSource;
    /**
     * This is the sample amount text that is measured to set each new row's minimum amount width.
     */
    private final String amountHint;
    private final Context context;

    public PurchaseRowBinder(Context context,
            LayoutInflater inflater, SelectedIds expandedIds, UserProfileStore dataSource) {
        this.inflater = inflater;
        this.expandedIds = expandedIds;
        this.dataSource = dataSource;
        this.context = context;

        NumberFormat format = CurrencyFormats.getCurrencyFormat(this.dataSource.getCurrency());
        String maxText = format.format(new BigDecimal("8888")); // Sample amount used to size the amount column.
        this.amountHint = StringUtils.toUpper(context.getString(R.string.amount_field, maxText));
    }

    public final View getView(View convertView, final ViewGroup parent, final Transaction item) {
        ViewHolder h;
        View view;
        // Only a new row pays for inflation, lookups and width measuring. A recycled row just
        // reads its holder back.
        if(convertView == null) {
            view = convertView = inflater.inflate(R.layout.purchases_row, parent, false);
            h = new ViewHolder();
            h.dateView = (DateView) view.findViewById(R.id.date);
            h.merchantTitleText = (TextView) view.findViewById(R.id.merchant_title_text);
            h.amountText = (TextView) view.findViewById(R.id.amount_text);
            h.statusText = (TextView) view.findViewById(R.id.status_text);
            h.cardNameText = (TextView) view.findViewById(R.id.card_name_text);
            h.purchaseTypeText = (TextView) view.findViewById(R.id.purchase_type_text);
            h.merchantText = (TextView) view.findViewById(R.id.merchant_text);
            h.showDetailsView = view.findViewById(R.id.show_details);
            h.hideDetailsView = view.findViewById(R.id.hide_details);
            h.expansionView = view.findViewById(R.id.expansion);

            // For example, a hint measured at 120 px with 8 px of padding on each side gives a
            // minimum width of 136 px.
            int minWidth = (int) h.amountText.getPaint().measureText(this.amountHint);
            minWidth += h.amountText.getPaddingLeft() + h.amountText.getPaddingRight();
            h.amountText.setMinWidth(minWidth);

            // The holder is stored under the view_buddy key, which the reuse branch reads back.
            convertView.setTag(R.id.view_buddy, h);
        } else {
            view = convertView;
            h = (ViewHolder) view.getTag(R.id.view_buddy);
        }

        // The id is captured as final so that the click listeners toggle this item's id even after
        // the view is recycled.
        final long id = item.getTransactionId();

        CardAccount account;
        // Use the mapped card if set, else the first card.
        if(item.getMappedCpnId() != 0) {
            account = dataSource.findCard(item.getMappedCpnId());
        } else {
            List<CardAccount> cards = dataSource.getCards();
            account = cards.get(0);
        }

        // The date is shown in the time zone of the card chosen above.
        h.dateView.setDate(item.getPurchaseDate(), account.getTimeZone());
        h.merchantTitleText.setText(item.getMerchantName());
        h.merchantTitleText.setCompoundDrawablesWithIntrinsicBounds(item.getCategoryIconRes(), 0, 0, 0);

        String amount;
        // For example, with multi-currency support on, a profile in USD and a transaction in EUR
        // take the first branch and format the transaction amount with "EUR" in the pattern.
        // Otherwise the purchase amount is formatted in the card's currency.
        if(dataSource.getUserProfile().isMultiCurrencySupported() && !item.getTransactionCurrency().equals(dataSource.getCurrencyCode())) {
            String message = context.getString(R.string.amount_field_multi_currency, item.getTransactionCurrency());
            String v = CurrencyFormats.getCurrencyFormatWithSymbol(account.getCurrency(), message).format(item.getTransactionAmount());
            amount = context.getString(R.string.amount_field, v);
        } else {
            String v = CurrencyFormats.getCurrencyFormat(account.getCurrency()).format(item.getPurchaseAmount());
            amount = context.getString(R.string.amount_field, v);
        }

        h.amountText.setText(amount);

        // A collapsed row shows only the show-details control, and tapping it adds the id to the
        // expanded set.
        if(!expandedIds.isSelected(id)) {
            h.showDetailsView.setVisibility(View.VISIBLE);
            h.hideDetailsView.setVisibility(View.GONE);
            h.expansionView.setVisibility(View.GONE);

            // Listeners are reassigned on every bind so that a recycled row never toggles the
            // previous item's id.
            h.showDetailsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    expandedIds.select(id);
                }
            });
        } else {
            h.showDetailsView.setVisibility(View.GONE);
            h.hideDetailsView.setVisibility(View.VISIBLE);
            h.expansionView.setVisibility(View.VISIBLE);
            h.hideDetailsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    expandedIds.deselect(id);

                    // After deselecting, the parent is redrawn so that the row collapses.
                    Runnable redraw = new Runnable() {
                        public void run() {
                            parent.invalidate();
                        }
                    };

                    // Invalidate the parent later on the UI thread.
                    parent.post(redraw);
                }
            });

            // The detail texts are filled only for expanded rows. Collapsed rows keep whatever a
            // recycled view held, but that text is hidden.
            h.statusText.setText(item.getStatusText(context));
            h.cardNameText.setText(item.getCardAlias());
            h.purchaseTypeText.setText(item.getCategoryName());
            h.merchantText.setText(item.getMerchantName());
        }

        return view;
    }

}
