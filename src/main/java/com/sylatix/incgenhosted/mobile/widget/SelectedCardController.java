/*
 * Shows the card with a fixed id in a decorator that takes the place of the
 * selected_card_container placeholder in a fragment's layout. For id -1 the decorator is hidden.
 * An id found among the profile's cards shows that card's image and alias. Any other id is looked
 * up among the virtual cards and shown as text, the last four digits and alias, with the image
 * hidden. Views are found in onViewCreated and released in onDestroyView.
 */
package com.sylatix.incgenhosted.mobile.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.cache.LifecycleHook;

// Shows the selected card.

public final class SelectedCardController extends LifecycleHook {

    private final Fragment fragment;

    private final StatsModule cardRepository;

    /**
     * -1 stands for no card and hides the decorator.
     */
    private final long cardId;

    private View decoratorView;
    private ImageView cardImage;
    private TextView virtualCardText;
    private TextView aliasText;

    public SelectedCardController(Fragment fragment, long cardId, StatsModule cardRepository) {
        this.fragment = fragment;
        this.cardRepository = cardRepository;
        this.cardId = cardId;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View content = view.findViewById(R.id.selected_card_container);
        ViewGroup parent = (ViewGroup) content.getParent();
        // Inflated against the parent for layout params and then put at the placeholder's index,
        // so sibling order is kept.
        decoratorView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.selected_card_decorator, parent, false);
        int index = parent.indexOfChild(content);
        parent.removeViewAt(index);
        parent.addView(decoratorView, index);
        cardImage = (ImageView) decoratorView.findViewById(R.id.card_image);
        virtualCardText = (TextView) decoratorView.findViewById(R.id.virtcard_text);
        aliasText = (TextView) decoratorView.findViewById(R.id.card_alias_text);

        if (cardId == -1) {
            decoratorView.setVisibility(View.GONE);
        }
        else {
            decoratorView.setVisibility(View.VISIBLE);

            // hasCard is checked first so findCard is only called for an id the profile holds.
            if (cardRepository.getProfile().hasCard(cardId)) {
                cardImage.setVisibility(View.VISIBLE);
                virtualCardText.setVisibility(View.GONE);
                CardAccount card = cardRepository.getProfile().findCard(cardId);
                cardRepository.getProfile().loadCardImage(card.getCpnId(), cardImage);
                aliasText.setText(card.getAlias());
            }
            else {
                // Virtual cards show text in place of the image.
                cardImage.setVisibility(View.GONE);
                virtualCardText.setVisibility(View.VISIBLE);
                // Texts stay unset when nothing is stored for this id.

                Holder<VirtualCard> vcn = cardRepository.getVirtualCards().getEntry(cardId);
                if (vcn != null) {
                    virtualCardText.setText(vcn.getValue().getLastFour());
                    aliasText.setText(vcn.getValue().getAlias());
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Views are dropped with the fragment's view and looked up again by the next onViewCreated.
        decoratorView = null;
        cardImage = null;
        virtualCardText = null;
        aliasText = null;

        super.onDestroyView();
    }

}
