/*
 * An editable settings section for one time-restriction rule, built as a card with an on/off
 * toggle, an alert-or-block choice, a time zone spinner and seven per-day time range seek bars.
 * The constructor keeps the rule and the available options, and createView inflates the card and
 * fills it from the rule, or from the rule's defaults when the toggle is first switched on. Widget
 * listeners report edits through the section listener. The host is expected to call validate,
 * isChanged and applyChanges only while views exist, then releaseViews or destroy. View state is
 * saved and restored through a Bundle entry keyed by class name and rule label.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.DayTimeRange;
import com.sylatix.incgenhosted.mobile.model.NamedEntity;
import com.sylatix.incgenhosted.mobile.model.TimeRestrictionRule;
import com.sylatix.incgenhosted.mobile.widget.TimeOfDayRangeSeekBar;
import com.sylatix.incmobile.common.widget.SupportLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Time of day control UI, displayed as a section.
 */
public final class TimeOfDayControl implements Section {

    // sections
    private SupportLinearLayout card;
    private TextView sectionTitle;
    private ToggleButton sectionToggle;
    private View sectionInner;
    private TextView sectionDescription;
    private View sectionContent;
    /**
     * Stays hidden until validate finds every day set to the full range; any seek bar change or
     * toggle change hides it again.
     */
    TextView sectionError;

    // block/alert section
    private View actionTypeTextRow;
    private TextView actionTypeText;
    private View actionTypeSpinnerRow;
    private Spinner actionTypeSpinner;

    // list of supported timezones
    private Spinner timezoneSpinner;

    // time of day block
    private View timeOfDayFlip;
    private View alertLegend;
    private View blockLegend;
    private TextView[] dayLabels; // one per day of week
    /**
     * Shows each row's range as "start - end", rewritten whenever that row's seek bar reports a
     * change.
     */
    TextView[] timeLabels;
    /**
     * All seven bars are kept at the same negate flag and action type, so isChanged and
     * applyChanges read the flag from the first bar only.
     */
    TimeOfDayRangeSeekBar[] seekBars; // one per day of week

    Section.SectionListener listener;
    /**
     * Supplies the time zone list for the spinner and the default zone id used when the section is
     * switched on with no loaded entries.
     */
    private CardAccount options; // list of available timezones
    /**
     * The rule being edited; it is read to fill the views and written back only by applyChanges.
     */
    private TimeRestrictionRule settings;
    private final String sectionTitleText;
    private final String sectionDescriptionText;

    /**
     * Holds view state taken from the constructor's Bundle or the last saveState until createView
     * restores it and clears it.
     */
    private SparseArray<Parcelable> savedViewState;

    /**
     * Creates a new time of day control, with saved view state.
     *
     * @param context        current context
     * @param options        control options: list of time zones and etc
     * @param settings       current settings
     * @param savedViewState saved view state
     */
    TimeOfDayControl(Context context, CardAccount options, TimeRestrictionRule settings, Bundle savedViewState) {
        this.options = options;
        this.settings = settings;
        this.sectionTitleText = context.getString(R.string.time_of_day_section);
        this.sectionDescriptionText = context.getString(R.string.time_of_day_description);

        // recover saved view state if possible
        if (savedViewState != null) {
            // The key joins class name and rule label so several instances of this section can
            // share one Bundle; saveState must build the same key.
            final Bundle viewState = savedViewState.getBundle(getClass().getName() + "$" + this.settings.getLabel());
            if (viewState != null) {
                this.savedViewState = viewState.getSparseParcelableArray("savedViewState");
            }
        }
    }

    @Override
    public void saveState(final Bundle bundle) {
        // Without a live card the state from the constructor or an earlier save is written again,
        // possibly null, so state survives a save made while views are released.
        if (card != null) {
            savedViewState = new SparseArray<>();
            card.saveHierarchyState(savedViewState);
        }
        final Bundle viewState = new Bundle();
        viewState.putSparseParcelableArray("savedViewState", savedViewState);
        bundle.putBundle(getClass().getName() + "$" + settings.getLabel(), viewState);
    }

