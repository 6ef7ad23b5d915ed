package com.sylatix.incgenhosted.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.paging.ResumedCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;
import com.sylatix.incmobile.common.widget.ConfirmDeclineDialogFragment;
import com.sylatix.incmobile.common.widget.KeyboardUtils;
import com.sylatix.incmobile.common.widget.LeaveReason;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

// Top level view for managing a controls page.  This holds a page set of controls in two groups - purchase and budget.
public final class CardControlsFragment extends BaseSherlockFragment implements ConfirmDeclineDialogFragment.ConfirmDialogListener {

    /**
     * The enum names double as the "startPage" argument values. ControlGroup.valueOf throws
     * IllegalArgumentException for any other non-null string.
     */
    private static enum ControlGroup {PURCHASE, BUDGET}

    // our stats module
    @Inject
    private StatsModule statsModule;

    private ImageView cardImage;
    private TextView cardAliasText;
    private View progressView;
    private TextView emptyView;
    private TabPageIndicator tabIndicator;
    private ViewPager controlsPager;
    // pager contents
    private ScrollView purchaseControlsPage;
    private ViewGroup purchaseControlsLayout;
    private ScrollView budgetControlsPage;
    private ViewGroup budgetControlsLayout;
    private Button saveButton;

    // our current card
    private CardAccount card;
    // the rule set being displayed
    private BudgetSnapshot ruleSet;
    // task for loading the rule set
    private TaskHandle loadTask;
    // our save request
    private TaskHandle saveTask;
    // creates section instances
    private SectionFactory sectionFactory = new SectionFactory();
    // group of sections we are displaying
    private List<Section> controls = new ArrayList<Section>();
    // group of purchase sections we are displaying
    private List<Section> purchaseControlList = new ArrayList<Section>();
    // group of budget sections we are displaying
    private List<Section> budgetControlList = new ArrayList<Section>();
    // set if we have not handled a startup initial page.
    private boolean startPagePending = true;

    // listens for updates to controls
    private Section.SectionListener controlListener = new Section.SectionListener() {
        @Override
        public void onChanged() {
            // Any edit can change whether there are unsaved changes, so the save button visibility
            // is recomputed.
            updateSaveButton();
        }
    };

    /**
     * startPage must be null or the name of a ControlGroup. startBudgetCategory may be null or
     * empty.
     */
    public static CardControlsFragment newInstance(long cpnId, String startPage, String startBudgetCategory) {
        CardControlsFragment fragment = new CardControlsFragment();
        Bundle args = new Bundle();
        args.putLong("cpnId", cpnId);
        args.putString("startPage", startPage);
        args.putString("startBudgetCategory", startBudgetCategory);
        fragment.setArguments(args);
        return fragment;
    }

    private long getCpnId() {
        // Returns 0 when the argument is absent.
        return getArguments().getLong("cpnId");
    }

    @Override
    @SuppressWarnings("PMD.UseVarargs")    // we are implementing the super class here
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // turn on action bar menus
        setHasOptionsMenu(true);

        // register state name for analytics
        getArguments().putString("AnalyticsManager.stateName", "Edit Card Alerts");

        // look up the card specified by the arguments
        card = statsModule.getProfile().findCard(getCpnId());

        // do we have initial state?
        if(savedInstanceState != null) {
            // When a rule set was saved, the sections are rebuilt from it with the same bundle, so
            // each section can restore what it wrote in onSaveInstanceState.
            ruleSet = (BudgetSnapshot) savedInstanceState.getSerializable("ruleSet");
        }

