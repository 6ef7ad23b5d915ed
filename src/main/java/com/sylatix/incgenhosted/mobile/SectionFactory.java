/*
 * Turns a BudgetSnapshot into the ordered list of card-control sections for one account. Each
 * entry is fetched by a fixed string key and cast to its model type. A missing entry, or one whose
 * isAnyOffered is false, adds no section. Spend sections come first, then purchase sections in a
 * fixed order, and every section receives the same savedState bundle to find its own saved entry
 * in.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.os.Bundle;

import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.model.BudgetSnapshot;
import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.CategoryBudget;
import com.sylatix.incgenhosted.mobile.model.CategoryList;
import com.sylatix.incgenhosted.mobile.model.CountryRule;
import com.sylatix.incgenhosted.mobile.model.TimeRestrictionRule;
import com.sylatix.incgenhosted.mobile.model.TotalSpendLimit;
import com.sylatix.incgenhosted.mobile.model.ValueLimit;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for card controls sections.
 */
public final class SectionFactory {
    /**
     * Concatenates the spend and purchase lists. The spend list is a fresh ArrayList, so appending
     * to it is allowed.
     */
    public static List<Section> buildSections(Context _activity, final CardAccount account,
                                              final BudgetSnapshot budgetSnapshot,
                                              final StatsModule stats,
                                              final Bundle savedState) {
        List<Section> res = buildSpendSections(_activity, account, budgetSnapshot, savedState);
        res.addAll(buildPurchaseSections(_activity, account, budgetSnapshot, stats, savedState));
        return res;
    }

    public static List<Section> buildSpendSections(Context _activity, final CardAccount account,
                                                   final BudgetSnapshot budgetSnapshot,
                                                   final Bundle savedState) {
        // A fresh list per call, filled in the order the checks run, so a total spend section,
        // when present, is always first.
        List<Section> res = new ArrayList<Section>();

        // vcn spend limit
        TotalSpendLimit totalSpend = (TotalSpendLimit) budgetSnapshot.getEntryValue("totalSpend");
        // TotalSpendLimit is passed to LimitSection as a ValueLimit. This is the only section
        // given no alert default amount, spending-specific captions, and a description shown while
        // it is switched off.
        if (totalSpend != null && totalSpend.isAnyOffered()) {
            LimitSection sec = new LimitSection(_activity, account, totalSpend, R.string.vcn_limit_section,
                    R.string.vcn_limit_description, savedState);
            sec.disableAlertDefaultAmount();
            sec.setAlertTextId(R.string.alert_if_spending_exceeds);
            sec.setBlockTextId(R.string.block_if_spending_exceeds);
            sec.showDescription();
            res.add(sec);
        }

        // budget spend limits
        CategoryList spendSections = (CategoryList) budgetSnapshot.getEntryValue("budgetSpendCat");
        // Adds one BudgetSectionCard per category name, holding every CategoryBudget under that
        // name. For a category named Travel, the key passed is budgetSpendCat$Travel.
        if (spendSections != null) {
            for (String catName: spendSections.getCategoryNames()) {
                List<CategoryBudget> categories = spendSections.getCategoriesByName(catName);
                res.add(new BudgetSectionCard(
                        _activity, "budgetSpendCat$" + catName,
                        account, categories, savedState));
            }
        }
        return res;
    }

    /**
     * Eight ValueLimit entries each become a plain LimitSection with its own title and
     * description, all with default settings. They are followed by the country rule and the
     * time-of-day rule, which use their own section types.
     */
    public static List<Section> buildPurchaseSections(Context _activity, final CardAccount account,
                                                      final BudgetSnapshot budgetSnapshot,
                                                      final StatsModule stats,
                                                      final Bundle savedState) {
        List<Section> res = new ArrayList<Section>();

        // large purchase
        ValueLimit largePurchase = (ValueLimit) budgetSnapshot.getEntryValue("largePurchase");
        // Each cast assumes the snapshot stores this type under the key. Any other non-null type
        // throws ClassCastException here.
        if (largePurchase != null && largePurchase.isAnyOffered()) {
            res.add(new LimitSection(_activity, account, largePurchase,
                    R.string.large_purchase_section, R.string.large_purchase_description, savedState));
        }

        // Internet/phone purchase
        ValueLimit internetPurchase = (ValueLimit) budgetSnapshot.getEntryValue("internetOrPhonePurchase");
        if (internetPurchase != null && internetPurchase.isAnyOffered()) {
            res.add(new LimitSection(_activity, account, internetPurchase,
                    R.string.internet_phone_section, R.string.internet_phone_description, savedState));
        }

        // atm
        ValueLimit atmPurchase = (ValueLimit) budgetSnapshot.getEntryValue("atmPurchase");
        if (atmPurchase != null && atmPurchase.isAnyOffered()) {
            res.add(new LimitSection(_activity, account, atmPurchase,
                    R.string.atm_section, R.string.atm_description, savedState));
        }

        // with cashback
        ValueLimit withCashbackPurchase = (ValueLimit) budgetSnapshot.getEntryValue("withCashbackPurchase");
        if (withCashbackPurchase != null && withCashbackPurchase.isAnyOffered()) {
            res.add(new LimitSection(_activity, account, withCashbackPurchase,
                    R.string.with_cashback_section, R.string.with_cashback_description, savedState));
        }

        // pos purchase
        ValueLimit posPurchase = (ValueLimit) budgetSnapshot.getEntryValue("posPurchase");
        if (posPurchase != null && posPurchase.isAnyOffered()) {
            res.add(new LimitSection(_activity, account, posPurchase,
                    R.string.pos_section, R.string.pos_description, savedState));
        }

        // ecom purchase
        ValueLimit ecomPurchase = (ValueLimit) budgetSnapshot.getEntryValue("ecomPurchase");
        if (ecomPurchase != null && ecomPurchase.isAnyOffered()) {
            res.add(new LimitSection(_activity, account, ecomPurchase,
                    R.string.ecom_section, R.string.ecom_description, savedState));
        }

        // moto purchase
        ValueLimit motoPurchase = (ValueLimit) budgetSnapshot.getEntryValue("motoPurchase");
        if (motoPurchase != null && motoPurchase.isAnyOffered()) {
            res.add(new LimitSection(_activity, account, motoPurchase,
                    R.string.moto_section, R.string.moto_description, savedState));
        }

        // paypass purchase
        ValueLimit paypassPurchase = (ValueLimit) budgetSnapshot.getEntryValue("paypassPurchase");
        if (paypassPurchase != null && paypassPurchase.isAnyOffered()) {
            res.add(new LimitSection(_activity, account, paypassPurchase,
                    R.string.paypass_section, R.string.paypass_description, savedState));
        }

        // international purchase
        CountryRule intlRule = (CountryRule) budgetSnapshot.getEntryValue("internationalPurchase");
        if (intlRule != null && intlRule.isAnyOffered()) {
            // This section gets the stats module but not the account, unlike the time-of-day
            // section below, which gets the account but no stats.
            res.add(new InternationalPurchaseSectionCard(_activity, intlRule, stats, savedState));
        }

        // time restrictions
        TimeRestrictionRule timeOfDay = (TimeRestrictionRule) budgetSnapshot.getEntryValue("timeOfDay");
        if (timeOfDay != null && timeOfDay.isAnyOffered()) {
            res.add(new TimeOfDayControl(_activity, account, timeOfDay, savedState));
        }

        return res;
    }
}
