/*
 * Gson-mapped account record that extends CpnBase, whose cpnId also serves as the account id. Only
 * @Expose fields come from JSON. Currency is set locally and falls back to USD, and the time zone
 * falls back to UTC when no id is present. Most members are read-only; the unread alert count can
 * be overwritten, while the recent purchase count can only grow.
 */
package com.sylatix.incgenhosted.mobile.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Currency;
import java.util.List;
import java.util.TimeZone;

/**
 * Model object for logged in Account details
 */
public class CardAccount extends CpnBase {
	private static final long serialVersionUID = 7276143344547151417L;

	@Expose @SerializedName("cardLastFour") private String cardLastFour;
	@Expose @SerializedName("expirationDate") private String expirationDate;
	@Expose @SerializedName("emailAddress") private String emailAddress;
	@Expose @SerializedName("phoneNumber") private String phoneNumber;
	@Expose @SerializedName("timeZone") private String timeZoneId;
	@Expose @SerializedName("timeZones") private List<NamedEntity> timeZones;
	@Expose @SerializedName("vcnOffered") private boolean vcnOffered;
	@Expose @SerializedName("alsOffered") private boolean alsOffered;
	@Expose @SerializedName("supportsBudgetControls") private boolean supportsBudgetControls;
	@Expose @SerializedName("vcnCount") private int vcnCount;
	@Expose @SerializedName("unreadAlerts") private int unreadAlerts;
	@Expose @SerializedName("recentPurchasesCount") private int recentPurchasesCount;
	@Expose @SerializedName("rcnImageURL") private String rcnImageUrl;
	@Expose @SerializedName("vcnImageURL") private String vcnImageUrl;
	@Expose @SerializedName("issuerName") private String issuerName;
	@Expose @SerializedName("inControlIssuerId") private long issuerId;
	@Expose @SerializedName("nameOnCard") private String nameOnCard;

	private Currency currency;

	/**
	 * Builds an account holding just the id; every exposed field keeps its Java default of null,
	 * false or 0.
	 */
	public static CardAccount create(long accountId) {
		CardAccount account = new CardAccount();
		account.setCpnId(accountId);
		return account;
	}

	public final String getCardLastFour() {
		return cardLastFour;
	}

	public final String getEmailAddress() {
		return emailAddress;
	}

	public final String getPhoneNumber() {
		return phoneNumber;
	}

	public final String getTimeZoneId() {
		return timeZoneId;
	}

	public final TimeZone getTimeZone() {
		// TimeZone.getTimeZone returns GMT for an unrecognized id, so a bad id gives GMT while a
		// null or empty one gives UTC.
		if (!TextUtils.isEmpty(timeZoneId)) {
			return TimeZone.getTimeZone(timeZoneId);
		}
		return TimeZone.getTimeZone("UTC");
	}

	public final List<NamedEntity> getTimeZones() {
		return timeZones;
	}

	public final boolean isVcnOffered() {
		return vcnOffered;
	}

	public final boolean isAlsOffered() {
		return alsOffered;
	}

	public final boolean isSupportsBudgetControls() {
		return supportsBudgetControls;
	}

	public final int getVcnCount() {
		return vcnCount;
	}

	public final int getUnreadAlerts() {
		return unreadAlerts;
	}

	public final void setUnreadAlerts(int i) {
		this.unreadAlerts = i;
	}

	public final int getRecentPurchasesCount() {
		return recentPurchasesCount;
	}

	public final void raiseRecentPurchasesCount(int i) {
		// Only a larger value is kept: with a count of 3, raising to 5 stores 5, while raising to
		// 2 leaves 3.
		if (i > recentPurchasesCount) {
			recentPurchasesCount = i;
		}
	}

	public final String getRcnImageUrl() {
		return rcnImageUrl;
	}

	public final String getVcnImageUrl() {
		return vcnImageUrl;
	}

	public final String getIssuerName() {
		return issuerName;
	}

	public final String getNameOnCard() {
		return nameOnCard;
	}

	/**
	 * Returns the same value as getCpnId, since there is no separate id field.
	 */
	public final long getId() {
		return getCpnId();
	}

	/**
	 * Returns true unconditionally; no field is consulted.
	 */
	public final boolean isActive() {
		return true;
	}

	@Override
	public final boolean isCard() {
		return true;
	}

	public final Currency getCurrency() {
		// A null field falls back to USD, so calling setCurrency(null) restores the default.
		return currency != null ? currency : Currency.getInstance("USD");
	}

	public final void setCurrency(Currency currency) {
		this.currency = currency;
	}
}
