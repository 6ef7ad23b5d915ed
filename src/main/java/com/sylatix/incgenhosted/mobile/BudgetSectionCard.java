/*
 * Edits the spending limits for one category, across the day, week, month, quarter and year
 * periods, as a single card-control section. The constructor takes the title and description from
 * the first rule and reads any saved view state from this section's own bundle. createView
 * inflates the layout, binds one row holder per period, wires the listeners and then restores that
 * state. A toggle turns the whole section on or off, and each row's alert and block inputs report
 * edits to the listener. validate, isChanged, applyChanges and updateVisibility read the bound
 * views, so they need createView to have run and releaseViews not to have run since.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.CategoryBudget;
import com.sylatix.incgenhosted.mobile.model.CategoryList;
import com.sylatix.incgenhosted.mobile.model.Period;
import com.sylatix.incmobile.common.util.ObjectUtils;
import com.sylatix.incmobile.common.widget.AmountEditText;
import com.sylatix.incmobile.common.widget.SupportLinearLayout;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.List;

public final class BudgetSectionCard implements Section
{
	// per period: sub section, alert caption/error/edit, block caption/error/edit
	private static final EnumMap<Period, int[]> limitIdsByPeriod = new EnumMap<Period, int[]>(Period.class);
	static
	{
		limitIdsByPeriod.put(Period.DAY, new int[]{R.id.daily_sub_section, R.id.daily_alert_caption, R.id.daily_alert_error, R.id.daily_alert_edit, R.id.daily_block_caption, R.id.daily_block_error, R.id.daily_block_edit});
		limitIdsByPeriod.put(Period.WEEK, new int[]{R.id.weekly_sub_section, R.id.weekly_alert_caption, R.id.weekly_alert_error, R.id.weekly_alert_edit, R.id.weekly_block_caption, R.id.weekly_block_error, R.id.weekly_block_edit});
		limitIdsByPeriod.put(Period.MONTH, new int[]{R.id.monthly_sub_section, R.id.monthly_alert_caption, R.id.monthly_alert_error, R.id.monthly_alert_edit, R.id.monthly_block_caption, R.id.monthly_block_error, R.id.monthly_block_edit});
		limitIdsByPeriod.put(Period.QUARTER, new int[]{R.id.quarterly_sub_section, R.id.quarterly_alert_caption, R.id.quarterly_alert_error, R.id.quarterly_alert_edit, R.id.quarterly_block_caption, R.id.quarterly_block_error, R.id.quarterly_block_edit});
		limitIdsByPeriod.put(Period.YEAR, new int[]{R.id.yearly_sub_section, R.id.yearly_alert_caption, R.id.yearly_alert_error, R.id.yearly_alert_edit, R.id.yearly_block_caption, R.id.yearly_block_error, R.id.yearly_block_edit});
	}

	/**
	 * Holds the views and the matching rule for one period row. When no rule exists for the
	 * period, only container is set and the other view fields stay null, which is why callers
	 * check budgetRule before touching them.
	 */
	private static final class AmountRowHolder
	{
		private View container;
		private TextView alertCaption;
		private TextView alertError;
		private AmountEditText alertInput;
		private TextView blockCaption;
		private TextView blockError;
		private AmountEditText blockInput;
		private CategoryBudget budgetRule;
	}

	private final String title;
	private final String description;
	private final String sectionKey;
	private final CardAccount card;
	private final List<CategoryBudget> budgetRules;

	/**
	 * These values are passed to the inputs in createView. isChanged truncates stored amounts to
	 * whole units before comparing them with input amounts.
	 */
	private BigDecimal defaultAlertAmount = new BigDecimal(1000);
	private BigDecimal defaultBlockAmount = new BigDecimal(2000);
	private boolean allowDecimals = false;

	/**
	 * createView fills this with one holder per Period, including periods without a rule, and
	 * releaseViews empties it. An EnumMap iterates in Period declaration order.
	 */
	private EnumMap<Period, AmountRowHolder> amountRows = new EnumMap<Period, AmountRowHolder>(Period.class);
	/**
	 * Carries view state from the constructor or saveState to the next createView, which restores
	 * it and resets it to null so it is applied only once.
	 */
	private SparseArray<Parcelable> savedViewState;
	private SectionListener listener;

	private SupportLinearLayout sectionView;
	private TextView titleView;
	private ToggleButton toggleButton;
	private View subSectionView;
	private TextView descriptionView;
	private TextView errorView;


	/**
	 * The title and category come from the first rule, so budgetRules must hold at least one
	 * entry.
	 */
	BudgetSectionCard(Context context, String sectionKey, CardAccount card, List<CategoryBudget> budgetRules, Bundle savedState)
	{
		this.card = card;
		this.budgetRules = budgetRules;
		this.sectionKey = sectionKey;
		title = budgetRules.get(0).getDisplayName(context);
		String categoryName = budgetRules.get(0).getCategoryName();
		if (categoryName == null || "TotalSpending".equals(categoryName))
		{
			description = context.getString(R.string.total_budget_description);
		}
		else
		{
			// A known category name gets its own description string, and any other name gets an
			// empty description.
			description =
				"Apparel".equals(categoryName) ? context.getString(R.string.purchase_category_description_apparel) :
				"Dining".equals(categoryName) ? context.getString(R.string.purchase_category_description_dining) :
				"Entertainment".equals(categoryName) ? context.getString(R.string.purchase_category_description_entertainment) :
				"Automotive".equals(categoryName) ? context.getString(R.string.purchase_category_description_automotive) :
				"Groceries".equals(categoryName) ? context.getString(R.string.purchase_category_description_groceries) :
				"Housewares".equals(categoryName) ? context.getString(R.string.purchase_category_description_housewares) :
				"Miscellaneous".equals(categoryName) ? context.getString(R.string.purchase_category_description_misc) :
				"Travel".equals(categoryName) ? context.getString(R.string.purchase_category_description_travel) :
				"Utilities".equals(categoryName) ? context.getString(R.string.purchase_category_description_utilities) :
				"OfficeSupplies".equals(categoryName) ? context.getString(R.string.purchase_category_description_office_supplies) :
				"";
		}
		if (savedState != null)
		{
			// The key joins the class name and the section key, as saveState writes it, so each
			// section has its own bundle. For example, key Dining reads the entry
			// BudgetSectionCard's full name plus "$Dining".
			Bundle sectionData = savedState.getBundle(getClass().getName()+"$"+this.sectionKey);
			if (sectionData != null)
			{
				savedViewState = sectionData.getSparseParcelableArray("savedViewState");
			}
		}
	}

	@Override
	public final void saveState(Bundle savedState)
	{
		// With views present, fresh state is captured from them. Otherwise the kept state is
		// written back, which is null once createView has consumed it.
		if (sectionView != null)
		{
			savedViewState = new SparseArray<Parcelable>();
			sectionView.saveHierarchyState(savedViewState);
		}
		Bundle sectionData = new Bundle();
		sectionData.putSparseParcelableArray("savedViewState", savedViewState);
		savedState.putBundle(getClass().getName()+"$"+sectionKey, sectionData);
	}

	@Override
	public final String getKey()
	{
		return sectionKey;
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

	@Override
	public final void createView(ViewGroup container, Fragment target)
	{
		sectionView = (SupportLinearLayout)LayoutInflater.from(container.getContext()).inflate(R.layout.card_control_budget_section, container, false);
		container.addView(sectionView);
		// This class saves the hierarchy itself in saveState, under its own key, and restores it
		// at the end of createView.
		sectionView.disableStateSaving();

		titleView = (TextView)sectionView.findViewById(R.id.section_title);
		toggleButton = (ToggleButton)sectionView.findViewById(R.id.section_toggle);
		subSectionView = sectionView.findViewById(R.id.common_sub_section);
		descriptionView = (TextView)sectionView.findViewById(R.id.section_description);
		errorView = (TextView)sectionView.findViewById(R.id.section_error);

		// Cleared first so that a repeated createView doesn't keep holders bound to an earlier
		// layout.
		amountRows.clear();
		for (Period period : Period.values())
		{
			AmountRowHolder rowHolder = new AmountRowHolder();
			final int[] ids = limitIdsByPeriod.get(period);
			// A period without a matching rule keeps only its container, which updateVisibility
			// then hides.
			rowHolder.budgetRule = CategoryList.findFirstByPeriod(budgetRules, period);
			rowHolder.container = sectionView.findViewById(ids[0]);
			amountRows.put(period, rowHolder);
			if (rowHolder.budgetRule != null)
			{
				rowHolder.alertCaption = (TextView)sectionView.findViewById(ids[1]);
				rowHolder.alertError = (TextView)sectionView.findViewById(ids[2]);
				rowHolder.alertInput = (AmountEditText)sectionView.findViewById(ids[3]);
				rowHolder.blockCaption = (TextView)sectionView.findViewById(ids[4]);
				rowHolder.blockError = (TextView)sectionView.findViewById(ids[5]);
				rowHolder.blockInput = (AmountEditText)sectionView.findViewById(ids[6]);

				rowHolder.alertInput.setCurrency(card.getCurrency());
				// An inactive rule shows an empty input rather than its stored alert amount.
				rowHolder.alertInput.setAmount(rowHolder.budgetRule.isActive()? rowHolder.budgetRule.getAlertValue() : null);
				rowHolder.alertInput.setMinAmount(rowHolder.budgetRule.getMinimumValue());
				rowHolder.alertInput.setMaxAmount(rowHolder.budgetRule.getMaximumValue());
				rowHolder.alertInput.setAllowDecimals(allowDecimals);
				rowHolder.alertInput.setDefaultAmount(defaultAlertAmount);
				// The error label is shown only while the input is visible and the message is
				// non-empty, so a hidden alert field never leaves a visible error.
				rowHolder.alertInput.setErrorListener(new AmountEditText.ErrorListener()
				{
					@Override
					public final void onErrorChanged(String message)
					{
						if (rowHolder.alertError != null)
						{
							rowHolder.alertError.setText(message);
							rowHolder.alertError.setVisibility(rowHolder.alertInput.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(message)? View.VISIBLE : View.GONE);
						}
					}
				});
				rowHolder.alertInput.addTextChangedListener(new TextWatcher()
				{
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// Only real edits, where characters were removed or added, clear the
						// section-wide error and recompute the sub-section visibility.
						if (errorView != null && (before != 0 || count != 0))
						{
							errorView.setVisibility(View.GONE);
							updateSubSectionVisibility();
						}
					}

					public void afterTextChanged(Editable s)
					{
						// The listener hears of every text change, including those the check above
						// skips because before and count are both 0.
						if (listener != null)
						{
							listener.onChanged();
						}
					}
				});

				// Same setup as the alert input, but it uses the block value and the block
				// default.
				rowHolder.blockInput.setCurrency(card.getCurrency());
				rowHolder.blockInput.setAmount(rowHolder.budgetRule.isActive()? rowHolder.budgetRule.getBlockValue() : null);
				rowHolder.blockInput.setMinAmount(rowHolder.budgetRule.getMinimumValue());
				rowHolder.blockInput.setMaxAmount(rowHolder.budgetRule.getMaximumValue());
				rowHolder.blockInput.setAllowDecimals(allowDecimals);
				rowHolder.blockInput.setDefaultAmount(defaultBlockAmount);
				rowHolder.blockInput.setErrorListener(new AmountEditText.ErrorListener()
				{
					@Override
					public final void onErrorChanged(String message)
					{
						if (rowHolder.blockError != null)
						{
							rowHolder.blockError.setText(message);
							rowHolder.blockError.setVisibility(rowHolder.blockInput.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(message)? View.VISIBLE : View.GONE);
						}
					}
				});
				rowHolder.blockInput.addTextChangedListener(new TextWatcher()
				{
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						if (errorView != null && (before != 0 || count != 0))
						{
							errorView.setVisibility(View.GONE);
							updateSubSectionVisibility();
						}
					}

					public void afterTextChanged(Editable s)
					{
						if (listener != null)
						{
							listener.onChanged();
						}
					}
				});
			}
		}

		titleView.setText(title);
		descriptionView.setText(description);
		// The toggle starts on when any rule in the list is active. isChanged compares against the
		// same value.
		toggleButton.setChecked(CategoryList.anyActive(budgetRules));
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public final void onCheckedChanged(CompoundButton button, boolean checked)
			{
				updateVisibility();
				if (listener != null)
				{
					listener.onChanged();
				}
			}
		});

		errorView.setVisibility(View.GONE);
		updateVisibility();

		// Restored last, after the initial values and listeners are set, so the saved on-screen
		// input replaces the values taken from the rules.
		if (savedViewState != null)
		{
			sectionView.restoreHierarchyState(savedViewState);
			savedViewState = null;
		}
	}

	@Override
	public final void releaseViews()
	{
		// Only view references are dropped. savedViewState and the rules stay as they are.
		sectionView = null;
		titleView = null;
		toggleButton = null;
		subSectionView = null;
		descriptionView = null;
		errorView = null;
		amountRows.clear();
	}

	@Override
	public final boolean validate()
	{
		boolean isValid = true;
		if (toggleButton.isChecked())
		{
			boolean allEmpty = true;
			for (AmountRowHolder rowHolder : amountRows.values())
			{
				if (rowHolder.budgetRule != null)
				{
					rowHolder.alertInput.validateInput();
					rowHolder.blockInput.validateInput();
					if (rowHolder.alertInput.getAmount() != null || rowHolder.blockInput.getAmount() != null)
					{
						allEmpty = false;
					}
					isValid &= (rowHolder.alertInput.getVisibility() == View.GONE || rowHolder.alertInput.isValid()) && (rowHolder.blockInput.getVisibility() == View.GONE || rowHolder.blockInput.isValid());
				}
			}
			if (allEmpty)
			{
				isValid = false;
				errorView.setVisibility(View.VISIBLE);
				errorView.setText(R.string.err_no_limits_set);
				updateSubSectionVisibility();
			}
			else
			{
				errorView.setVisibility(View.GONE);
			}
		}
		return isValid;
	}

	@Override
	public final boolean isChanged()
	{
		// Changed if the toggle differs from whether any rule is active. When the toggle matches
		// and is on, each rule row's amounts are then compared.
		boolean changed = (toggleButton.isChecked() != CategoryList.anyActive(budgetRules));
		if (!changed && toggleButton.isChecked())
		{
			for (AmountRowHolder rowHolder : amountRows.values())
			{
				if (rowHolder.budgetRule != null)
				{
					// A stored amount is cut to whole units before comparing, e.g. 150.75 compares
					// equal to an input of 150. An inactive rule compares as null.
					BigDecimal storedAlertAmount = !rowHolder.budgetRule.isActive() || rowHolder.budgetRule.getAlertValue() == null? null : rowHolder.budgetRule.getAlertValue().setScale(0, BigDecimal.ROUND_DOWN);
					BigDecimal storedBlockAmount = !rowHolder.budgetRule.isActive() || rowHolder.budgetRule.getBlockValue() == null? null : rowHolder.budgetRule.getBlockValue().setScale(0, BigDecimal.ROUND_DOWN);
					if (!ObjectUtils.equalsNullSafe(storedAlertAmount, rowHolder.alertInput.getAmount()) || !ObjectUtils.equalsNullSafe(storedBlockAmount, rowHolder.blockInput.getAmount()))
					{
						changed = true;
						break;
					}
				}
			}
		}
		return changed;
	}

	@Override
	public final void applyChanges()
	{
		for (AmountRowHolder rowHolder : amountRows.values())
		{
			if (rowHolder.budgetRule != null)
			{
				if (!toggleButton.isChecked())
				{
					rowHolder.budgetRule.setActive(false);
					rowHolder.budgetRule.setAlertValue(null);
					rowHolder.budgetRule.setBlockValue(null);
					rowHolder.alertInput.setAmount(null);
					rowHolder.blockInput.setAmount(null);
				}
				else
				{
					if (rowHolder.alertInput.getAmount() != null || rowHolder.blockInput.getAmount() != null)
					{
						rowHolder.budgetRule.setActive(true);
						rowHolder.budgetRule.setAlertValue(rowHolder.alertInput.getAmount());
						rowHolder.budgetRule.setBlockValue(rowHolder.blockInput.getAmount());
					}
					else
					{
						rowHolder.budgetRule.setActive(false);
						rowHolder.budgetRule.setAlertValue(null);
						rowHolder.budgetRule.setBlockValue(null);
					}
				}
			}
		}
	}

	/**
	 * This section starts no activity, so there is no result to handle.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public final void destroy()
	{
		releaseViews();
		listener = null;
	}

	/**
	 * Both branches hide the description. With the toggle on, rows without a rule stay hidden.
	 * Each rule row shows only the alert or block parts its rule offers, plus an error label for
	 * an offered input that is currently invalid.
	 */
	private void updateVisibility()
	{
		if (!toggleButton.isChecked())
		{
			descriptionView.setVisibility(View.GONE);
			for (AmountRowHolder rowHolder : amountRows.values())
			{
				rowHolder.container.setVisibility(View.GONE);
			}
		}
		else
		{
			descriptionView.setVisibility(View.GONE);
			for (AmountRowHolder rowHolder : amountRows.values())
			{
				if (rowHolder.budgetRule == null)
				{
					rowHolder.container.setVisibility(View.GONE);
					continue;
				}

				rowHolder.container.setVisibility(View.VISIBLE);

				rowHolder.alertCaption.setVisibility(rowHolder.budgetRule.isAlertOffered()? View.VISIBLE : View.GONE);
				rowHolder.alertInput.setVisibility(rowHolder.budgetRule.isAlertOffered()? View.VISIBLE : View.GONE);
				rowHolder.alertError.setVisibility(rowHolder.budgetRule.isAlertOffered() && !rowHolder.alertInput.isValid()? View.VISIBLE : View.GONE);
				rowHolder.blockCaption.setVisibility(rowHolder.budgetRule.isBlockOffered()? View.VISIBLE : View.GONE);
				rowHolder.blockInput.setVisibility(rowHolder.budgetRule.isBlockOffered()? View.VISIBLE : View.GONE);
				rowHolder.blockError.setVisibility(rowHolder.budgetRule.isBlockOffered() && !rowHolder.blockInput.isValid()? View.VISIBLE : View.GONE);
			}
		}
		// The section error is hidden on every visibility change, and validate shows it again when
		// needed.
		errorView.setVisibility(View.GONE);
		updateSubSectionVisibility();
	}

	/**
	 * The shared sub section wraps the description and the error, so it is visible only while one
	 * of them is.
	 */
	private void updateSubSectionVisibility()
	{
		if (descriptionView.getVisibility() == View.VISIBLE || errorView.getVisibility() == View.VISIBLE)
		{
			subSectionView.setVisibility(View.VISIBLE);
		}
		else
		{
			subSectionView.setVisibility(View.GONE);
		}
	}
}
