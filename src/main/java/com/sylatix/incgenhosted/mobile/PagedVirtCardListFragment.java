/*
 * A paged, searchable list of virtual cards backed by StatsModule's virtual card list.
 * newArguments stores an optional real card filter, and createDataSource turns it into the
 * CompositeKey for the paged list, together with the saved state. A search menu hook is added in
 * the constructor, and a card spinner hook in onCreate. The row binder created in onCreateView
 * serves getItemView, and the empty text depends on whether a text search is active.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incgenhosted.mobile.widget.CardSpinnerController;
import com.sylatix.incmobile.common.cache.DataListFragment;
import com.sylatix.incmobile.common.cache.SearchMenuController;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.TextKey;
import com.sylatix.incmobile.common.paging.PagedSource;

/**
 * Paged list of virtual cards. It is either filtered to one real card or shows all cards, as
 * chosen by the arguments built in newArguments.
 */
public class PagedVirtCardListFragment extends DataListFragment<VirtualCard> {

	// an argument used to indicate which real card to filter on. not specified
	// when we want to show all cards.
	private static final String FILTER_BY_REAL_CARD_ID = "filterByRealCardId";

	/**
	 * Creates a <code>Bundle</code> that can be passed in to this fragment when
	 * constructing it. It controls the contents of the list displayed by this
	 * fragment.
	 * 
	 * @param realCardId
	 *            the ID of the real card to filter on, or -1 for all cards.
	 * @return A <code>Bundle</code> with the initial settings of this
	 *         fragment's results filter.
	 */
	public static Bundle newArguments(long realCardId) {
		// The -1 sentinel is stored as-is. createDataSource reads a missing key as -1 too, so
		// omitting the argument also means "all cards".
		Bundle bundle = new Bundle();
		bundle.putLong(FILTER_BY_REAL_CARD_ID, realCardId);
		return bundle;
	}

	/**
	 * Null until onCreateView runs.
	 */
	private VirtCardRowBinder rowBinder;

	@Inject
	private StatsModule session;

	public PagedVirtCardListFragment() {
		// This hook is added in the constructor, before onCreate, while the spinner hook below is
		// added in onCreate.
		addHook(new SearchMenuController(this, R.string.search_card));
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here, so this fragment has to be given a Bundle, for
		// example one from newArguments.
		getArguments().putString(
				"AnalyticsManager.stateName", "My Virtual Cards");

		// show a filter to toggle inactive cards.
		CardSpinnerController spinner = new CardSpinnerController(this, session);
		// Both options are enabled before the hook is added, so the spinner is fully set up when
		// it is registered.
		spinner.enableFilterInactive();
		spinner.enableIncludeSelectCard();
		addHook(spinner);
	}

	@Override
	protected final PagedSource<VirtualCard> createDataSource(Bundle state) {
		// A missing key also reads as -1, so a fragment given an argument Bundle without the key
		// lists all cards.
		long filterRealCardId = getArguments().getLong(FILTER_BY_REAL_CARD_ID,
				-1);
		final CompositeKey searchKey;
		// The second StatsRequest argument is always true here. AlertsHistoryFragment sets it to
		// true only when its filtered id equals the real card id.
		if (filterRealCardId != -1) {
			StatsRequest req = new StatsRequest(filterRealCardId, true);
			// The key wraps the request, so the list is scoped to that real card. For example, id
			// 42 gives a StatsRequest for 42, while -1 gives an empty key.
			searchKey = new CompositeKey(req);
		} else {
			// default request parameters.
			searchKey = new CompositeKey();
		}
		// The state is passed through so the paged list can pick up where a recreated fragment
		// left off.
		return session.getVirtualCardList().createPagedList(searchKey, state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// The row binder exists only once the view is created. getItemView relies on it, so rows
		// cannot be bound before onCreateView.
		rowBinder = new VirtCardRowBinder(this, inflater, true);
		// attachToRoot is false; the fragment framework adds the returned view.
		return inflater.inflate(R.layout.card_list_fragment, container, false);
	}

	@Override
	protected final View getItemView(int position, View convertView,
			ViewGroup parent) {
		VirtualCard virtCard = getDataSource().getItem(position);
		// convertView and parent are passed on so the binder works with the list's row views.
		return rowBinder.bindView(convertView, parent, virtCard);
	}

	@Override
	protected final View createFooterView(ViewGroup parent) {
		// The footer inflates more_row from the parent's own context and leaves it unattached for
		// the list to add.
		return LayoutInflater.from(parent.getContext()).inflate(
				R.layout.more_row, parent, false);
	}

	@Override
	protected final int getEmptyTextRes() {
		// An active text search gets the "no search results" message. Without one, the list is
		// simply empty of cards.
		return getDataSource().getFilter(TextKey.class) != null ? R.string.no_search_results
				: R.string.no_virtcards;
	}
}
