/*
 * Puts a card spinner into a fragment's layout and keeps the host's StatsRequest filter in step
 * with the selection. onViewCreated swaps the cards_spinner_container placeholder for the inflated
 * decorator, builds a CardSpinnerAdapter from the flags set by the enable methods, selects the row
 * matching the current filter, and installs a listener. Selecting a row puts a new StatsRequest
 * filter, or removes it for id -1. The enable methods must be called before onViewCreated, because
 * the flags are only copied into the adapter there. onDestroyView detaches the adapter and drops
 * the view references.
 */
package com.sylatix.incgenhosted.mobile.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incgenhosted.mobile.model.CpnBase;
import com.sylatix.incmobile.common.paging.FilterHost;
import com.sylatix.incmobile.common.cache.LifecycleHook;

public final class CardSpinnerController extends LifecycleHook {

    private final Fragment fragment;

    private final FilterHost cardHost;
    private final StatsModule cardRepository;

    private View decorator;
    private Spinner spinner;

    private boolean filterInactive;
    private boolean filterExpired;
    private boolean includeSelectCard;


    /**
     * The type bound lets one object serve as both the fragment and the filter host, stored under
     * both types.
     */
    public <F extends Fragment & FilterHost> CardSpinnerController(F fragment, StatsModule cardRepository) {
        this.fragment = fragment;
        this.cardHost = fragment;
        this.cardRepository = cardRepository;
    }

    public final void enableFilterInactive() {
        this.filterInactive = true;
    }

    public final void enableFilterExpired() {
        this.filterExpired = true;
    }

    public final void enableIncludeSelectCard() {
        this.includeSelectCard = true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        final View content = view.findViewById(R.id.cards_spinner_container);
        final ViewGroup parent = (ViewGroup) content.getParent();
        // Inflated with the parent for layout params but not attached, so the next lines can put
        // it exactly where the placeholder was.
        decorator = inflater.inflate(R.layout.cards_spinner_decorator, parent, false);
        final int index = parent.indexOfChild(content);
        parent.removeViewAt(index);
        // Inserting at the placeholder's old index keeps sibling order unchanged.
        parent.addView(decorator, index);

        // Found through the fragment's view because the decorator is now part of its tree.
        spinner = (Spinner) view.findViewById(R.id.cards_spinner);
        final CardSpinnerAdapter adapter = new CardSpinnerAdapter(fragment.getActivity().getApplicationContext(), cardRepository);
        adapter.setFilterInactive(filterInactive);
        adapter.setFilterExpired(filterExpired);
        adapter.setIncludeSelectCard(includeSelectCard);
        
        spinner.setAdapter(adapter);

        StatsRequest previousRequest = cardHost.getFilter(StatsRequest.class);
        // With no filter, -1 is looked up, which selects a row with id -1 if the list has one.
        long previousId = previousRequest != null ? previousRequest.getId() : -1;
        spinner.setSelection(adapter.findPositionById(previousId));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An id of -1 clears the filter.
                if (id == -1) {
                    cardHost.removeFilter(StatsRequest.class);
                }
                else {
                    CpnBase item = adapter.getItemAt(position);
                    // The stored request carries the cpn id and whether the item is a real card.
                    cardHost.putFilter(StatsRequest.class, new StatsRequest(item.getCpnId(), item.isCard()));
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
                // Ignore.
            }
        });
    }

    @Override
    public final void onDestroyView() {
        // Detach the adapter before dropping the views.
        if (spinner.getAdapter() != null) {
            spinner.getAdapter();
            CardSpinnerAdapter.noOp();
            spinner.setAdapter(null);
        }

        // onDestroyView expects onViewCreated to have run, since spinner is read without a null check;
        // the views are rebuilt on the next onViewCreated.
        spinner = null;
        decorator = null;
        super.onDestroyView();
    }

}
