/*
 * Edits a virtual card that belongs to a real card: its alias, an optional validity extension
 * chosen from renewal periods, and sections built from a budget snapshot. onCreate either restores
 * the virtual card and snapshot from saved state or starts up to two loads for them. The form is
 * built and shown only once both are present. Each Section from SectionFactory handles its own
 * saved state, views, validation, change detection and applying of edits. Saving validates every
 * section and the possibly extended expiry, then submits a copy of the card along with the
 * snapshot. Leaving with unsaved changes asks whether to save, and declining issues the leave
 * request again.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.PurchaseKey;
import com.sylatix.incgenhosted.mobile.model.RenewalPeriod;
import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incgenhosted.mobile.model2.CalendarDate;
import com.sylatix.incgenhosted.mobile.widget.SafeTextFilter;
import com.sylatix.incmobile.common.cache.loader.LoadListener;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.Holder;
import com.sylatix.incmobile.common.paging.ResumedCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.util.InputFilters;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.util.StringUtils;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;
import com.sylatix.incmobile.common.widget.ConfirmDeclineDialogFragment;
import com.sylatix.incmobile.common.widget.LeaveReason;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class EditVirtualCardFragment extends BaseSherlockFragment implements ConfirmDeclineDialogFragment.ConfirmDialogListener {

    @Inject private StatsModule cardService;

    private View progressView;

    private View detailsView;

    private ImageView cardImage;

    private TextView cardAliasText;

    private EditText virtualCardAliasText;

    private TextView validForError;

    private Spinner validForSpinner;

    private ViewGroup controlsContainer;

    private Button saveButton;

    /**
     * The profile's renewal periods with a placeholder at index 0; spinner position 0 is treated
     * throughout as "no extension".
     */
    private List<RenewalPeriod> validForOptions;

    private CardAccount card;

    private VirtualCard virtualCard;

    private BudgetSnapshot ruleSet;

    /**
     * Each of the three task handles is non-null only while its request is pending; refresh,
     * isRefreshing and the saving indicator read them.
     */
    private TaskHandle cardRequest;

    private TaskHandle ruleSetRequest;

    private TaskHandle saveRequest;

    private SimpleDateFormat expiryFormat;

    private SectionFactory sectionFactory = new SectionFactory();

    /**
     * Last known blankness of the alias field, starting true, so updateViewState runs only when it
     * flips.
     */
    private boolean aliasBlank = true;

    /**
     * Starts empty, so the section loops in save, onLeaveRequest and onSaveInstanceState do
     * nothing before data has loaded.
     */
    private List<Section> sections = new ArrayList<Section>();

    /**
     * cpnId keys the virtual card and budget snapshot loads, while realCardId looks up the real
     * card in the profile.
     */
    public static EditVirtualCardFragment newInstance(long cpnId, long realCardId) {
        EditVirtualCardFragment fragment = new EditVirtualCardFragment();
        Bundle args = new Bundle();
        args.putLong("cpnId", cpnId);
        args.putLong("realCardId", realCardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().putString("AnalyticsManager.stateName", "Edit Virtual Card");
        // Generate "Valid for" options
        validForOptions = new ArrayList<RenewalPeriod>(cardService.getProfile().getPeriods());
        // The placeholder has an empty key and sits at index 0, so the first spinner entry means
        // keeping the current expiry.
        validForOptions.add(0, new RenewalPeriod("", getActivity().getString(R.string.extend_valid_for_default)));
        // Set up the MM/yy date format for saving the expiry date on virtual cards.
        expiryFormat = new SimpleDateFormat("MM/yy", Locale.US);
        // Get the real card
        card = cardService.getProfile().findCard(getArguments().getLong("realCardId"));
        // Preload anything that has already been loaded.
        if (savedInstanceState != null) {
            ruleSet = (BudgetSnapshot) savedInstanceState.getSerializable("ruleSet");
            virtualCard = (VirtualCard) savedInstanceState.getSerializable("vcn");
        }
        // When both objects came back from saved state, the sections are rebuilt from that bundle
        // so edits survive recreation; otherwise fetchData(false) loads only what is missing.
        if (isDataLoaded()) {
            createSections(savedInstanceState);
        } else {
            fetchData(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing both model objects lets onCreate skip loading after recreation.
        outState.putSerializable("vcn", virtualCard);
        outState.putSerializable("ruleSet", ruleSet);
        // Save state on all the sections
        for (Section section : sections) {
            section.saveState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // Both loads are cancelled, while the save handle gets detach rather than cancel; all
        // three are cleared before the sections are destroyed.
        if (cardRequest != null) {
            cardRequest.cancel();
            cardRequest = null;
        }
        if (ruleSetRequest != null) {
            ruleSetRequest.cancel();
            ruleSetRequest = null;
        }
        if (saveRequest != null) {
            saveRequest.detach();
            saveRequest = null;
        }
        clearSections();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_virtcard_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progress);
        detailsView = view.findViewById(R.id.details);
        cardImage = (ImageView) view.findViewById(R.id.card_image);
        cardAliasText = (TextView) view.findViewById(R.id.card_alias_text);
        virtualCardAliasText = (EditText) view.findViewById(R.id.virt_card_alias_text);
        validForError = (TextView) view.findViewById(R.id.valid_for_error);
        validForSpinner = (Spinner) view.findViewById(R.id.valid_for_spinner);
        controlsContainer = (ViewGroup) view.findViewById(R.id.controls);
        saveButton = (Button) view.findViewById(R.id.save_button);
        // card comes straight from findCard in onCreate and is used without a null check.
        cardAliasText.setText(card.getAlias());
        cardService.getProfile().loadCardImage(card.getCpnId(), cardImage);
        InputFilters.addFilter(virtualCardAliasText, new SafeTextFilter());
        // Only afterTextChanged acts: typing the first character into an empty field flips
        // aliasBlank and shows Save, while further typing changes nothing.
        virtualCardAliasText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean blank = StringUtils.isBlank(s);
                if (aliasBlank != blank) {
                    aliasBlank = blank;
                    updateViewState();
                }
            }
        });
        // Set up the "Valid for" widget.
        ArrayAdapter<RenewalPeriod> validForAdapter = new ArrayAdapter<RenewalPeriod>(getActivity(), android.R.layout.simple_spinner_item, validForOptions);
        validForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        validForSpinner.setAdapter(validForAdapter);
        // Add sections. We want to do this whenever the view is (re)created so
        // that the controls persist.
        addSectionViews();
        // Save button
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Release the views from the sections. We'll rebuild them if the fragment
        // goes back to view.
        progressView = null;
        detailsView = null;
        cardImage = null;
        cardAliasText = null;
        virtualCardAliasText = null;
        validForError = null;
        // The adapter is detached before the spinner reference is dropped.
        validForSpinner.setAdapter(null);
        validForSpinner = null;
        for (Section section : sections) {
            section.releaseViews();
        }
        controlsContainer = null;
        saveButton = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies visibility and progress for whatever loads or save happened while the fragment
        // was not resumed.
        updateViewState();
    }

    @Override
    public void refresh() {
        // Don't start another load if something is going on anyway
        if (cardRequest == null && ruleSetRequest == null) {
            fetchData(true);
            updateViewState();
        }
    }

    @Override
    public boolean isRefreshing() {
        // True only when data is already shown and a load is running; the first load uses the
        // progress view instead of a refresh indicator.
        return isDataLoaded() && (cardRequest != null || ruleSetRequest != null);
    }

    /**
     * Each load starts only if its object is missing or forceRefresh is set. On a forced refresh
     * both objects are already set, so each success rebuilds the form and resets the alias and
     * extension to defaults.
     */
    private void fetchData(boolean forceRefresh) {
        long cpnId = getArguments().getLong("cpnId");
        // Start queries
        if (virtualCard == null || forceRefresh) {
            cardRequest = cardService.getVirtualCards().load(Long.valueOf(cpnId), forceRefresh, new ResumedCallback<Holder<VirtualCard>>(this, new LoadListener<Holder<VirtualCard>>() {

                @Override
                public void onSuccess(Holder<VirtualCard> value, Timestamp timestamp) {
                    cardRequest = null;
                    virtualCard = value.getValue().copyCard();
                    if (isDataLoaded()) {
                        // Only show default details if we have everything.
                        // Set alias and valid for based on defaults
                        virtualCardAliasText.setText(virtualCard.getAlias());
                        // Position 0 resets the extension choice to "no change".
                        validForSpinner.setSelection(0);
                        // Remove the old sections and create some fresh ones
                        clearSections();
                        // Passing null builds sections with fresh defaults instead of restoring
                        // saved state.
                        createSections(null);
                        addSectionViews();
                    }
                    updateViewState();
                }

                @Override
                public void onStale(Holder<VirtualCard> value, Timestamp timestamp) {
                }

                @Override
                public void onError(MessageException cause) {
                    cardRequest = null;
                    // A failed load cancels the other one, so no half-finished pair is applied;
                    // the error is shown together with whether data is still missing.
                    if (ruleSetRequest != null) {
                        ruleSetRequest.cancel();
                        ruleSetRequest = null;
                    }
                    updateViewState();
                    BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                    activity.showError(cause.getLocalizedMessage(), !isDataLoaded());
                }
            }));
        }
        // The same pattern as the card load; whichever of the two finishes second is the one that
        // first builds the form.
        if (ruleSet == null || forceRefresh) {
            PurchaseKey key = new PurchaseKey(cpnId, false);
            ruleSetRequest = cardService.getRuleSets().load(key, forceRefresh, new ResumedCallback<Holder<BudgetSnapshot>>(this, new LoadListener<Holder<BudgetSnapshot>>() {

                @Override
                public void onSuccess(Holder<BudgetSnapshot> value, Timestamp timestamp) {
                    ruleSetRequest = null;
                    ruleSet = value.getValue().copySnapshot();
                    if (isDataLoaded()) {
                        // Only show default details if we have everything.
                        // Set alias and valid for based on defaults
                        virtualCardAliasText.setText(virtualCard.getAlias());
                        validForSpinner.setSelection(0);
                        // Remove the old sections and create some fresh ones
                        clearSections();
                        createSections(null);
                        addSectionViews();
                    }
                    updateViewState();
                }

                @Override
                public void onStale(Holder<BudgetSnapshot> value, Timestamp timestamp) {
                }

                @Override
                public void onError(MessageException cause) {
                    ruleSetRequest = null;
                    if (cardRequest != null) {
                        cardRequest.cancel();
                        cardRequest = null;
                    }
                    updateViewState();
                    BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                    activity.showError(cause.getLocalizedMessage(), !isDataLoaded());
                }
            }));
        }
    }

    private void updateViewState() {
        // The progress view stays up until both the virtual card and the snapshot are present.
        if (!isDataLoaded()) {
            progressView.setVisibility(View.VISIBLE);
            detailsView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            detailsView.setVisibility(View.VISIBLE);
        }
        // Save is offered only while the alias has non-blank text.
        if (!StringUtils.isBlank(virtualCardAliasText.getText())) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        ((BaseFragmentActivity) getActivity()).showProgress(saveRequest != null, getResources().getString(R.string.saving), false, getId());
        ((BaseFragmentActivity) getActivity()).updateRefreshState();
    }

    @Override
    public boolean onLeaveRequest(LeaveReason code) {
        boolean result = false;
        boolean hasUnsavedChanges = false;
        // Are there unsaved changes?
        hasUnsavedChanges |= validForSpinner.getSelectedItemPosition() != 0;
        // Before the card has loaded there is no alias to compare. TextUtils.equals compares
        // contents, so a null alias against an empty field still counts as a change.
        hasUnsavedChanges |= virtualCard != null && !TextUtils.equals(virtualCardAliasText.getText(), virtualCard.getAlias());
        // Sections are ORed in, so a single changed section counts as unsaved changes.
        for (Section section : sections) {
            hasUnsavedChanges |= section.isChanged();
        }
        // The leave reason's name travels in the dialog's opaque bundle, and false is returned
        // while the dialog is open.
        if (hasUnsavedChanges) {
            Bundle opaque = new Bundle();
            opaque.putString("leavingCode", code.name());
            ConfirmDeclineDialogFragment dialog = ConfirmDeclineDialogFragment.newInstance(getString(R.string.virtcard_save_or_continue), R.string.save_or_continue_ok, R.string.save_or_continue_cancel, opaque, this);
            ((BaseFragmentActivity) getActivity()).prepareForDialog();
            dialog.show(((BaseFragmentActivity) getActivity()).getSupportFragmentManager(), "SaveOrContinue");
        } else {
            result = super.onLeaveRequest(code);
        }
        return result;
    }

    @Override
    public void onConfirmed() {
        // On success, save finishes the host activity; on failure, the form stays open.
        save();
    }

    @Override
    public void onDeclined(Bundle opaque) {
        // We need to issue a re-request to leave.
        ((BaseFragmentActivity) getActivity()).leave(LeaveReason.valueOf(opaque.getString("leavingCode")));
    }

    private void save() {
        boolean allValid = true;
        // Check all the sections for validity
        for (Section section : sections) {
            // The &= operator does not short-circuit, so every section validates and shows its own
            // errors even after one has failed.
            allValid &= section.validate();
        }
        // Also check the expiry date.
        validForError.setText(null);
        validForError.setVisibility(View.GONE);
        // The expiry is converted in the real card's time zone so that the past check and any
        // extension use that zone.
        CalendarDate validUntil = virtualCard.getValidUntil();
        Calendar validUntilCal = Calendar.getInstance(card.getTimeZone());
        validUntilCal.setTime(validUntil.toDateInZone(card.getTimeZone()));
        // Extend
        if (validForSpinner.getSelectedItemPosition() != 0) {
            RenewalPeriod selectedPeriod = (RenewalPeriod) validForSpinner.getSelectedItem();
            // validUntil is rebuilt from the shifted calendar, so the past check, the stored date
            // and the MM/yy string all use the extended date.
            selectedPeriod.applyTo(validUntilCal);
            // Adjust the actual date when extensions are being applied.
            validUntil = CalendarDate.fromCalendar(validUntilCal);
        }
        // Check to see if the date is in the past
        if (validUntilCal.getTimeInMillis() < System.currentTimeMillis()) {
            validForError.setText(R.string.err_expired_valid_for);
            validForError.setVisibility(View.VISIBLE);
            allValid = false;
        }
        // Either flag errors or save.
        if (!allValid) {
            ((BaseFragmentActivity) getActivity()).showMessage(getResources().getString(R.string.fix_errors_before_saving));
        } else {
            // Apply the sections, and save
            for (Section section : sections) {
                // Sections write their edits only after everything has validated, so a failed save
                // leaves them untouched.
                section.applyChanges();
            }
            // Create a new VirtualCard object and copy the attributes we are editing.
            VirtualCard newVirtualCard = virtualCard.copyCard();
            // The alias is trimmed; updateViewState keeps Save hidden for a blank alias, so the
            // trimmed text is non-empty when Save is pressed.
            newVirtualCard.setAlias(virtualCardAliasText.getText().toString().trim());
            // Copy the new expiry dates to the card object, for it to be saved back.
            newVirtualCard.setValidUntil(validUntil);
            // The same date is stored twice: as validUntil and as the MM/yy expiry string.
            newVirtualCard.setExpirationDate(expiryFormat.format(validUntil.toDate()));
            // New cards are saved with status "I".
            if (newVirtualCard.isNew()) {
                newVirtualCard.setStatus("I");
            }
            // The handle is set before updateViewState at the end of save, which makes the saving
            // indicator appear.
            saveRequest = cardService.getVirtualCards().saveVirtualCard(newVirtualCard, ruleSet, new ResumedCallback<Holder<VirtualCard>>(this, new LoadListener<Holder<VirtualCard>>() {

                @Override
                public void onSuccess(Holder<VirtualCard> value, Timestamp timestamp) {
                    saveRequest = null;
                    updateViewState();
                    getHostActivity().finish();
                }

                @Override
                public void onStale(Holder<VirtualCard> value, Timestamp timestamp) {
                }

                @Override
                public void onError(MessageException cause) {
                    saveRequest = null;
                    updateViewState();
                    getHostActivity().showMessage(cause.getLocalizedMessage());
                }
            }));
            updateViewState();
        }
    }

    /**
     * Both loaded objects are needed before the form can be built or saved.
     */
    private boolean isDataLoaded() {
        return virtualCard != null && ruleSet != null;
    }

    private void createSections(Bundle savedInstanceState) {
        // Replaces the section list; a null bundle means defaults, while a non-null one restores
        // saved section state.
        sections = sectionFactory.buildSections(getActivity().getApplicationContext(), card, ruleSet, cardService, savedInstanceState);
    }

    private void clearSections() {
        // Each section is destroyed before the list is emptied; the same list object is kept.
        for (Section section : sections) {
            section.destroy();
        }
        sections.clear();
    }

    private void addSectionViews() {
        // Old views are removed first so that rebuilt sections do not stack on top of earlier
        // ones.
        controlsContainer.removeAllViews();
        for (Section section : sections) {
            section.createView(controlsContainer, this);
        }
    }
}
