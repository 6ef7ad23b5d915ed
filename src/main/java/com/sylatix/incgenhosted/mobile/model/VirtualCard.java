/*
 * Represents one virtual card read by Gson, extending CpnBase, and serves as a cache item whose
 * getKey and getAlias come from the parent class. Status letters drive isNew, isActive, isExpired
 * and getStatusText. matches filters by parent id and by alias or last four digits. CardMerger
 * carries the card number and cvc2 from a stored copy into an incoming one that lacks them. copy
 * and clone return the same shallow copy.
 */
package com.sylatix.incgenhosted.mobile.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incgenhosted.mobile.AppResources;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incgenhosted.mobile.model2.CalendarDate;
import com.sylatix.incmobile.common.cache.loader.TextKey;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.Merger;
import com.sylatix.incmobile.common.util.StringUtils;

import java.util.Date;

public class VirtualCard extends CpnBase implements CachedItem<Long>
{
    private static final long serialVersionUID = -5269168750033658759L;

    @SerializedName(value = "cardLastFour")
    @Expose
    private String lastFour;

    @SerializedName(value = "validUntil")
    @Expose
    private CalendarDate validUntil;

    @SerializedName(value = "issueDate")
    @Expose
    private Date issueDate;

    @SerializedName(value = "status")
    @Expose
    private String status;

    @SerializedName(value = "expirationDate")
    @Expose
    private String expirationDate;

    @SerializedName(value = "cardNumber")
    @Expose
    private String cardNumber;

    @SerializedName(value = "cvc2")
    @Expose
    private String cvc2;

    @SerializedName(value = "parentCpnId")
    @Expose
    private long parentCpnId;

    @SerializedName(value = "recentPurchasesCount")
    @Expose
    private int recentPurchasesCount;

    /**
     * A per-card unread count, separate from the one in UserProfile; setUnreadAlerts overwrites
     * it.
     */
    @SerializedName(value = "unreadAlerts")
    @Expose
    private int unreadAlerts;

    /**
     * Not read from JSON and set only by setContext; copies share the same Timestamp.
     */
    private Timestamp context;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyCard();
    }

    @Override
    public final VirtualCard copy() {
        return copyCard();
    }

    /**
     * The issue date stands in as the last-updated time and is null when the JSON lacked
     * issueDate.
     */
    @Override
    public final Date getLastUpdated()
    {
        return issueDate;
    }


    /**
     * A StatsRequest part rejects cards whose parentCpnId differs from its id. A TextKey part then
     * keeps the card if the upper-cased alias contains the upper-cased text, or if lastFour equals
     * the text exactly. For example, alias "Travel" with text "avel" passes, and text "1234"
     * passes for a card ending 1234 whatever its alias. With neither part, every card matches.
     */
    @Override
    public final boolean matches(com.sylatix.incmobile.common.cache.loader.CompositeKey filter) {
        StatsRequest statsRequest = filter.getPart(StatsRequest.class);
        TextKey textFilter = filter.getPart(TextKey.class);
        if (statsRequest != null && statsRequest.getId() != parentCpnId) {
            return false;
        } else if (textFilter != null) {
            final String upperAlias = StringUtils.toUpper(getAlias());
            final String upperFilter = StringUtils.toUpper(textFilter.getValue());

            boolean contains = upperAlias.contains(upperFilter) || lastFour.equals(textFilter.getValue());
            if (!contains) {    // Discard if the filter doesn't match
                return false;
            }
        }

        return true;
    }

    public final String getLastFour()
    {
        return lastFour;
    }

    public final CalendarDate getValidUntil()
    {
        return validUntil;
    }

    public final void setValidUntil(CalendarDate validUntil)
    {
        this.validUntil = validUntil;
    }

    /**
     * Sets the status letter that isNew, isActive, isExpired and getStatusText read.
     */
    public final void setStatus(String status) {
        this.status = status;
    }

    /**
     * True for status "A", which the server gives a card it has just allocated; saving the card
     * moves it on to the other active status, "I".
     */
    public final boolean isNew() {
        return "A".equals(status);
    }

    /**
     * Active is checked first: "A" or "I" give the active string, "E" gives expired, and any other
     * status, null included, gives deactivated.
     */
    public final int getStatusText()
    {
        return isActive() ? AppResources.StringRes.virtcard_status_active :
                (isExpired() ? AppResources.StringRes.virtcard_status_expired : AppResources.StringRes.virtcard_status_deactivated);
    }

    /**
     * Returns true if the card status is "A" or "I".
     *
     * @return true if active
     */
    public final boolean isActive()
    {
        return "A".equals(status) || "I".equals(status);
    }

    /**
     * Returns true if the card is expired.
     *
     * @return true if expired
     */
    public final boolean isExpired()
    {
        return "E".equals(status);
    }

    public final String getExpirationDate() {
        return expirationDate;
    }

    public final void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Return the card number - may be null.
     *
     * @return the card number
     */
    public final String getCardNumber()
    {
        return cardNumber;
    }

    public final String getCvc2() {
        return cvc2;
    }

    public final long getParentCpnId()
    {
        return parentCpnId;
    }

    public final int getRecentPurchasesCount()
    {
        return recentPurchasesCount;
    }

    /**
     * Keeps the highest count seen: 5 followed by 3 leaves 5, and only a larger value replaces it.
     */
    public final void recordPurchases(int purchasesCount)
    {
        if (purchasesCount > recentPurchasesCount)
            recentPurchasesCount = purchasesCount;
    }

    public final int getUnreadAlerts()
    {
        return unreadAlerts;
    }

    public final void setUnreadAlerts(int unreadAlerts)
    {
        this.unreadAlerts = unreadAlerts;
    }

    public final boolean isDeleted() {
        return false;
    }

    /**
     * An empty string counts as no number, so CardMerger treats "" the same as null.
     */
    public final boolean hasCardNumber() {
        return !TextUtils.isEmpty(cardNumber);
    }

    /**
     * Copies only the number and cvc2, by reference; other must not be null.
     */
    public final void copySensitiveFrom(VirtualCard other) {
        this.cardNumber = other.cardNumber;
        this.cvc2 = other.cvc2;
    }

    @Override
    public final Timestamp getContext() {
        return context;
    }

    @Override
    public final void setContext(Timestamp context) {
        this.context = context;
    }

    /**
     * The sensitive fields flow only from the previous card to the incoming one, and only when the
     * incoming card has no number, so a known number is never lost. Both arguments must be non-null
     * VirtualCards, or this throws ClassCastException or NullPointerException.
     */
    public static final class CardMerger implements Merger {
        @Override
        public final void merge(Object incoming, Object previous) {
            VirtualCard incomingCard = (VirtualCard) incoming, previousCard = (VirtualCard) previous;
            if (!incomingCard.hasCardNumber() && previousCard.hasCardNumber()) {
                incomingCard.copySensitiveFrom(previousCard);
            }
        }
    }

    /**
     * Shallow copy: validUntil, issueDate and context are shared with the original, so a Date
     * changed in place shows in both.
     */
    public final VirtualCard copyCard()
    {
        try {
            return (VirtualCard)super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException();  // Cannot occur
        }
    }
}
