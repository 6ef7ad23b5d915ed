/*
 * Lets the user edit a list of countries. It shows them as a checkable list ordered by the default
 * country code, adds entries typed into an auto-complete field backed by the profile's countries,
 * and deletes the checked rows through a contextual action mode. The ArrayAdapter uses the
 * countries list as its backing list, so adds, removes and sorts made through the adapter change
 * countries itself. That edited list is saved across recreation and handed to the hosting
 * CountrySelectionActivity when the done item is chosen or on a leave request. onCreate must fill
 * countries before onViewCreated builds the views, and the view fields are valid only until
 * onDestroyView.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model2.NamedEntry;
import com.sylatix.incmobile.common.util.StringUtils;
import com.sylatix.incmobile.common.widget.BaseFragment;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.KeyboardUtils;
import com.sylatix.incmobile.common.widget.LeaveReason;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own list's item clicks so that checking rows can start and end the contextual
 * delete mode.
 */
public final class CountryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The profile from this module supplies both the auto-complete suggestions and the name lookup
     * in getSelectedCountry.
     */
    @Inject private StatsModule countryManager;
    @Inject private AnalyticsManager tracker;
    private AutoCompleteTextView countryInput;
    private Button addButton;
    /**
     * Serves as the list adapter's backing list, so it always holds the user's current edits.
     */
    private List<NamedEntry> countries;
    /**
     * Read only from the arguments, which survive recreation, so it is never put into the saved
     * state.
     */
    private String defaultCountryCode;
    /**
     * Non-null while the contextual bar is shown; onItemClick uses it to avoid starting a second
     * mode.
     */
    private ActionMode actionMode;

    /**
     * Returns a new CountryListFragment with the given array of countries to display in the list.
     *
     * @param countries
     *            the list of countries to display
     * @param defaultCountryCode
     *            the code of the country to prioritize in the list and in the suggestions, or the empty string for
     *            no country to be prioritized
     * @return the instantiated CountryListFragment
     */
    public static CountryListFragment newInstance(List<NamedEntry> countries, String defaultCountryCode) {
        final CountryListFragment f = new CountryListFragment();

        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List interface is not one.
        args.putSerializable("countries", new ArrayList<>(countries));
        args.putString("defaultCountryCode", defaultCountryCode);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // On recreation the saved list wins because it carries the user's edits; the arguments
        // still hold the list as first passed.
        if (savedInstanceState != null) {
            countries = (List<NamedEntry>) savedInstanceState.getSerializable("countries");
        } else {
            countries = (List<NamedEntry>) getArguments().getSerializable("countries");
            // The action is tracked only on first creation, so a rotation does not count again.
            tracker.trackLocalAction("Countries");
        }

        defaultCountryCode = getArguments().getString("defaultCountryCode");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves a copy of the backing list, which includes every add and delete made so far.
        outState.putSerializable("countries", new ArrayList<>(countries));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.countries_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView;
        countryInput = (AutoCompleteTextView) view.findViewById(R.id.country_add_edit);
        addButton = (Button) view.findViewById(R.id.country_add_button);

        // Populate country list.
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_checked, countries));
        // Sorts with the comparator built from the default code, the same order reapplied after
        // each add.
        getAdapter().sort(new NamedEntry.PriorityComparator(defaultCountryCode));

        // Configure the list view.
        listView = getListView();
        listView.setItemsCanFocus(false);
        // Multiple-choice mode makes each tap toggle a row's check, which onItemClick then
        // inspects.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);

        {
            // Start with all countries of the profile.
            List<NamedEntry> suggestions = new ArrayList<>(countryManager.getProfile().getCountries());

            // Move the default country to the top.
            if (!TextUtils.isEmpty(defaultCountryCode)) {
                // Moves the first entry whose key matches to the front. For example [A, B, C] with
                // default C becomes [C, A, B]; with no match the order stays as is.
                for (int i = 0; i < suggestions.size(); i++) {
                    NamedEntry c = suggestions.get(i);
                    if (c.getKey().equals(defaultCountryCode)) {
                        suggestions.remove(i);
                        suggestions.add(0, c);
                        break;
                    }
                }
            }

            // Populate the country suggestions for auto-complete support.
            countryInput.setAdapter(new CountryAdapter(suggestions));
        }

        // Suggestions appear after a single typed character.
        countryInput.setThreshold(1);
        countryInput.setValidator(new AutoCompleteTextView.Validator() {
            @Override
            public boolean isValid(CharSequence text) {
                // getSelectedCountry also sets or clears the error shown on the field, so
                // validating updates the error as a side effect.
                final NamedEntry country = getSelectedCountry();

                // Empty text counts as valid; otherwise the text must exactly name a country in
                // the profile.
                return TextUtils.isEmpty(text) || country != null;
            }

            @Override
            public CharSequence fixText(CharSequence invalidText) {
                // Invalid text is returned unchanged, so the user's input is kept for correction.
                return invalidText;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // A name that is not in the profile gives null, which leads to one of the two
                // messages below.
                NamedEntry country = getSelectedCountry();

                if (country != null) {

                    // If it's not already in the list, add and sort it.
                    boolean present = false;
                    // Compares keys rather than object identity, so an entry that is a different
                    // object with the same key still counts as present and no duplicate is added.
                    for (NamedEntry c : countries) {
                        if (c.getKey().equals(country.getKey())) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        // Adding through the adapter also appends to countries and refreshes the
                        // list.
                        getAdapter().add(country);
                        getAdapter().sort(new NamedEntry.PriorityComparator(defaultCountryCode));
                    }

                    // Clear the input.
                    countryInput.setText("");

                } else if (TextUtils.isEmpty(countryInput.getText().toString())) {
                    ((BaseFragmentActivity) getActivity()).showMessage(getString(R.string.empty_country_name));
                } else {
                    ((BaseFragmentActivity) getActivity()).showMessage(getString(R.string.invalid_country_name));
                }
            }
        });

        // Installed on the whole view so the soft keyboard can be hidden.
        KeyboardUtils.setupKeyboardHiding(view);
    }

    @Override
    public void onDestroyView() {

        // Remove all references to our views.
        setListAdapter(null);
        // Drops references to the destroyed views; after this countryInput is null, so
        // getSelectedCountry must not run until the view is created again.
        getListView().setOnItemClickListener(null);
        countryInput.setAdapter(null);
        countryInput = null;
        addButton = null;

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Hands back the edited list before finishing, so the activity receives it before it
        // closes.
        if (item.getItemId() == R.id.menu_item_done) {
            ((CountrySelectionActivity) getActivity()).returnCountries(countries);
            getActivity().finish();
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onLeaveRequest(LeaveReason reason) {
        ((CountrySelectionActivity) getActivity()).returnCountries(countries);

        // The current list is returned on any leave request as well, so edits are not lost when
        // leaving without the done item.
        return super.onLeaveRequest(reason);
    }

    public ArrayAdapter<NamedEntry> getAdapter() {
        // The cast holds because onViewCreated always installs an ArrayAdapter; after
        // onDestroyView this returns null.
        return (ArrayAdapter<NamedEntry>) super.getListAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // If no items are now activated, force the menu panel closed.
        boolean active = false;
        // The click has already toggled the row, so these states are current; one checked row is
        // enough to set active.
        SparseBooleanArray states = getListView().getCheckedItemPositions();
        for (int i = 0; i < getListView().getCount(); i++) {
            if (states.get(i)) {
                active = true;
                break;
            }
        }

        // Finishing the mode calls onDestroyActionMode, which clears every check and resets
        // actionMode to null.
        if (active) {
            if (actionMode == null) {
                actionMode = ((BaseFragmentActivity) getActivity()).startActionMode(new ActionModeCallback());
            }
        } else {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Drives the contextual bar that offers deletion of the checked rows.
     */
    private final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getHostActivity().getSupportMenuInflater();
            inflater.inflate(R.menu.countries_cab, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean consumed = false;

            if (item.getItemId() == R.id.menu_item_delete) {

                // Figure out most current item states.
                SparseBooleanArray checkedStates = getListView().getCheckedItemPositions();

                // Check how many items were selected.
                int count = 0;
                // The first pass counts the checked rows so the array can be sized exactly; the
                // second pass fills it.
                for (int i = 0; i < getListView().getCount(); i++) {
                    if (checkedStates.get(i)) {
                        count++;
                    }
                }

                // Record selected entry positions.
                int[] selected = new int[count];
                count = 0;
                for (int i = 0; i < getListView().getCount(); i++) {
                    if (checkedStates.get(i)) {
                        selected[count++] = i;
                    }
                }

                // Convert into country elements.
                List<NamedEntry> toRemove = new ArrayList<>(selected.length);
                for (int position : selected) {
                    toRemove.add(getAdapter().getItem(position));
                }

                // Remove these elements.
                for (NamedEntry c : toRemove) {
                    // Removes the first entry equal to c, which also removes it from countries.
                    getAdapter().remove(c);
                }

                // Notify the list of the change.
                getAdapter().notifyDataSetChanged();

                // Close this form.
                mode.finish();

                consumed = true;
            }

            return consumed;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Unselect the list items (this also causes the panel to close).
            for (int i = 0; i < getListView().getCount(); i++) {
                // Checks are stored by position, so after deletions they could point at other
                // rows; clearing them all starts the next selection fresh.
                getListView().setItemChecked(i, false);
            }

            // actionMode is cleared only if it refers to this mode, so a reference to a newer mode
            // is not lost.
            if (mode == actionMode) {
                actionMode = null;
            }
        }
    }

    public NamedEntry getSelectedCountry() {

        // Ensure a valid country is entered.
        String input = countryInput.getText().toString();
        // The lookup is by exact name in the profile. The error shows only for non-empty text with
        // no match; empty text clears the error.
        NamedEntry selectedCountry = countryManager.getProfile().findCountryByName(input);
        if (!TextUtils.isEmpty(input) && selectedCountry == null) {
            countryInput.setError(getString(R.string.invalid_country_name));
        } else {
            countryInput.setError(null);
        }

        return selectedCountry;
    }

    /**
     * Backs the auto-complete dropdown and filters the suggestion list by substring on each
     * entry's sort key.
     */
    public final static class CountryAdapter extends BaseAdapter implements Filterable {
        private CountryFilter filter;
        private final List<NamedEntry> allCountries;
        private List<NamedEntry> filteredCountries;

        public CountryAdapter(List<NamedEntry> countries) {
            this.allCountries = countries;
            // The filtered view begins as the same list as the full one, until the first filter
            // result replaces it.
            this.filteredCountries = countries;
        }

        @Override
        public int getCount() {
            return filteredCountries.size();
        }

        private NamedEntry getCountry(int position) {
            return filteredCountries.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getCountry(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across filtering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCountryView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCountryView(position, convertView, parent);
        }

        /**
         * Shared by the list and dropdown views. The cast relies on simple_list_item_1 having a
         * TextView as its root, and a recycled view is reused with only its text replaced.
         */
        private View getCountryView(int position, View convertView, ViewGroup parent) {
            View v;

            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(parent.getContext());
                v = li.inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                v = convertView;
            }

            NamedEntry entry = getCountry(position);
            TextView tv = ((TextView) v);
            tv.setText(entry.toString());

            return tv;
        }

        @Override
        public Filter getFilter() {
            // One filter instance is created lazily and reused for every query.
            if (filter == null) {
                filter = new CountryFilter();
            }

            return filter;
        }

        private final class CountryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                if (TextUtils.isEmpty(constraint)) {
                    results.values = allCountries;
                    results.count = allCountries.size();
                } else {
                    String filter = constraint.toString();
                    // The typed text is upper-cased before the contains test on getSortKey, so
                    // typing "lan" searches for "LAN" anywhere in the sort key.
                    filter = StringUtils.toUpper(filter);

                    List<NamedEntry> matches = new ArrayList<>();
                    for (NamedEntry entry : allCountries) {
                        if (entry.getSortKey().contains(filter)) {
                            matches.add(entry);
                        }
                    }

                    results.values = matches;
                    results.count = matches.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the UI thread, where the shown list is swapped for the new result.
                filteredCountries = (List<NamedEntry>) results.values;

                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // With zero matches the data is marked invalid, so the dropdown treats its
                    // contents as gone rather than merely changed.
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