        // if we have a rule set then setup controls from that, otherwise we need to load it
        if(ruleSet != null) {
            createControls(savedInstanceState);
        }
        else {
            // The views do not exist yet here. Binding happens in onViewCreated, or in onSuccess
            // once the load completes.
            loadRuleSet(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save our current rule set
        outState.putSerializable("ruleSet", ruleSet);

        // save state for sections
        for(Section section : controls) {
            // Each section writes its own state into the same bundle that is later passed back
            // through createControls.
            section.saveState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // cancel the load
        if(loadTask != null) {
            // The load is cancelled, but the save below is only detached.
            loadTask.cancel();
            loadTask = null;
        }

        // detach from any save
        if(saveTask != null) {
            saveTask.detach();
            saveTask = null;
        }

        // destroy section controls
        clearControls();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_controls_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get our components
        cardImage = (ImageView) view.findViewById(R.id.card_image);
        cardAliasText = (TextView) view.findViewById(R.id.card_alias_text);
        progressView = view.findViewById(R.id.progress);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        purchaseControlsPage = (ScrollView) view.findViewById(R.id.purchase_controls_page);
        purchaseControlsLayout = (ViewGroup) view.findViewById(R.id.purchase_controls);
        budgetControlsPage = (ScrollView) view.findViewById(R.id.budget_controls_page);
        budgetControlsLayout = (ViewGroup) view.findViewById(R.id.budget_controls);
        saveButton = (Button) view.findViewById(R.id.save_button);

        // set card components
        statsModule.getProfile().loadCardImage(getCpnId(), cardImage);
        cardAliasText.setText(card.getAlias());

        // setup controls
        controlsPager = (ViewPager) view.findViewById(R.id.controls_pager);
        controlsPager.setAdapter(new ControlsPagerAdapter());
        // There are at most two pages, so a limit of one keeps both pages attached.
        controlsPager.setOffscreenPageLimit(1);   // keep both pages alive
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.controls_pager_tabs);
        tabIndicator.setViewPager(controlsPager);

        // save button listener
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRuleSet();
            }
        });

        // bind the actual controls
        bindControls();

        // setup capture of keyboard hiding
        KeyboardUtils.setupKeyboardHiding(view);
    }

    @Override
    public void onDestroyView() {
        // release stuff
        cardImage = null;
        cardAliasText = null;
        progressView = null;
        emptyView = null;
        tabIndicator = null;
        if(controlsPager != null) {
            // The adapter is detached so the pager drops its pages before the references are
            // released.
            controlsPager.setAdapter(null);
        }
        controlsPager = null;
        purchaseControlsPage = null;
        purchaseControlsLayout = null;
        budgetControlsPage = null;
        budgetControlsLayout = null;
        saveButton = null;
        // Listeners are cleared so onChanged cannot reach updateSaveButton after saveButton is
        // nulled. The sections themselves survive and are rebound in the next onViewCreated.
        for(Section section : controls) {
            section.setListener(null);
            section.releaseViews();
        }


        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // update state
        updateViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle the help menu selection
        if(item.getItemId() == R.id.menu_item_help && controls.size() > 0) {
            // The help text covers only the group on the current page. The controls.size() check
            // above ensures the pager has at least one page.
            List<Section> pageSections = getGroupForPage(controlsPager.getCurrentItem()) == ControlGroup.PURCHASE ? purchaseControlList : budgetControlList;
            StringBuilder buf = new StringBuilder();
            for(Section section : pageSections) {
                // Title and description are HTML-encoded so their text is not read as markup by
                // Html.fromHtml.
                buf.append("<h6>").append(TextUtils.htmlEncode(section.getTitle())).append("</h6>").append(TextUtils.htmlEncode(section.getDescription()));
            }
            ((BaseFragmentActivity) getActivity()).showMessage(Html.fromHtml(buf.toString()));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh() {
        // only allow if we are not already loading
        if(loadTask == null) {
            // re-load
            loadRuleSet(true);
            // loadTask is set by now, so this shows the progress view when no rule set is held
            // yet.
            updateViews();
        }
    }

    @Override
    public boolean isRefreshing() {
        // This is only true for a reload over data already shown. The first load shows the
        // progress view instead.
        return ruleSet != null && loadTask != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // for all section controls call activity results since one of them might have started a view for result that we need.
        for(Section section : controls) {
            section.onActivityResult(requestCode, resultCode, data);
        }
    }

    // called before leaving this page; gives a chance to offer a save before the user really leaves
    @Override
    public boolean onLeaveRequest(LeaveReason reason) {
        boolean handled = false;

        // see if any of our controls have changed - if they have then we need give the user notice
        boolean hasChanges = false;
        for(Section section : controls) {
            // |= does not short-circuit, so isChanged() is called on every section.
            hasChanges |= section.isChanged();
        }

        if(hasChanges) {
            // we need to popup so they can decide what to do
            Bundle leavingOptions = new Bundle();

            // pass that we are leaving so that if they decide to leave we can do it when they ok the dialog
            leavingOptions.putString("leavingCode", reason.name());

            // post the proper dialog
            ConfirmDeclineDialogFragment dlg = ConfirmDeclineDialogFragment.newInstance(getString(R.string.controls_save_or_continue), R.string.save_or_continue_ok, R.string.save_or_continue_cancel, leavingOptions, this);
            ((BaseFragmentActivity) getActivity()).prepareForDialog();
            dlg.show(((BaseFragmentActivity) getActivity()).getSupportFragmentManager(), "SaveOrContinue");
        }
        else {
            // no changes - so we propagate this down so that leaving will still do everything it used to.
            handled = super.onLeaveRequest(reason);
        }

        // This stays false while the dialog is showing. The actual leave happens later, in
        // onDeclined, or not at all if the user saves.
        return handled;
    }

    // callback on the confirm dialog to tell us to save
    @Override
    public void onConfirmed() {
        // yes, save
        saveRuleSet();
    }

    // callback on the confirm dialog to tell us to go ahead and leave
    @Override
    public void onDeclined(Bundle options) {
        // not going to save, just leave
        ((BaseFragmentActivity) getActivity()).leave(LeaveReason.valueOf(options.getString("leavingCode")));
    }

    // loads the current rule set
    private void loadRuleSet(boolean forceRefresh) {
        // setup our key - we always load purchase info for controls
        PurchaseKey key = new PurchaseKey(card.getId(), true);

        loadTask = statsModule.getRuleSets().load(key, forceRefresh, new ResumedCallback(this, !forceRefresh, new LoadListener() {
            @Override
            public void onStale(Object data, Timestamp timestamp) {
            }

            @Override
            public void onSuccess(Object data, Timestamp timestamp) {
                // done loading
                loadTask = null;

                // The sections and the later save work on the result of copy() rather than on the
                // holder's value itself.
                Holder holder = (Holder) data;
                // we keep a copy of the rule set
                ruleSet = ((BudgetSnapshot) holder.getValue()).copy();

                // clear existing controls if necessary and rebuild new controls
                clearControls();
                // Old sections are destroyed before new ones are built. Passing null means rebuilt
                // sections start from the loaded data, not from any earlier saved state.
                createControls(null);

                // bind the controls
                bindControls();
                updateViews();
            }

            @Override
            public void onError(MessageException ex) {
                // clear progress
                loadTask = null;

                // make sure we pickup any state from the load attempt in progress
                updateViews();

                // display error
                boolean notify = ruleSet == null;
                // The error is sent with notify only when there is no rule set to show yet. A
                // failed refresh over existing data passes false.
                getHostActivity().showError(ex.getLocalizedMessage(), notify);
            }
        }));
    }


    // Performs the save for the current rule set
    private void saveRuleSet() {
        // validate all the components
        ControlGroup errorGroup = null;
        // Every section is validated with no early exit, so each one can flag its own error.
        // Budget runs before purchase, so when both groups fail the purchase page is the one
        // selected.
        for(Section section : budgetControlList) {
            if(!section.validate()) {
                errorGroup = ControlGroup.BUDGET;
            }
        }
        for(Section section : purchaseControlList) {
            if(!section.validate()) {
                errorGroup = ControlGroup.PURCHASE;
            }
        }

        // we have any errors?
        if(errorGroup != null) {
            // select the page with the error and post an error message
            tabIndicator.setCurrentItem(getPageForGroup(errorGroup));
            ((BaseFragmentActivity) getActivity()).showMessage(getResources().getString(R.string.fix_errors_before_saving));
        }
        else {
            // apply each control
            for(Section section : controls) {
                // Changes are written into the rule set only after every section has validated, so
                // a failed validation leaves the rule set untouched.
                section.applyChanges();
            }

            // save the rule set
            saveTask = statsModule.getRuleSets().refreshEntity(ruleSet, new ResumedCallback(this, new LoadListener() {
                @Override
                public void onStale(Object data, Timestamp timestamp) {
                }

                @Override
                public void onSuccess(Object data, Timestamp timestamp) {
                    // clean up
                    saveTask = null;

                    // update any status display
                    updateViews();

                    // notify
                    getHostActivity().showMessage(getString(R.string.controls_saved));
                }

                @Override
                public void onError(MessageException ex) {
                    // clean up
                    saveTask = null;

                    // update status display
                    updateViews();

                    // post error message
                    getHostActivity().showMessage(ex.getLocalizedMessage());
                }
            }));

            // update view for saving in progress
            updateViews();
        }
    }

    //========================================================
    // display management

    // updates current view state based on current data state
    private void updateViews() {
        // depending on we are loading/saving, empty etc, display the right thing
        if(ruleSet == null && loadTask != null) {
            // loading, in progress indicator, hide everything else
            progressView.setVisibility(View.VISIBLE);
            // Progress is shown only for a first load. A refresh with a rule set already shown
            // falls through to the controls branch.
            emptyView.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
            controlsPager.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
        else if(controls.size() > 0) {
            // normal mode
            // in progress hidden, controls visible
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // Tabs are shown only when both groups are present.
            tabIndicator.setVisibility(getPageCount() > 1 ? View.VISIBLE : View.GONE);
            controlsPager.setVisibility(View.VISIBLE);

            // update save button
            updateSaveButton();
        }
        else {
            // error/empty mode
            // in progress,  save hidden, empty visible
            progressView.setVisibility(View.GONE);
            // This branch is reached when there are no sections, either after a failed first load
            // or when the rule set produced no sections.
            emptyView.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.GONE);
            controlsPager.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }

        // show the spinner only while we are saving
        ((BaseFragmentActivity) getActivity()).showProgress(saveTask != null, getResources().getString(R.string.saving), false, getId());

        // let the activity refresh its message area
        ((BaseFragmentActivity) getActivity()).updateRefreshState();
    }

    // update the state of the save button
    private void updateSaveButton() {
        boolean hasChanges = false;
        for(Section section : controls) {
            hasChanges |= section.isChanged();
        }

        // show save button if we have anything that has changes.
        saveButton.setVisibility(hasChanges ? View.VISIBLE : View.GONE);
    }

    //========================
    // control helpers

    // creates the sections to edit this rule set.
    private void createControls(Bundle savedInstanceState) {
        // the purchase controls come first
        purchaseControlList = sectionFactory.buildPurchaseSections(getActivity().getApplicationContext(), card, ruleSet, statsModule, savedInstanceState);

        // link in budget controls
        budgetControlList = sectionFactory.buildSpendSections(getActivity().getApplicationContext(), card, ruleSet, savedInstanceState);

        // add them all to the one list
        controls.clear();
        // Purchase sections are added first so controls follows the same order as the pages.
        controls.addAll(purchaseControlList);
        controls.addAll(budgetControlList);
    }

    // destroys all the controls leaving our lists empty so they can be rebuilt.
    private void clearControls() {
        // clean up controls
        for(Section section : controls) {
            section.destroy();
        }
        purchaseControlList.clear();
        budgetControlList.clear();
        controls.clear();
    }


    // binds all the current controls to the view
    private void bindControls() {
        // generate the purchase controls first
        purchaseControlsLayout.removeAllViews();
        for(Section section : purchaseControlList) {
            section.createView(purchaseControlsLayout, this);
            // The listener is attached after the view is created, and on every bind, since
            // onDestroyView clears it.
            section.setListener(controlListener);
        }

        // generate the budget controls in the other view
        budgetControlsLayout.removeAllViews();
        for(Section section : budgetControlList) {
            section.createView(budgetControlsLayout, this);
            section.setListener(controlListener);
        }

        // display
        controlsPager.getAdapter().notifyDataSetChanged();
        // The indicator is refreshed after the adapter so its tabs follow the new page count. The
        // start page below is applied only once controls exist. A bind before loading finishes
        // leaves it pending for the bind in onSuccess.
        tabIndicator.notifyDataSetChanged();

        // if we have a start page selection then honor it depending on up to what controls we have.
        if(startPagePending && controls.size() > 0 && getArguments().getString("startPage") != null) {
            // get the start page
            ControlGroup selectedGroup = ControlGroup.valueOf(getArguments().getString("startPage"));

            // select the tab
            tabIndicator.setCurrentItem(getPageForGroup(selectedGroup));

            // see if we have a starting budget category we want to scroll to.
            String startCategory = getArguments().getString("startBudgetCategory");
            Section budgetSection = null;
            if(!TextUtils.isEmpty(startCategory)) {
                // Only a budget section whose id is exactly this string is matched. An empty or
                // null category skips the scroll, but the tab is still selected.
                String sectionId = "budgetSpendCat$" + startCategory;
                for(Section candidate : budgetControlList) {
                    if(candidate.getKey().equals(sectionId)) {
                        budgetSection = candidate;
                        break;
                    }
                }
            }

            // This is a final copy so the posted Runnable can capture it.
            final Section section = budgetSection;
            if(section != null) {
                // This is posted so it runs after the pending layout. Before layout, getTop() of
                // the section view would not yet reflect its position.
                budgetControlsPage.post(new Runnable() {
                    @Override
                    public void run() {
                        // scroll down in the budget controls list to where the relevant category is.
                        budgetControlsPage.scrollTo(0, section.getView().getTop());

                        // select the budget amount control
                        section.getView().requestFocus(View.FOCUS_DOWN);
                    }
                });
            }

            // dont handle this again since it was a one-time shot
            startPagePending = false;
        }
    }

    // get page count based on whether we have certain pages. (purchase, budget)
    private int getPageCount() {
        // Counts only non-empty groups, so the result is 0, 1 or 2. The adapter count, the tab
        // visibility and the page mapping all depend on it.
        int pageCount = 0;
        if(purchaseControlList.size() > 0) {
            pageCount++;
        }
        if(budgetControlList.size() > 0) {
            pageCount++;
        }
        return pageCount;
    }

    // get page for specific group of settings
    private int getPageForGroup(ControlGroup group) {
        // figure out where each group sits based on what is ahead.
        int page = group == ControlGroup.PURCHASE || purchaseControlList.size() == 0 ? 0 : 1;
        // Pages are packed with no gaps, purchase first. PURCHASE is always page 0. BUDGET is page
        // 1, or page 0 when there are no purchase sections. For example, with 0 purchase and 3
        // budget sections there is one page, and BUDGET maps to 0.
        return page;
    }

    // get group for page
    private ControlGroup getGroupForPage(int page) {
        // figure out group based on what is ahead.
        ControlGroup group = page != 1 && purchaseControlList.size() != 0 ? ControlGroup.PURCHASE : ControlGroup.BUDGET;
        // This is the inverse of getPageForGroup. Page 0 is BUDGET when the purchase list is
        // empty. When both lists are empty it still answers BUDGET, even though the pager then has
        // no pages.
        return group;
    }


    /**
     * Pager adapter that adapts to current pages.  We use a different group of components, but only add the current pages in the correct order.
     */
    private final class ControlsPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getGroupForPage(position) == ControlGroup.PURCHASE ? getString(R.string.purchase_controls_page) : getString(R.string.budget_controls_page);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = null;
            if(getGroupForPage(position) == ControlGroup.PURCHASE) {
                // The two pages are the fixed ScrollViews from the fragment layout, not views
                // created per position. The position is mapped to a group through getGroupForPage.
                container.addView(purchaseControlsPage);
                page = purchaseControlsPage;
            }
            else {
                container.addView(budgetControlsPage);
                page = budgetControlsPage;
            }

            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }
    }
}
