/*
 * Lists the profile's cards in a spinner, with an optional placeholder row at the top, drawing
 * each row from the StatsModule passed in. The list is built once, on the first getCount or
 * findPositionById call, and kept in items; later setter calls do not rebuild it, so the filter
 * flags must be set before the spinner first asks for a count. getView and getDropDownView inflate
 * different layouts but share bindView, which caches child lookups on each view and picks the
 * image source from the item kind. Item ids are the cpn ids, reported as stable.
 */
package com.sylatix.incgenhosted.mobile.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.CpnBase;
import com.sylatix.incgenhosted.mobile.model.CpnOffer;
import com.sylatix.incmobile.common.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class CardSpinnerAdapter extends BaseAdapter {

    private final Context context;

    private final StatsModule cardRepository;

    /**
     * Null until loadItems runs; getItemAt, getItemId and bindView read it directly, so they
     * depend on a prior getCount or findPositionById.
     */
    private List<CpnBase> items;

    /**
     * When set, only cards whose isVcnOffered() is true are listed.
     */
    private boolean filterInactive = false;
    /**
     * When set, only cards whose isSupportsBudgetControls() is true are listed.
     */
    private boolean filterExpired = false;
    /**
     * Takes precedence over includeSelectCard; when both are set, only the all-cards row is added.
     */
    private boolean includeAllCards = false;
    private boolean includeSelectCard = false;

    public CardSpinnerAdapter(Context context, StatsModule cardRepository) {
        super();
        this.context = context;
        this.cardRepository = cardRepository;
    }

    public final void setFilterInactive(boolean filterInactive) {
        this.filterInactive = filterInactive;
    }

    public final void setFilterExpired(boolean filterExpired) {
        this.filterExpired = filterExpired;
    }

    public final void setIncludeSelectCard(boolean includeSelectCard) {
        this.includeSelectCard = includeSelectCard;
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }


    @Override
    public final int getCount() {
        loadItems();
        return items.size();
    }


    public final CpnBase getItemAt(int position) {
        return items.get(position);
    }


    @Override
    public final long getItemId(int position) {
        // The spinner passes this value as the id to its selection listener.
        return getItemAt(position).getCpnId();
    }


    @Override
    public final boolean hasStableIds() {
        return true;
    }


    /**
     * Returns the index of the first item whose cpn id matches, or -1. With ids [a, 5, 7], id 7
     * gives 2; id 9 runs the loop to 3, which equals size, so -1.
     */
    public final int findPositionById(final long id) {
        int position;
        loadItems();
        for (position = 0; position < items.size(); position++) {
            if (items.get(position).getCpnId() == id) {
                break;
            }
        }
        return position < items.size() ? position : -1;
    }


    // populate the view with information about the item at the specified position
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when given, otherwise inflates the closed-spinner layout
        // without attaching it.
        View result = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_spinner_item, parent, false);
        return bindView(position, result);
    }


    // populate the view with information about the item at the specified position
    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView != null) {
            result = convertView;
        }
        else {
            result = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_spinner_dropdown_item, parent, false);
            ((CheckableLinearLayout)result).setCheckedTextView((CheckedTextView)result.findViewById(R.id.card_alias_text));
        }
        return bindView(position, result);
    }


    private View bindView(int position, View result) {
        // The holder is stored under the view_buddy tag key, so each view runs findViewById only
        // once.
        ViewHolder holder = (ViewHolder) result.getTag(R.id.view_buddy);
        if (holder == null) {
            holder = new ViewHolder();
            holder.image = (ImageView) result.findViewById(R.id.card_image);
            holder.aliasText = (TextView) result.findViewById(R.id.card_alias_text);
            result.setTag(R.id.view_buddy, holder);
        }
        CpnBase item = getItemAt(position);

        // Items with id -1 get the default drawable instead of a loaded image.
        if (item.getCpnId() == -1) {
            holder.image.setImageResource(R.drawable.ic_card_default);
        }
        else if (item.isCard()) {
            // Real cards load their image through the profile; all other items go through the
            // virtual card list.
            cardRepository.getProfile().loadCardImage(item.getCpnId(), holder.image);
        }
        else {
            cardRepository.getVirtualCardList().showCardImage(item, holder.image);
        }
        holder.aliasText.setText(item.getAlias());
        return result;
    }


    private void loadItems() {
        if (items == null) {
            items = new ArrayList<CpnBase>();

            if (includeAllCards) {
                items.add(new CpnOffer(context.getString(R.string.all_cards)));
            }
            else if (includeSelectCard) {
                items.add(new CpnOffer(context.getString(R.string.select_card)));
            }

            for (CardAccount card : cardRepository.getProfile().getCards()) {
                if (!filterInactive || card.isVcnOffered()) {
                    if (!filterExpired || card.isSupportsBudgetControls()) {
                        items.add(card);
                    }
                }
            }
        }
    }
    
    // Intentionally does nothing.
    public static void noOp() {
    }

    /**
     * Caches the image and alias views of one row view.
     */
    private static final class ViewHolder {

        private ImageView image;
        private TextView aliasText;


        private ViewHolder() {
        }
    }
}
