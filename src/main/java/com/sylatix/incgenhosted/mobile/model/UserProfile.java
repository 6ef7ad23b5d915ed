/*
 * Holds a user profile read by Gson: names, currency code, card accounts, terms and privacy
 * details, decomm state and an unread alert count. Fields start as "" or as empty lists, but a
 * JSON null can still replace them. normalize should run after loading: it trims the names,
 * resolves a Currency from currencyCode and hands that Currency to each CardAccount. Until then,
 * getCurrency gives the default locale's currency.
 */
package com.sylatix.incgenhosted.mobile.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 *
 * user profile
 */
public class UserProfile {

    @SerializedName(value = "id")
    @Expose
    private String userId = "";

    @SerializedName(value = "firstName")
    @Expose
    private String firstName = "";

    @SerializedName(value = "lastName")
    @Expose
    private String lastName = "";

    @SerializedName(value = "displayName")
    @Expose
    private String displayName = "";

    @SerializedName(value = "username")
    @Expose
    private String username = "";

    @SerializedName(value = "currencyCode")
    @Expose
    private String currencyCode = "";

    @SerializedName(value = "validityPeriods")
    @Expose
    private List<String> validityPeriods = Collections.emptyList();

    @SerializedName(value = "realCards")
    @Expose
    private List<CardAccount> realCards = Collections.emptyList();

    @SerializedName(value = "tncReq")
    @Expose
    private String tncReq = "";

    @SerializedName(value = "tncURL")
    @Expose
    private String tncUrl = "";

    @SerializedName(value = "test")
    @Expose
    private String test = "";

    @SerializedName(value = "tncCurVer")
    @Expose
    private String tncCurVer = "";

    @SerializedName(value = "privacyReq")
    @Expose
    private String privacyReq = "";

    @SerializedName(value = "privacyURL")
    @Expose
    private String privacyUrl = "";

    @SerializedName(value = "privacyCurVer")
    @Expose
    private String privacyCurVer = "";

    @SerializedName(value = "tncUpToDate")
    @Expose
    private boolean tncUpToDate;

    @SerializedName(value = "privacyUpToDate")
    @Expose
    private boolean privacyUpToDate;

    @SerializedName(value = "unreadAlerts")
    @Expose
    private int unreadAlerts;

    @SerializedName(value = "multiCurrencySupported")
    @Expose
    private boolean multiCurrencySupported;

    @SerializedName(value = "postDecom")
    @Expose
    private boolean postDecom;

    @SerializedName(value = "decommMessage")
    @Expose
    private String decommMessage = "";

    /**
     * Starts from the default locale so that getCurrency is non-null before normalize runs;
     * normalize then overwrites it.
     */
    private Currency currency = Currency.getInstance(Locale.getDefault());

    /**
     * Normalize loaded data.
     */
    public final void normalize()
    {
        // A JSON null becomes "", and outer spaces are removed, so "  A  " becomes "A"; the other
        // string fields are left as loaded.
        firstName = firstName != null ? firstName.trim() : "";
        lastName = lastName != null ? lastName.trim() : "";
        displayName = displayName != null ? displayName.trim() : "";

        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default locale. A
        // code that is not a valid ISO 4217 code makes Currency.getInstance throw
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(currencyCode)) {
            currency = Currency.getInstance(currencyCode);
        } else {
            currency = Currency.getInstance(Locale.getDefault());
        }

        // Guarded so that the loop and later getRealCards calls never meet null; every card
        // receives the same Currency instance.
        if (realCards == null)
            realCards = Collections.emptyList();
        for (CardAccount card : realCards)
            card.setCurrency(currency);
    }

    public final String getFirstName()
    {
        return firstName;
    }

    public final String getLastName()
    {
        return lastName;
    }

    public final String getDisplayName()
    {
        return displayName;
    }

    /**
     * Returns the raw code, possibly "", while getCurrency gives the resolved Currency.
     */
    public final String getCurrencyCode()
    {
        return currencyCode;
    }

    public final String getDecommMessage() { return decommMessage; }

    public final void setDecommMessage(String decommMessage) {
        this.decommMessage = decommMessage;
    }

    public final Currency getCurrency() {
        return currency;
    }

    /**
     * normalize does not touch this list, so a JSON null here reaches the caller.
     */
    public final List<String> getValidityPeriods()
    {
        return validityPeriods;
    }

    public final List<CardAccount> getRealCards()
    {
        return realCards;
    }

    public final int getUnreadAlerts()
    {
        return unreadAlerts;
    }

    /**
     * Overwrites the loaded count with no range check, so a negative value is kept.
     */
    public final void setUnreadAlerts(int unreadAlerts)
    {
        this.unreadAlerts = unreadAlerts;
    }

    public final boolean isMultiCurrencySupported() {
        return multiCurrencySupported;
    }

    public final String getTncReq() {
        return tncReq;
    }

    public final String getTncUrl() {
        return tncUrl;
    }

    public final String getTncCurVer() {
        return tncCurVer;
    }

    public final boolean isTncUpToDate() {
        return tncUpToDate;
    }

    /**
     * Sets the flag on this object only, and no method clears it again; markPrivacyUpToDate works
     * the same way.
     */
    public final void markTncUpToDate() {
        tncUpToDate = true;
    }

    public final String getPrivacyReq() {
        return privacyReq;
    }

    public final String getPrivacyUrl() {
        return privacyUrl;
    }

    public final String getPrivacyCurVer() {
        return privacyCurVer;
    }

    public final boolean isPrivacyUpToDate() {
        return privacyUpToDate;
    }

    public final void markPrivacyUpToDate() {
        privacyUpToDate = true;
    }

    public final boolean isPostDecom() {return postDecom; }
}
