/*
 * Collects a funding card, an alias, a validity period and spending rules, then sends a request to
 * create a virtual card. onCreate chooses the starting card and builds the rule Sections, and
 * onViewCreated binds the widgets and renders those Sections into the controls group. Picking a
 * different card throws away the rules and rebuilds the defaults. updateControls enables the
 * inputs and shows the save button only when the form is complete. Saving validates and applies
 * every Section, works out the end date and sends the request. CardCreationCallback receives the
 * result and clears pendingRequest, which is shared state that drives the progress indicator.
 */
package com.sylatix.incgenhosted.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.RenewalPeriod;
import com.sylatix.incgenhosted.mobile.model.TotalSpendLimit;
import com.sylatix.incgenhosted.mobile.model2.CalendarDate;
import com.sylatix.incgenhosted.mobile.widget.CardSpinnerAdapter;
import com.sylatix.incgenhosted.mobile.widget.SafeTextFilter;
import com.sylatix.incmobile.common.paging.ResumedCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.util.InputFilters;
import com.sylatix.incmobile.common.util.StringUtils;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;
import com.sylatix.incmobile.common.widget.KeyboardUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class CreateVirtualCardFragment
  extends BaseSherlockFragment {

  /**
   * Source of the user profile (cards and renewal periods) and of the virtual card request API.
   */
  @Inject
  private StatsModule virtCardService;

  private Spinner cardsSpinner;
  private EditText aliasText;
  private Spinner validForSpinner;
  private ViewGroup controls;
  private Button saveButton;

  /**
   * Index 0 is a placeholder prompt, and updateControls treats selected position 0 as "no period
   * chosen".
   */
  private List<RenewalPeriod> validityOptions;
  private CardAccount selectedCard;
  /**
   * Rules sent with the request and written to the saved state; null until a card is selected.
   */
  private BudgetSnapshot ruleSet;

  /** helpers for building / validating /sectionizing rules UI */
  private SectionFactory ruleHelper = new SectionFactory();
  /**
   * Non-null while a creation request is in flight. It is package-private so CardCreationCallback
   * can clear it, and updateControls shows progress based on it.
   */
  TaskHandle pendingRequest;
  /**
   * Last blank state seen for the alias, so the watcher calls updateControls only when blankness
   * flips.
   */
  private boolean aliasBlank = true;

  /**
   * One Section per rule in ruleSet; loadRules replaces the whole list and clearRules destroys and
   * empties it.
   */
  private List<Section> ruleViews = new ArrayList<Section>();

  /**
   * Pass -1 for no preselected card; onCreate then auto-selects only when exactly one eligible
   * card exists.
   */
  public static CreateVirtualCardFragment newInstance(long rcnCpnId) {
    CreateVirtualCardFragment self = new CreateVirtualCardFragment();
    Bundle args = new Bundle();
    args.putLong("rcnCpnId", rcnCpnId);
    self.setArguments(args);
    return self;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments().putString("AnalyticsManager.stateName", "Create Virtual Card");

    // The copy lets the placeholder be inserted without changing the profile's own list.
    validityOptions = new ArrayList<RenewalPeriod>(virtCardService.getProfile().getPeriods());
    validityOptions.add(0, new RenewalPeriod("", getActivity().getString(R.string.select_validity_period)));

    // Saved state wins over arguments. With arguments, a real id selects that card; -1 with
    // exactly one eligible card selects that card; -1 with zero or two or more eligible cards
    // leaves selectedCard null.
    if (savedInstanceState != null) {
      long rcnCpnId = savedInstanceState.getLong("rcnCpnId");
      selectedCard = rcnCpnId!=-1L? virtCardService.getProfile().findCard(rcnCpnId) : null;
    } else {
      long requestId = getArguments().getLong("rcnCpnId");
      List<CardAccount> cards = findEligibleCards();
      if (requestId != -1) {
        selectedCard = requestId!=-1? virtCardService.getProfile().findCard(requestId) : null;
      } else if (cards.size() == 1) {
        // auto-select the only available card in the list
        selectedCard = cards.get(0);
        selectedCard.getCpnId();
      }
    }

    // After recreation, Sections are rebuilt only if a rule set was saved, and they read their own
    // state from the same bundle that onSaveInstanceState filled.
    if (savedInstanceState != null) {
      ruleSet = (BudgetSnapshot) savedInstanceState.getSerializable("ruleSet");
      if (ruleSet != null) {
        loadRules(savedInstanceState);
      }
    } else {
      applyDefaultRules();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // -1L is the same "no card" marker that newInstance and onCreate read back.
    outState.putLong("rcnCpnId", selectedCard != null? selectedCard.getCpnId() : -1L);
    outState.putSerializable("ruleSet", ruleSet);
    // Each Section writes its own widget state into this bundle, and loadRules(savedInstanceState)
    // restores it after recreation.
    for (Section section : ruleViews) {
      section.saveState(outState);
    }
  }

  @Override
  public void onDestroy() {
    // Detaches and forgets an in-flight request before the rule Sections are destroyed.
    if (pendingRequest != null) {
      pendingRequest.detach();
      pendingRequest = null;
    }
    clearRules();
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.new_virtcard_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    cardsSpinner = (Spinner) view.findViewById(R.id.cards_spinner);
    aliasText = (EditText) view.findViewById(R.id.virt_card_alias_text);
    validForSpinner = (Spinner) view.findViewById(R.id.valid_for_spinner);
    controls = (ViewGroup) view.findViewById(R.id.controls);
    saveButton = (Button) view.findViewById(R.id.save_button);

    cardsSpinner.setVisibility(View.VISIBLE);
    CardSpinnerAdapter cardAdapter = new CardSpinnerAdapter(getActivity().getApplicationContext(), virtCardService);
    cardAdapter.setFilterInactive(true);
    cardAdapter.setIncludeSelectCard(true);
    cardsSpinner.setAdapter(cardAdapter);
    // Puts the spinner on the restored or preselected card. The listener registered below then
    // sees an unchanged id and keeps the current rules.
    if (selectedCard != null) {
      int position = cardAdapter.findPositionById(selectedCard.getCpnId());
      cardsSpinner.setSelection(position);
    }

    cardsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // -1 stands for "no card" on both sides, so reselecting the same entry (including the
        // "select card" entry when none is chosen) does nothing.
        long oldCardId = selectedCard != null? selectedCard.getCpnId() : -1L;
        if (oldCardId != id) {
          // Old rules are discarded first so applyDefaultRules starts fresh for the new card. If
          // id is -1, no defaults are built and the rendered rule area ends up empty.
          ruleSet = null;
          clearRules();
          selectedCard = (id == -1)? null : virtCardService.getProfile().findCard(id);
          applyDefaultRules();
          renderRules(controls, CreateVirtualCardFragment.this);
          updateControls();
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    InputFilters.addFilter(aliasText, new SafeTextFilter());
    aliasText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        boolean blank = StringUtils.isBlank(s);
        // Redraws the controls only when the alias switches between blank and non-blank, not on
        // every keystroke.
        if (aliasBlank != blank) {
          aliasBlank = blank;
          updateControls();
        }
      }
    });

    ArrayAdapter<RenewalPeriod> validForAdapter = new ArrayAdapter<RenewalPeriod>(getActivity(),
        android.R.layout.simple_spinner_item, validityOptions);
    validForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    validForSpinner.setAdapter(validForAdapter);
    validForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateControls();
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // First render of the Sections built in onCreate, from defaults or restored state.
    renderRules(controls, this);
    KeyboardUtils.setupKeyboardHiding(view);

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The non-short-circuit &= runs validate on every Section even after one fails.
        boolean allOk = true;
        for (Section section : ruleViews) {
          allOk &= section.validate();
        }
        if (!allOk) {
          ((BaseFragmentActivity) getActivity()).showMessage(
              getResources().getString(R.string.fix_errors_before_saving));
        } else {
          // Rule edits are written into ruleSet only after all Sections pass, just before ruleSet
          // is sent.
          for (Section section : ruleViews) {
            section.applyChanges();
          }
          // selectedCard is non-null here because updateControls shows the save button only when a
          // card is selected, an alias is entered and a real period is chosen.
          long rcnId = selectedCard.getCpnId();
          RenewalPeriod period = (RenewalPeriod) validForSpinner.getSelectedItem();
          // The end date starts from the current time in the card's time zone, is moved forward by
          // the chosen period, and is then reduced to a calendar date.
          Calendar validTo = Calendar.getInstance(selectedCard.getTimeZone());
          period.applyTo(validTo);
          CalendarDate endDate = CalendarDate.fromCalendar(validTo);
          // Storing the handle before updateControls makes the progress indicator appear; the
          // callback clears it again when the result arrives.
          pendingRequest =
              virtCardService.getVirtualCards().createVirtualCard(rcnId,
                  aliasText.getText().toString().trim(),
                  endDate,
                  ruleSet,
                  new ResumedCallback(CreateVirtualCardFragment.this,
                      new CardCreationCallback(CreateVirtualCardFragment.this,
                          rcnId)));
          updateControls();
        }
      }
    });
  }

  @Override
  public void onDestroyView() {
    if (cardsSpinner.getAdapter() != null) {
      cardsSpinner.getAdapter();
      CardSpinnerAdapter.noOp();
      cardsSpinner.setAdapter(null);
    }
    cardsSpinner = null;
    aliasText = null;
    validForSpinner.setAdapter(null);
    validForSpinner = null;
    // The Sections keep their rule data and only drop their views, so the next onViewCreated can
    // render them again.
    for (Section section : ruleViews) {
      section.releaseViews();
    }
    controls = null;
    saveButton = null;
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Brings the enabled state, save button and progress display in line with the current state
    // when the fragment returns to the foreground.
    updateControls();
  }

  /**
   * Create a default limit using purely time-based budget.  The user can
   * add additional constraints as needed.
   */
  private void applyDefaultRules() {
    if (selectedCard != null) {
      // The default is a single total-spend rule stored under "totalSpend" with a maximum of
      // 9999999999.99. With no card selected nothing is built and ruleSet is left unchanged.
      TotalSpendLimit tsl = new TotalSpendLimit((byte) 0);
      tsl.setMaximumValue(new BigDecimal("9999999999.99"));
      ruleSet = new BudgetSnapshot();
      ruleSet.addEntry("totalSpend", tsl);
      loadRules(null);
    }
  }

  /**
   * Works out the UI only from selectedCard, the alias text, the validity position and
   * pendingRequest. For example, with a card selected, alias "Travel" and position 0 (the
   * placeholder), the inputs are enabled but the save button stays hidden.
   */
  final void updateControls() {
    if (selectedCard != null) {
      aliasText.setEnabled(true);
      aliasText.setFocusable(true);
      aliasText.setFocusableInTouchMode(true);
      validForSpinner.setEnabled(true);
      controls.setVisibility(View.VISIBLE);
    } else {
      aliasText.setEnabled(false);
      aliasText.setFocusable(false);
      aliasText.setFocusableInTouchMode(false);
      validForSpinner.setEnabled(false);
      controls.setVisibility(View.GONE);
    }

    if (selectedCard != null &&
        !StringUtils.isBlank(aliasText.getText()) &&
        validForSpinner.getSelectedItemPosition()!=0) {
      saveButton.setVisibility(View.VISIBLE);
    } else {
      saveButton.setVisibility(View.GONE);
    }
    ((BaseFragmentActivity) getActivity())
    .showProgress(pendingRequest != null,
        getResources().getString(R.string.creating_virtcard),
        false,
        getId());
  }

  /**
   * Keeps only cards with isVcnOffered true; onCreate uses the result to auto-select when exactly
   * one card remains.
   */
  private List<CardAccount> findEligibleCards() {
    List<CardAccount> allowed = new ArrayList<CardAccount>();
    for (CardAccount card : virtCardService.getProfile().getCards()) {
      if (card.isVcnOffered()) {
        allowed.add(card);
      }
    }
    return allowed;
  }

  /**
   * Build the rule sections for the selected card and rule set.
   * @param state saved state to restore the sections from, or null
   */
  private void loadRules(Bundle state) {
    // Replaces ruleViews with Sections built from selectedCard and ruleSet; state is null for
    // defaults or the saved bundle for restoration.
    ruleViews = ruleHelper.buildSections(getActivity().getApplicationContext(), selectedCard, ruleSet, virtCardService, state);
  }

  private void clearRules() {
    for (Section view : ruleViews) {
      view.destroy();
    }
    // Emptying the list after destroy lets a later renderRules or onSaveInstanceState see no
    // Sections.
    ruleViews.clear();
  }

  private void renderRules(ViewGroup root, Fragment parent) {
    // Existing child views are removed first so rendering again after a card change does not stack
    // duplicate Sections.
    controls.removeAllViews();
    for (Section section : ruleViews) {
      section.createView(root, parent);
    }
  }
}
