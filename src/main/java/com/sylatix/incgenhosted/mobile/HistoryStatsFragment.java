/*
 * Base for purchase statistics screens that switches between loading, list and empty states and
 * animates one bar per category. onCreate builds a PurchaseKey from the arguments, which getKey
 * hands to the cache base class. It also registers the profile as broadcaster and sets up a
 * ProgressAnimator whose ticks call notifyChanged while resumed. notifyChanged sets view
 * visibility from hasResult and isLoading and refreshes the StatsAdapter, which asks the
 * subclass's abstract methods for names, icons, ratios and value text. The animator restarts on
 * resume, pauses on pause and resets when the result changes, so bars regrow for new data.
 */
package com.sylatix.incgenhosted.mobile;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incgenhosted.mobile.widget.SelectedCardController;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.CachedFragment;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.FixedListView;
import com.sylatix.incmobile.common.widget.ProgressAnimator;

/**
 * Base for purchase statistics screens. Each category row shows a bar that grows with the
 * animator's progress from 0 to its ratio.
 */
public abstract class HistoryStatsFragment<T extends CachedItem<PurchaseKey>> extends CachedFragment<PurchaseKey, T> {

    @Inject
    private StatsModule dataSource;

    private ProgressAnimator progressAnimator;

    private View progressView;
    private TextView summaryText;
    private FixedListView listView;
    private TextView emptyText;

    private SelectedCardController statsPresenter;
    /**
     * Assigned in onCreate; getKey returns null before then.
     */
    private PurchaseKey statsRequest;

    protected abstract int getEmptyMessageId();

    protected abstract String getSummaryText(int progress);

    protected abstract String getCategoryName(int categoryIdx);

    protected abstract int getCategoryIconRes(int categoryIdx);

    protected abstract float getCategoryRatio(int categoryIdx);

    protected abstract String getValueText(int categoryIdx, int progress);

    protected abstract int getItemCount();

    protected abstract Object getStatItem(int position);


    @Override
    protected final PurchaseKey getKey() {
        return statsRequest;
    }

    /**
     * Both ids go into one bundle. When they are equal, onCreate marks the key's flag true.
     */
    public static Bundle createArguments(long mastercardCpnId, long realCardId) {
        final Bundle args = new Bundle();
        args.putLong("cpnId", mastercardCpnId);
        args.putLong("realCardId", realCardId);
        return args;
    }

    private long getCpnId() {
        return getArguments().getLong("cpnId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: cpnId 5 with realCardId 5 gives PurchaseKey(5, true), and realCardId 9 gives
        // PurchaseKey(5, false). Bundle.getLong returns 0 for a missing key, so a bundle with
        // neither id yields PurchaseKey(0, true).
        statsRequest = new PurchaseKey(getCpnId(), getCpnId() == getArguments().getLong("realCardId"));

        setBroadcaster(dataSource.getProfile());

        statsPresenter = new SelectedCardController(this, getCpnId(), dataSource);

        progressAnimator = new ProgressAnimator();
        progressAnimator.setListener(new ProgressAnimator.ProgressListener() {
            @Override
            public void onProgressUpdated() {
                // Ticks can arrive while not resumed, including after onDestroyView has nulled the
                // views that notifyChanged dereferences. They are skipped until the fragment is
                // resumed.
                if (isResumed()) {
                    notifyChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // Releases what onCreate created; the presenter and animator live for the whole fragment,
        // not just the view.
        statsPresenter.onDestroy();
        progressAnimator.release();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_stats_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.progress);
        summaryText = (TextView) view.findViewById(R.id.summary_text);

        listView = (FixedListView) view.findViewById(android.R.id.list);
        // The presenter gets the view before the adapter is attached, and the adapter is recreated
        // for each new view.
        statsPresenter.onViewCreated(view, savedInstanceState);
        listView.setListAdapter(new StatsAdapter());

        emptyText = (TextView) view.findViewById(android.R.id.empty);
        emptyText.setText(getEmptyMessageId());
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the view references are dropped, because it is an inner
        // class tied to this fragment.
        listView.setListAdapter(null);
        listView = null;

        statsPresenter.onDestroyView();

        emptyText = null;
        progressView = null;
        summaryText = null;

        super.onDestroyView();
    }

    @Override
    protected final void notifyChanged() {
        // The summary is formatted with the current animation progress, so it animates together
        // with the bars.
        summaryText.setText(getSummaryText(progressAnimator.getProgress()));
        if (!hasResult() && isLoading()) {
            progressView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else if (hasResult()) {
            progressView.setVisibility(View.GONE);
            if (getItemCount() > 0) {
                // The animation starts only when there are rows to show, so an empty result leaves
                // the progress untouched.
                progressAnimator.startAnimationIfNeeded();
                listView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
                ((BaseAdapter)listView.getListAdapter()).notifyDataSetChanged();
                emptyText.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            // Neither loading nor holding a result, for example after a failed load, is shown as
            // the empty state.
            progressView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        ((BaseFragmentActivity)getActivity()).updateRefreshState();
    }

    @Override
    public void onResume() {
        // Each resume replays the animation; onPause pauses it, so no ticks accumulate while the
        // screen is hidden.
        progressAnimator.restart();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        progressAnimator.pause();
    }

    @Override
    protected final void onResultChanged() {
        super.onResultChanged();
        // New data resets progress, so its bars grow again from zero rather than jumping to their
        // final length.
        progressAnimator.resetProgress();
    }


    protected final class StatsAdapter extends BaseAdapter {


        @Override
        public final int getCount() {
            return getItemCount();
        }

        @Override
        public final Object getItem(int position) {
            return getStatItem(position);
        }

        @Override
        public final long getItemId(int position) {
            // Positions serve as ids, so ids are not stable across result changes.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            StatsViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.history_stats_row, parent, false);
                viewHolder = new StatsViewHolder();

                viewHolder.categoryText = (TextView) convertView.findViewById(R.id.category_text);
                viewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
                viewHolder.valueText = (TextView) convertView.findViewById(R.id.value_text);

                convertView.setTag(R.id.view_buddy, viewHolder);
            } else {
                // A recycled row carries its holder under the R.id.view_buddy tag, set when the
                // row was inflated.
                viewHolder = (StatsViewHolder) convertView.getTag(R.id.view_buddy);
            }

            viewHolder.categoryText.setText(getCategoryName(position));
            viewHolder.categoryImage.setImageResource(getCategoryIconRes(position));

            viewHolder.valueText.setText(getValueText(position, progressAnimator.getProgress()));

            // ClipDrawable levels run from 0 to 10000. With ratio 0.5 and progress 60, the level
            // is 10000 × 0.5 × 60 / 100 = 3000, so 30% of the bar shows. At progress 100 the level
            // equals the ratio times 10000.
            final int level = (int) (10000 * getCategoryRatio(position) * progressAnimator.getProgress() / 100);

            // The row layout must give valueText a ClipDrawable background; otherwise this cast
            // throws ClassCastException.
            ClipDrawable drawable = (ClipDrawable) viewHolder.valueText.getBackground();
            drawable.setLevel(level);

            return convertView;
        }
    }

    private static final class StatsViewHolder {
        private TextView categoryText;
        private ImageView categoryImage;
        private TextView valueText;
    }
}
