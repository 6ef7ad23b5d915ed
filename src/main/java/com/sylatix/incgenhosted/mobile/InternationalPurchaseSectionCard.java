/*
 * Edits one country rule for international purchases as a card-control section: on or off, alert
 * or block, whitelist or blacklist, and a set of countries. The working country list lives in this
 * object. It is built from saved state, or from the rule's country keys looked up in the profile,
 * and saveState writes it back so it survives view recreation. createView wires the toggle, two
 * spinners and a short country list whose click opens a picker through the target fragment, and
 * onActivityResult takes the picked list back. isChanged compares the toggle, spinners and list
 * with the rule, and applyChanges writes them into it.
 */
package com.sylatix.incgenhosted.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.CountryRule;
import com.sylatix.incgenhosted.mobile.model2.NamedEntry;
import com.sylatix.incmobile.common.widget.FixedListView;
import com.sylatix.incmobile.common.widget.SupportLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class InternationalPurchaseSectionCard implements Section
{
	private final String title;
	private final String description;
	private final StatsModule statsModule;

	/**
	 * selectedCountries is the working copy that the picker and the toggle edit. The rule itself
	 * changes only in applyChanges.
	 */
	private CountryRule rule;
	private List<NamedEntry> selectedCountries;

	private SparseArray<Parcelable> savedViewState;
	private SectionListener listener;

	private SupportLinearLayout sectionView;
	private TextView titleView;
	private ToggleButton toggleButton;
	private View innerView;
	private TextView descriptionView;
	private View contentView;
	private TextView errorView;
	private Spinner actionTypeSpinner;
	private Spinner whereSpinner;
	private FixedListView countryList;

	InternationalPurchaseSectionCard(Context context, CountryRule rule, StatsModule statsModule, Bundle savedState)
	{
		this.statsModule = statsModule;
		this.rule = rule;
		title = context.getString(R.string.international_purchase_section);
		description = context.getString(R.string.international_purchase_description);

		if (savedState != null)
		{
			// The key joins the class name and the rule label, as saveState writes it. getKey
			// returns the same label.
			Bundle sectionData = savedState.getBundle(getClass().getName()+"$"+this.rule.getLabel());
			if (sectionData != null)
			{
				// A missing bundle leaves both fields null, so the list is rebuilt from the rule
				// below.
				selectedCountries = (List<NamedEntry>)sectionData.getSerializable("internationalPurchaseSelectedCountries");
				savedViewState = sectionData.getSparseParcelableArray("savedViewState");
			}
		}
		if (selectedCountries == null)
		{
			// Without saved countries, each stored country key is looked up in the profile. The list
			// is then sorted by a comparator given the rule's default value. A new ArrayList is
			// used because the list is later added to and cleared.
			List<String> ruleCountries = rule.getSelectedCountries();
			List<NamedEntry> selectedCountries = new ArrayList<NamedEntry>(ruleCountries.size());
			for (String key : ruleCountries)
			{
				selectedCountries.add(this.statsModule.getProfile().findCountryByCode(key));
			}
			Collections.sort(selectedCountries, new NamedEntry.PriorityComparator(this.rule.getDefaultValue()));
			this.selectedCountries = selectedCountries;
		}
	}

	@Override
	public final void saveState(Bundle savedState)
	{
		if (sectionView != null)
		{
			savedViewState = new SparseArray<Parcelable>();
			sectionView.saveHierarchyState(savedViewState);
		}
		Bundle sectionData = new Bundle();
		// A new ArrayList is stored, so the bundle holds a serializable list separate from the
		// working one.
		sectionData.putSerializable("internationalPurchaseSelectedCountries", new ArrayList<NamedEntry>(selectedCountries));
		sectionData.putSparseParcelableArray("savedViewState", savedViewState);
		savedState.putBundle(getClass().getName()+"$"+rule.getLabel(), sectionData);
	}

	@Override
	public final String getKey()
	{
		return rule.getLabel();
	}

	@Override
	public final String getTitle()
	{
		return title;
	}

	@Override
	public final String getDescription()
	{
		return description;
	}

	@Override
	public final View getView()
	{
		return sectionView;
	}

	@Override
	public final void setListener(SectionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The listener is null until setListener runs and again after destroy.
	 */
	private void notifyListener()
	{
		if (listener != null)
		{
			listener.onChanged();
		}
	}

	@Override
	public final void createView(ViewGroup container, final Fragment target)
	{
		sectionView = (SupportLinearLayout)LayoutInflater.from(container.getContext()).inflate(R.layout.card_control_international_purchase_section, container, false);
		container.addView(sectionView);
		sectionView.disableStateSaving();

		titleView = (TextView)sectionView.findViewById(R.id.section_title);
		toggleButton = (ToggleButton)sectionView.findViewById(R.id.section_toggle);
		innerView = sectionView.findViewById(R.id.section_inner);
		descriptionView = (TextView)sectionView.findViewById(R.id.section_description);
		contentView = sectionView.findViewById(R.id.section_content);
		errorView = (TextView)sectionView.findViewById(R.id.section_error);
		View actionTypeView = sectionView.findViewById(R.id.action_type);
		actionTypeSpinner = (Spinner)sectionView.findViewById(R.id.action_type_spinner);
		final TextView whereText = (TextView)sectionView.findViewById(R.id.international_purchase_where);
		whereSpinner = (Spinner)sectionView.findViewById(R.id.international_purchase_where_spinner);
		countryList = (FixedListView)sectionView.findViewById(android.R.id.list);

		titleView.setText(title);
		descriptionView.setText(description);
		toggleButton.setChecked(rule.isActive());
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public final void onCheckedChanged(CompoundButton button, boolean checked)
			{
				updateVisibility();
				// Turning the section on with an empty list preloads the rule's default country,
				// if there is one, and refreshes the adapter. For example, an empty list with a
				// default value becomes a one-entry list.
				if (checked && selectedCountries.isEmpty() && !TextUtils.isEmpty(rule.getDefaultValue()))
				{
					selectedCountries.add(statsModule.getProfile().findCountryByCode(rule.getDefaultValue()));
					((CountryAdapter)countryList.getListAdapter()).notifyDataSetChanged();
				}
				notifyListener();
			}
		});
		// The user chooses the action only when both alert and block are offered. Index 0 means
		// alert and index 1 means block, the same mapping that isChanged and applyChanges use.
		if (rule.isAlertOffered() && rule.isBlockOffered())
		{
			actionTypeView.setVisibility(View.VISIBLE);
			actionTypeSpinner.setVisibility(View.VISIBLE);
			actionTypeSpinner.setSelection("block".equals(rule.getAlertOrBlock())? 1 : 0);
			whereText.setText(R.string.international_purchase_where);
			actionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					notifyListener();
				}
				public final void onNothingSelected(AdapterView<?> parent) {}
			});
		}
		else
		{
			actionTypeView.setVisibility(View.GONE);
			actionTypeSpinner.setVisibility(View.GONE);
			// With only one action offered, the caption names it: alert if alert is offered,
			// otherwise block.
			whereText.setText(rule.isAlertOffered()? R.string.international_purchase_alert_where : R.string.international_purchase_block_where);
		}
		// Index 0 is whitelist and index 1 is blacklist. Any other stored type, including null,
		// starts at index 0.
		whereSpinner.setSelection("blacklist".equals(rule.getCountriesListType())? 1 : 0);
		whereSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				notifyListener();
			}
			public final void onNothingSelected(AdapterView<?> parent) {}
		});
		countryList.setListAdapter(new CountryAdapter());
		// The picker receives the current selection and the default value, and its result comes
		// back to onActivityResult under the same request code.
		countryList.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View v)
			{
				// 832 is the request code for the country picker
				target.startActivityForResult(CountrySelectionActivity.createIntent(target.getActivity().getApplicationContext(), selectedCountries, rule.getDefaultValue()), 832);
			}
		});
		updateVisibility();

		if (savedViewState != null)
		{
			// Restored after all values and listeners are set, so the saved on-screen state wins
			// over the rule's values.
			sectionView.restoreHierarchyState(savedViewState);
			savedViewState = null;
		}
	}

	@Override
	public final void releaseViews()
	{
		titleView = null;
		toggleButton = null;
		innerView = null;
		descriptionView = null;
		contentView = null;
		errorView = null;
		actionTypeSpinner = null;
		if (countryList != null)
		{
			countryList.setListAdapter(null);
			countryList = null;
		}
	}

	@Override
	public final boolean validate()
	{
		// Only an enabled section with no countries is invalid. Every other case hides the error.
		boolean isValid = true;
		if (toggleButton.isChecked() && selectedCountries.isEmpty())
		{
			isValid = false;
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(R.string.err_no_countries_selected);
		}
		else
		{
			errorView.setVisibility(View.GONE);
		}
		return isValid;
	}

	@Override
	public final boolean isChanged()
	{
		// The checks stop at the first difference, in this order: toggle, action type (only when
		// both are offered), list type, then country keys. The keys are compared as sets, so order
		// and duplicates don't count. For example, rule keys A, B against a selection B, A counts
		// as unchanged.
		boolean changed = (toggleButton.isChecked() != rule.isActive());
		if (!changed && toggleButton.isChecked())
		{
			if (rule.isAlertOffered() && rule.isBlockOffered())
			{
				changed = !TextUtils.equals(rule.getAlertOrBlock(), actionTypeSpinner.getSelectedItemPosition() == 0? "alert" : "block");
			}
			if (!changed)
			{
				changed = !TextUtils.equals(rule.getCountriesListType(), whereSpinner.getSelectedItemPosition() == 0? "whitelist" : "blacklist");
			}
			if (!changed)
			{
				Set<String> selectedKeys = new HashSet<String>();
				for (NamedEntry namedEntry : selectedCountries)
				{
					selectedKeys.add(namedEntry.getKey());
				}
				Set<String> ruleKeys = new HashSet<String>(rule.getSelectedCountries());
				changed = !selectedKeys.equals(ruleKeys);
			}
		}
		return changed;
	}

	@Override
	public final void applyChanges()
	{
		// When on, a single offered action is stored as alert if alert is offered, otherwise
		// block. When off, the rule's fields become null, and the working list and both spinners
		// reset to empty and index 0.
		rule.setActive(toggleButton.isChecked());
		if (rule.isActive())
		{
			if (rule.isAlertOffered() && rule.isBlockOffered())
			{
				rule.setAlertOrBlock(actionTypeSpinner.getSelectedItemPosition() == 0? "alert" : "block");
			}
			else
			{
				rule.setAlertOrBlock(rule.isAlertOffered()? "alert" : "block");
			}
			rule.setCountriesListType(whereSpinner.getSelectedItemPosition() == 0? "whitelist" : "blacklist");
			List<String> keys = new ArrayList<String>(selectedCountries.size());
			for (NamedEntry countryEntry : selectedCountries)
			{
				keys.add(countryEntry.getKey());
			}
			rule.setSelectedCountries(keys);
		}
		else
		{
			rule.setAlertOrBlock(null);
			rule.setCountriesListType(null);
			rule.setSelectedCountries(null);
			selectedCountries.clear();
			actionTypeSpinner.setSelection(0);
			whereSpinner.setSelection(0);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful picker result with this request code replaces the working list. The
		// adapter is then refreshed, the earlier error hidden and the listener notified.
		if (requestCode == 832 && resultCode == Activity.RESULT_OK)
		{
			selectedCountries = CountrySelectionActivity.getCountries(data);
			((CountryAdapter)countryList.getListAdapter()).notifyDataSetChanged();
			errorView.setVisibility(View.GONE);
			notifyListener();
		}
	}

	@Override
	public final void destroy()
	{
		releaseViews();
		listener = null;
	}

	private void updateVisibility()
	{
		// The inner view and the content follow the toggle. The description and the error are
		// always hidden here, and validate shows the error again when needed.
		boolean toggled = toggleButton.isChecked();
		innerView.setVisibility(toggled? View.VISIBLE : View.GONE);
		descriptionView.setVisibility(View.GONE);
		contentView.setVisibility(toggled? View.VISIBLE : View.GONE);
		errorView.setVisibility(View.GONE);
	}

	// Shows up to five countries, then a "more" row; a placeholder row when empty
	protected final class CountryAdapter extends BaseAdapter
	{
		public final boolean hasStableIds()
		{
			return true;
		}

		public final int getCount()
		{
			// Between one and six rows. For example, 0 countries gives 1 placeholder row, 3 gives
			// 3 rows, and 9 gives 6 rows: five names plus the "more" row.
			return Math.max(Math.min(selectedCountries.size(), 6), 1);
		}

		public final Object getItem(int position)
		{
			return position < selectedCountries.size()? selectedCountries.get(position) : null;
		}

		public final long getItemId(int position)
		{
			// Each country key is parsed as an integer to give an id. The placeholder row gets -1.
			return position < selectedCountries.size()? Integer.parseInt(selectedCountries.get(position).getKey()) : -1;
		}

		public final int getViewTypeCount()
		{
			return 3;
		}

		public final int getItemViewType(int position)
		{
			// Type 1 is the empty placeholder, type 0 is a country name at positions below 5, and
			// type 2 is the "more" row at position 5.
			return selectedCountries.size() == 0? 1 : position < 5? 0 : 2;
		}

		public final View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view;
			switch (getItemViewType(position))
			{
				case 1:
					view = convertView == null? inflater.inflate(R.layout.country_short_row_aux, parent, false) : convertView;
					((TextView)view).setText(R.string.no_countries);
				break;
				case 2:
				{
					view = convertView == null? inflater.inflate(R.layout.country_short_row_aux, parent, false) : convertView;
					// For example, 9 countries gives others = 4 in the sixth row.
					int others = selectedCountries.size()-5;
					((TextView)view).setText(parent.getContext().getResources().getQuantityString(R.plurals.more_countries_selected, others, others));
				}
				break;
				default:
					view = convertView == null? inflater.inflate(R.layout.country_short_row_reg, parent, false) : convertView;
					((TextView)view).setText(selectedCountries.get(position).getLabel());
				break;
			}
			return view;
		}
	}
}