    @Override
    public String getKey() {
        // The rule label also serves as the section key, matching the suffix of the saved-state
        // Bundle key.
        return settings.getLabel();
    }

    @Override
    public String getTitle() {
        return sectionTitleText;
    }

    @Override
    public String getDescription() {
        return sectionDescriptionText;
    }

    @Override
    public View getView() {
        return card;
    }

    @Override
    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void createView(ViewGroup container, Fragment parentFragment) {
        // inflate layout
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Inflated without attaching, then added explicitly, so the card is the direct child of
        // the container.
        card = (SupportLinearLayout) inflater.inflate(R.layout.card_control_time_of_day_section, container, false);
        container.addView(card);
        card.disableStateSaving();

        // get views
        sectionTitle = (TextView) card.findViewById(R.id.section_title);
        sectionToggle = (ToggleButton) card.findViewById(R.id.section_toggle);
        sectionInner = card.findViewById(R.id.section_inner);
        sectionDescription = (TextView) card.findViewById(R.id.section_description);
        sectionContent = card.findViewById(R.id.section_content);
        sectionError = (TextView) card.findViewById(R.id.section_error);
        actionTypeTextRow = card.findViewById(R.id.action_type_text_row);
        actionTypeText = (TextView) card.findViewById(R.id.action_type_text);
        actionTypeSpinnerRow = card.findViewById(R.id.action_type_spinner_row);
        actionTypeSpinner = (Spinner) card.findViewById(R.id.action_type_spinner);
        timezoneSpinner = (Spinner) card.findViewById(R.id.time_of_day_timezone_spinner);
        timeOfDayFlip = card.findViewById(R.id.time_of_day_flip);
        alertLegend = card.findViewById(R.id.time_of_day_alert_legend);
        blockLegend = card.findViewById(R.id.time_of_day_block_legend);

        // get days of week and time
        final View list = card;
        // Arrays are indexed by row position 0 to 6, not by day of week; the day a row shows comes
        // from the entry or default at that position.
        dayLabels = new TextView[7];
        timeLabels = new TextView[7];
        seekBars = new TimeOfDayRangeSeekBar[7];

        dayLabels[0] = (TextView) list.findViewById(R.id.time_of_day_day_0);
        timeLabels[0] = (TextView) list.findViewById(R.id.time_of_day_time_0);
        seekBars[0] = (TimeOfDayRangeSeekBar) list.findViewById(R.id.time_of_day_seek_bar_0);
        dayLabels[1] = (TextView) list.findViewById(R.id.time_of_day_day_1);
        timeLabels[1] = (TextView) list.findViewById(R.id.time_of_day_time_1);
        seekBars[1] = (TimeOfDayRangeSeekBar) list.findViewById(R.id.time_of_day_seek_bar_1);
        dayLabels[2] = (TextView) list.findViewById(R.id.time_of_day_day_2);
        timeLabels[2] = (TextView) list.findViewById(R.id.time_of_day_time_2);
        seekBars[2] = (TimeOfDayRangeSeekBar) list.findViewById(R.id.time_of_day_seek_bar_2);
        dayLabels[3] = (TextView) list.findViewById(R.id.time_of_day_day_3);
        timeLabels[3] = (TextView) list.findViewById(R.id.time_of_day_time_3);
        seekBars[3] = (TimeOfDayRangeSeekBar) list.findViewById(R.id.time_of_day_seek_bar_3);
        dayLabels[4] = (TextView) list.findViewById(R.id.time_of_day_day_4);
        timeLabels[4] = (TextView) list.findViewById(R.id.time_of_day_time_4);
        seekBars[4] = (TimeOfDayRangeSeekBar) list.findViewById(R.id.time_of_day_seek_bar_4);
        dayLabels[5] = (TextView) list.findViewById(R.id.time_of_day_day_5);
        timeLabels[5] = (TextView) list.findViewById(R.id.time_of_day_time_5);
        seekBars[5] = (TimeOfDayRangeSeekBar) list.findViewById(R.id.time_of_day_seek_bar_5);
        dayLabels[6] = (TextView) list.findViewById(R.id.time_of_day_day_6);
        timeLabels[6] = (TextView) list.findViewById(R.id.time_of_day_time_6);
        seekBars[6] = (TimeOfDayRangeSeekBar) list.findViewById(R.id.time_of_day_seek_bar_6);

        for (int i = 0; i < 7; i++) {
            // Copied to a final local so each anonymous listener captures its own row index rather
            // than the loop variable.
            final int index = i;
            seekBars[i].setChangeListener(new TimeOfDayRangeSeekBar.OnRangeChangeListener() {
                @Override
                public void onRangeChanged() {
                    // Editing any range clears a previous validation error, since the edit may
                    // have fixed it.
                    timeLabels[index].setText(seekBars[index].getStartTime() + " - " + seekBars[index].getEndTime());
                    sectionError.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            });
        }

        // initialize
        sectionTitle.setText(sectionTitleText);
        sectionDescription.setText(sectionDescriptionText);
        sectionError.setVisibility(View.GONE);

        sectionToggle.setChecked(settings.isActive());

        // When both actions are offered the user picks one from the spinner; otherwise a fixed
        // text row names the single offered action and its legend is shown here.
        if (settings.isAlertOffered() && settings.isBlockOffered()) {
            actionTypeSpinnerRow.setVisibility(View.VISIBLE);
            actionTypeTextRow.setVisibility(View.GONE);
        } else {
            actionTypeSpinnerRow.setVisibility(View.GONE);
            actionTypeTextRow.setVisibility(View.VISIBLE);

            if (settings.isAlertOffered()) {
                actionTypeText.setText(R.string.control_action_type_alert);
                alertLegend.setVisibility(View.VISIBLE);
                blockLegend.setVisibility(View.GONE);
            } else {
                actionTypeText.setText(R.string.control_action_type_block);
                alertLegend.setVisibility(View.GONE);
                blockLegend.setVisibility(View.VISIBLE);
            }
        }

        final ArrayAdapter<NamedEntity> adapter = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_spinner_item, options.getTimeZones());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timezoneSpinner.setAdapter(adapter);

        // An inactive rule leaves the day labels empty, which the toggle listener later uses as
        // the signal to load defaults.
        if (settings.isActive()) {
            if (settings.isAlertOffered() && settings.isBlockOffered()) {
                if ("alert".equals(settings.getAlertOrBlock())) {
                    // Spinner position 0 means alert and any other position means block, the same
                    // mapping used by getActionType and the spinner listener.
                    actionTypeSpinner.setSelection(0);
                    alertLegend.setVisibility(View.VISIBLE);
                    blockLegend.setVisibility(View.GONE);
                } else {
                    actionTypeSpinner.setSelection(1);
                    alertLegend.setVisibility(View.GONE);
                    blockLegend.setVisibility(View.VISIBLE);
                }
            }

            // If the rule's zone id is not in the list, findOptionIndex falls back to the first
            // zone.
            timezoneSpinner.setSelection(findOptionIndex(settings.getTimeZoneId(), options.getTimeZones()));
            // Time zone changes are only reported to the listener when the rule was active at
            // creation.
            timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Entry i fills row i, so the rule is expected to hold at most seven entries; every
            // bar gets the rule's single negate flag and action type.
            for (int i = 0; i < settings.getEntries().size(); i++) {
                DayTimeRange range = settings.getEntries().get(i);
                dayLabels[i].setText(DateUtils.getDayOfWeekString(range.getDayIndex(), DateUtils.LENGTH_LONG));
                seekBars[i].setStartTime(range.getFrom());
                seekBars[i].setEndTime(range.getTo());
                seekBars[i].setNegate(settings.isNegate());
                seekBars[i].setAlertOrBlock(settings.getAlertOrBlock());
            }
        }

        // events
        sectionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();

                // An empty first day label means the rows were never filled from the rule or were
                // blanked by applyChanges, so defaults are loaded: the options' zone, the rule's
                // default ranges, no negation and the current action type.
                if (TextUtils.isEmpty(dayLabels[0].getText())) { // reset to defaults
                    timezoneSpinner.setSelection(findOptionIndex(options.getTimeZoneId(), options.getTimeZones()));
                    for (int i = 0; i < settings.getDefaults().size(); i++) {
                        final DayTimeRange range = settings.getDefaults().get(i);
                        dayLabels[i].setText(DateUtils.getDayOfWeekString(range.getDayIndex(), DateUtils.LENGTH_LONG));
                        seekBars[i].setStartTime(range.getFrom());
                        seekBars[i].setEndTime(range.getTo());
                        seekBars[i].setNegate(false);
                        seekBars[i].setAlertOrBlock(getActionType());
                    }
                }

                sectionError.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
        actionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
                // The chosen action is applied to every bar so they stay in step; the legend is
                // set on each pass with the same result.
                for (TimeOfDayRangeSeekBar seekBar : seekBars) {
                    if (position == 0) {
                        seekBar.setAlertOrBlock("alert");
                        alertLegend.setVisibility(View.VISIBLE);
                        blockLegend.setVisibility(View.GONE);
                    } else {
                        seekBar.setAlertOrBlock("block");
                        alertLegend.setVisibility(View.GONE);
                        blockLegend.setVisibility(View.VISIBLE);
                    }
                }

                if (listener != null) {
                    listener.onChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        timeOfDayFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bar's flag is flipped; since all start equal they remain equal after every
                // click.
                for (TimeOfDayRangeSeekBar seekBar : seekBars) {
                    seekBar.setNegate(!seekBar.isNegate());
                }

                if (listener != null) {
                    listener.onChanged();
                }
            }
        });

        // initialize visibility
        updateVisibility();

        // restore view state
        if (savedViewState != null) {
            card.restoreHierarchyState(savedViewState);
            savedViewState = null;
        }
    }

    @Override
    public void releaseViews() {
        card = null;
        sectionTitle = null;
        sectionToggle = null;
        sectionInner = null;
        sectionDescription = null;
        sectionContent = null;
        sectionError = null;
        actionTypeTextRow = null;
        actionTypeText = null;
        actionTypeSpinnerRow = null;
        actionTypeSpinner = null;
        // The adapter is detached before the spinner reference is dropped.
        if (timezoneSpinner != null) {
            timezoneSpinner.setAdapter(null);
        }
        timezoneSpinner = null;
        timeOfDayFlip = null;
        alertLegend = null;
        blockLegend = null;
        dayLabels = null;
        timeLabels = null;
        seekBars = null;
    }

    @Override
    public boolean validate() {
        // Requires createView to have run; after releaseViews the view fields are null.
        sectionError.setVisibility(View.GONE);

        if (sectionToggle.isChecked()) {
            // Fails only when every one of the seven bars covers the full range; for example six
            // full days and one day set to a narrower range passes.
            boolean isFullRangeSet = true;
            for (int i = 0; i < 7; i++) {
                isFullRangeSet &= seekBars[i].isFullRange();
            }

            if (isFullRangeSet) {
                sectionError.setVisibility(View.VISIBLE);
                sectionError.setText(R.string.time_of_day_error_all_full_range);
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isChanged() {
        // toggle
        if (sectionToggle.isChecked() != settings.isActive()) {
            return true;
        }

        // all other settings only matter if toggle is enabled
        if (sectionToggle.isChecked()) {

            // action type
            if (!TextUtils.equals(settings.getAlertOrBlock(), getActionType())) {
                return true;
            }
            // selected timezone
            if (!TextUtils.equals(settings.getTimeZoneId(), ((NamedEntity) timezoneSpinner.getSelectedItem()).getId())) {
                return true;
            }
            // negate flag
            if (settings.isNegate() != seekBars[0].isNegate()) { // use first seek bar since they all have the same setting anyway
                return true;
            }
            // time of day entries
            for (int i = 0; i < 7; i++) {
                TimeOfDayRangeSeekBar seekBar = seekBars[i];
                // Compares row i with entry i, so an active rule needs seven entries here.
                DayTimeRange timeRange = settings.getEntries().get(i);
                if (!TextUtils.equals(timeRange.getFrom(), seekBar.getStartTime()) ||
                        !TextUtils.equals(timeRange.getTo(), seekBar.getEndTime())) {
                    return true;
                }
            }
        }

        // nothing changed
        return false;
    }

    @Override
    public void applyChanges() {
        // When active, the settings are rebuilt from the current widgets; when inactive, they are
        // cleared and the widgets reset to their first items.
        settings.setActive(sectionToggle.isChecked());

        if (settings.isActive()) {
            settings.setAlertOrBlock(getActionType());
            settings.setTimeZoneId(((NamedEntity) timezoneSpinner.getSelectedItem()).getId());
            settings.setTimeZoneDisplayName(((NamedEntity) timezoneSpinner.getSelectedItem()).getDisplayName());
            settings.setNegate(seekBars[0].isNegate());

            final List<DayTimeRange> timeRanges = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                final TimeOfDayRangeSeekBar seekBar = seekBars[i];
                // Each day index is taken from the defaults at the same position, not from the
                // current entries, which are null once the rule has been switched off.
                timeRanges.add(new DayTimeRange(settings.getDefaults().get(i).getDayIndex(),
                        seekBar.getStartTime(), seekBar.getEndTime()));
            }
            settings.setEntries(timeRanges);

        } else {
            settings.setAlertOrBlock(null);
            actionTypeSpinner.setSelection(0);
            settings.setTimeZoneId(null);
            settings.setTimeZoneDisplayName(null);
            timezoneSpinner.setSelection(0);
            settings.setNegate(false);
            settings.setEntries(null);
            for (int i = 0; i < 7; i++) {
                // Blank labels make the toggle listener load defaults when the section is switched
                // on again.
                dayLabels[i].setText(""); // blank so defaults are loaded when toggled on again
            }
        }
    }

    /**
     * Uses the spinner only when both actions are offered; otherwise returns the single offered
     * action, falling back to block when alert is not offered.
     */
    private String getActionType() {
        if (settings.isAlertOffered() && settings.isBlockOffered()) {
            if (actionTypeSpinner.getSelectedItemPosition() == 0) {
                return "alert";
            } else {
                return "block";
            }
        } else {
            if (settings.isAlertOffered()) {
                return "alert";
            } else {
                return "block";
            }
        }
    }

    /**
     * Linear search by id; a null id or an id not in the list gives 0, so the first option is
     * selected rather than nothing.
     */
    private static int findOptionIndex(String id, List<NamedEntity> options) {
        for (int i = 0; i < options.size(); i++) {
            if (TextUtils.equals(id, options.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no-op
    }

    @Override
    public void destroy() {
        // release views
        releaseViews();

        // release listeners
        listener = null;
    }

    private void updateVisibility() {
        final boolean toggleChecked = sectionToggle.isChecked();
        sectionInner.setVisibility(toggleChecked ? View.VISIBLE : View.GONE);
        // The description is hidden in both toggle states, while the inner area and content follow
        // the toggle.
        sectionDescription.setVisibility(View.GONE);
        sectionContent.setVisibility(toggleChecked ? View.VISIBLE : View.GONE);
        sectionError.setVisibility(View.GONE); // error always gone until validate fails
    }
}
