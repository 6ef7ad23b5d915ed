/*
 * Binds a CardAccount to a row view for card lists, in compact or expanded mode chosen at
 * construction. The constructor captures the application context and precomputes sample count
 * strings. bindView inflates a row the first time, caches its child views in a ViewHolder under a
 * tag, and on every call refills the image, alias, counts and click listeners. Every click starts
 * an activity through the owning fragment, so that fragment must stay attached while rows are
 * shown.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatix.incgenhosted.mobile.cards.UserProfileStore;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incmobile.common.util.DisplayUtils;

public final class RealCardRowRenderer {

    private final LayoutInflater inflater;
    private final Fragment fragment;
    private final Context context;
    private final String purchasesSample;
    private final String alertsSample;
    private boolean expanded;

    private final UserProfileStore profile;

    public RealCardRowRenderer(
        Fragment fragment, LayoutInflater inflater, boolean expanded,
        UserProfileStore profile) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.expanded = expanded;
        this.profile = profile;
        // The fragment must be attached here, because getActivity() is dereferenced; callers build
        // the renderer in onCreateView.
        this.context = fragment.getActivity().getApplicationContext();

        // Plural strings for a two-digit count serve only as width samples for the count labels in
        // bindView.
        purchasesSample = context.getResources().getQuantityString(R.plurals.num_purchases,
                88, 88);
        alertsSample = context.getResources().getQuantityString(R.plurals.num_alerts,
                88, 88);
    }


    public View bindView(View convertView, ViewGroup parent, final CardAccount card){
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.realcard_row, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.cardImage = (ImageView) convertView.findViewById(R.id.card_image);
            viewHolder.aliasText = (TextView) convertView.findViewById(R.id.card_alias_text);

            viewHolder.reducedDetails = convertView.findViewById(R.id.details_reduced);
            viewHolder.fullDetails = convertView.findViewById(R.id.details_full);
            viewHolder.virtualText1 = (TextView) convertView.findViewById(R.id.virtcards_text1);
            viewHolder.virtualText2 = (TextView) convertView.findViewById(R.id.virtcards_text2);
            viewHolder.purchasesText = (TextView) convertView.findViewById(R.id.purchases_text);
            viewHolder.alertsText = (TextView) convertView.findViewById(R.id.alerts_text);

            // The minimum width is the sample text plus both paddings, 20dp and the compound
            // drawable padding, so rows keep the same width as counts change. Example: 100px of
            // text, 8px paddings, 20dp at density 2 (40px) and 4px drawable padding give 160px.
            int purchaseWidth = (int) viewHolder.purchasesText.getPaint().measureText(purchasesSample);
            viewHolder.purchasesText.setMinWidth(purchaseWidth + viewHolder.purchasesText.getPaddingLeft() + DisplayUtils.dpToPx(fragment.getActivity(), 20) + viewHolder.purchasesText.getCompoundDrawablePadding() + viewHolder.purchasesText.getPaddingRight());

            int alertWidth = (int) viewHolder.alertsText.getPaint().measureText(alertsSample);
            viewHolder.alertsText.setMinWidth(alertWidth + viewHolder.alertsText.getPaddingLeft() + DisplayUtils.dpToPx(fragment.getActivity(), 20) + viewHolder.alertsText.getCompoundDrawablePadding() + viewHolder.alertsText.getPaddingRight());

            convertView.setTag(R.id.view_buddy, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.view_buddy);
        }
        // The id is stored on the holder so the row click listener reads whichever card was bound
        // to this view last.
        viewHolder.cardId = card.getId();

        // The image is loaded on every bind because a recycled view still shows the previous
        // card's image.
        profile.loadCardImage(card.getId(), viewHolder.cardImage);

        viewHolder.aliasText.setText(card.getAlias());

        TextView vtextView;
        // Compact rows show the reduced block with virtualText1. Expanded rows show the full block
        // with virtualText2 plus purchase and alert counts.
        if(!expanded){
            viewHolder.reducedDetails.setVisibility(View.VISIBLE);
            viewHolder.fullDetails.setVisibility(View.GONE);
            vtextView = viewHolder.virtualText1;
        }
        else{
            viewHolder.reducedDetails.setVisibility(View.GONE);
            viewHolder.fullDetails.setVisibility(View.VISIBLE);
            vtextView = viewHolder.virtualText2;
            viewHolder.purchasesText.setText(context.getResources().getQuantityString(R.plurals.num_purchases, card.getRecentPurchasesCount(), card.getRecentPurchasesCount()));
            // Listeners are replaced on every bind so a recycled row never opens the card it
            // showed before.
            viewHolder.purchasesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = PurchasesActivity.createIntent(context, card.getId(), card.getId());
                    fragment.startActivity(intent);
                }
            });

            if (card.isAlsOffered()){
                viewHolder.alertsText.setVisibility(View.VISIBLE);
                int unreadCount = card.getUnreadAlerts();
                viewHolder.alertsText.setText(context.getResources().getQuantityString(R.plurals.num_alerts, unreadCount, unreadCount));

                // The icon reflects whether any alerts are unread; passing 0 for the other sides
                // clears those drawables.
                if(unreadCount > 0){
                    viewHolder.alertsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_alert_unread, 0, 0, 0);
                }else
                    viewHolder.alertsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_alert_read, 0, 0, 0);

                viewHolder.alertsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AlertsActivity.createIntent(context, card.getId(), card.getId());
                        fragment.startActivity(intent);
                    }
                });
            }
            else{
                // The view is hidden here and made visible again in the other branch, because
                // recycled views keep their last visibility.
                viewHolder.alertsText.setVisibility(View.GONE);
            }
        }

        // The virtual-card count is shown as a plain integer and, when clicked, opens
        // CardsActivity filtered to this card.
        if(card.isVcnOffered()){
            vtextView.setVisibility(View.VISIBLE);
            vtextView.setText(Integer.toString(card.getVcnCount()));
            vtextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CardsActivity.createIntent(context, false, card.getId());
                    fragment.startActivity(intent);
                }
            });
        }
        else{
            vtextView.setVisibility(View.GONE);
        }

        // A final copy for the anonymous listener; it reads cardId at click time, not at bind
        // time.
        final ViewHolder clickHolder = viewHolder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = RealCardDetailActivity.createIntent(context, clickHolder.cardId);
                fragment.startActivity(intent);
            }
        });


        return convertView;
    }


    private static final class ViewHolder {
        private ImageView cardImage;
        private TextView aliasText;
        private View reducedDetails;
        private View fullDetails;
        private TextView virtualText1;
        private TextView virtualText2;
        private TextView purchasesText;
        private TextView alertsText;
        private long cardId;

    }
}
