/*
 * Shows a preview of the profile's card accounts in compact rows, under a title with the total
 * card count and above a button that opens the full card screen. createDataSource supplies a
 * CardPreviewList over the injected profile, and getItemView delegates each row to a
 * RealCardRowRenderer built in collapsed mode. The title, button and renderer are captured in
 * onCreateView and onViewCreated and nulled in onDestroyView. refreshViews and getItemView
 * therefore depend on the view currently existing.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.adapters.CardPreviewList;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.widget.EmptyAwareAdapter;
import com.sylatix.incmobile.common.paging.PagedSource;

public final class DashboardFragment extends EmptyAwareAdapter<CardAccount> {

    @Inject
    private StatsModule statsModule;

    private TextView titleText;
    private Button moreButton;

    private RealCardRowRenderer cardRowRenderer;

    public DashboardFragment() {
        // An empty bundle is set so getArguments() returns a bundle rather than null.
        setArguments(new Bundle());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // false selects the compact layout, where each row shows only the virtual-card count
        // besides image and alias.
        cardRowRenderer = new RealCardRowRenderer(this, inflater, false, statsModule.getProfile());

        return inflater.inflate(R.layout.dashboard_list_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText= (TextView) view.findViewById(R.id.title_text);
        moreButton = (Button) view.findViewById(R.id.more_button);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arguments true and -1L differ from the row renderer's call, which passes
                // false and a specific card id. The application context is used to build the
                // intent.
                Intent cardsIntent = CardsActivity.createIntent(getActivity().getApplicationContext(), true, -1L);
                startActivity(cardsIntent);
            }
        });
    }

    @Override
    public final void onDestroyView() {
        titleText = null;
        moreButton = null;
        // The renderer holds the inflater and fragment, so it is released together with the views.
        cardRowRenderer = null;

        super.onDestroyView();
    }

    @Override
    protected final PagedSource<CardAccount> createDataSource() {
        return new CardPreviewList(statsModule.getProfile());
    }

    @Override
    protected final View getItemView(int position, View convertView, ViewGroup parent) {
        return cardRowRenderer.bindView(convertView, parent, getDataSource().getItem(position));
    }

    @Override
    protected final int getEmptyMessageId() {
        return R.string.no_realcards;
    }

    @Override
    protected final void refreshViews(){
        super.refreshViews();

        // The count is taken from the profile's whole card list, independent of how many rows the
        // preview source holds. titleText must be non-null here, so this may run only while the
        // view exists.
        int total = statsModule.getProfile().getCards().size();
        titleText.setText(getString(R.string.realcards_dashboard_title, total));
    }
}
