/*
 * Dashboard section that lists virtual cards from the virtual card list's pager, with a fixed
 * add-card row at position 0 above them. Rows are bound by VirtCardRowBinder with alerts hidden.
 * The title shows the total virtual card count summed over all real cards, and the whole section
 * is hidden when the profile has no virtual card offer.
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
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incgenhosted.mobile.widget.EmptyAwareAdapter;
import com.sylatix.incmobile.common.cache.DataListActivity;
import com.sylatix.incmobile.common.paging.PagedSource;

public final class VirtCardListFragment extends EmptyAwareAdapter<VirtualCard> {
  @Inject
  private StatsModule cardManager;

  private VirtCardRowBinder rowBinder;

  private TextView titleText;
  private Button moreButton;

  public VirtCardListFragment() {
    setArguments(new Bundle());
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // The binder is made here because its constructor needs the activity and the inflater; alerts
    // are hidden in these rows.
    rowBinder = new VirtCardRowBinder(this, inflater, false);
    return inflater.inflate(R.layout.dashboard_list_fragment, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    titleText = (TextView) view.findViewById(R.id.title_text);
    moreButton = (Button) view.findViewById(R.id.more_button);

    // With no virtual card offer the whole section is hidden and the more button gets no listener.
    if (!cardManager.getProfile().hasVcnOffered()) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      moreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final Intent intent = CardsActivity.createIntent(getActivity().getApplicationContext(), false, -1);
          startActivity(intent);
        }
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshViews();
  }

  @Override
  protected DataListActivity<VirtualCard>.ItemAdapter createAdapter() {
    final DataListActivity<VirtualCard>.ItemAdapter ret = super.createAdapter();
    // The header makes position 0 the add-card row, so data rows are shifted by one in
    // getItemView.
    ret.addHeader();

    return ret;
  }

  @Override
  public void onDestroyView() {
    titleText = null;
    moreButton = null;
    rowBinder = null;
    super.onDestroyView();
  }

  @Override
  protected PagedSource<VirtualCard> createDataSource() {

    return cardManager.getVirtualCardList().createPager();
  }

  @Override
  protected View getItemView(final int position, final View convertView, final ViewGroup parent) {
    View ret = convertView;
    if (position == 0) {

      // The click listener is set only when the row is first inflated; a recycled add row keeps
      // the listener it already has.
      if (ret == null) {
        ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_virtcard_row, parent, false);
        ret.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            final Intent intent = NewVirtCardActivity.createIntent(getActivity().getApplicationContext(), -1);
            startActivity(intent);
          }
        });
      }
    } else {
      // Subtracts one for the header row, so adapter position 1 shows the first card from the
      // source.
      ret = rowBinder.bindView(ret, parent, getDataSource().getItem(position - 1));
    }
    return ret;
  }

  @Override
  protected int getEmptyMessageId() {
    return R.string.no_virtcards;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void refreshViews() {
    super.refreshViews();
    int numVirtCards = 0;
    // The count comes from the profile's real cards rather than the paged items; for example two
    // accounts with 2 and 3 virtual cards give 5.
    for (final CardAccount acct : cardManager.getProfile().getCards()) {
      numVirtCards += acct.getVcnCount();
    }
    titleText.setText(getString(R.string.virtcards_dashboard_title, numVirtCards));
  }
}
