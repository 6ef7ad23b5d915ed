/*
 * Represents one alert as read by Gson from the keys named in each @SerializedName, and serves as
 * a cache item keyed by its alert id. The cache-facing methods are getKey, getLastUpdated, matches
 * and the context pair. copy and clone both return the same shallow field-by-field copy.
 * ViewedMerger combines an incoming and a previous Alert so that the viewed flag, once set on
 * either, survives. Getters for list fields hand back empty values in place of null.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.CachedItem;
import com.sylatix.incmobile.common.cache.model.Merger;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 *
 * alert
 */
public class Alert implements CachedItem<Long> {

    private static final long serialVersionUID = -6040970922113051165L;
    @SerializedName(value = "alertId")
    @Expose
    private long alertId;

    @SerializedName(value = "cpnId")
    @Expose
    private long cpnId;

    @SerializedName(value = "mappedCpnId")
    @Expose
    private long mappedCpnId;

    @SerializedName(value = "inControlIssuerId")
    @Expose
    private long inControlIssuerId;

    @SerializedName(value = "dateSent")
    @Expose
    private Date dateSent;

    /**
     * The JSON key is the singular "alertAction", but it fills a list; only its first entry is
     * read, through getFirstAlertAction.
     */
    @SerializedName(value = "alertAction")
    @Expose
    private List<String> alertActions;

    @SerializedName(value = "alertAmount")
    @Expose
    private BigDecimal alertAmount;

    @SerializedName(value = "controlDescription")
    @Expose
    private String controlDescription;

    @SerializedName(value = "controlDescriptionKey")
    @Expose
    private String controlDescriptionKey;

    @SerializedName(value = "cardAlias")
    @Expose
    private String cardAlias;

    @SerializedName(value = "cardType")
    @Expose
    private String cardType;

    @SerializedName(value = "merchantName")
    @Expose
    private String merchantName;

    @SerializedName(value = "recipients")
    @Expose
    private List<String> recipients;

    @SerializedName(value = "transactionId")
    @Expose
    private long transactionId;

    @SerializedName(value = "alertMethods")
    @Expose
    private List<String> alertMethods;

    @SerializedName(value = "viewed")
    @Expose
    private boolean viewed;

    @SerializedName(value = "transactionAmount")
    @Expose
    private BigDecimal transactionAmount;

    /**
     * Filled from the JSON key "transactionCurrencyAlphaCode", which differs from the field name,
     * so renaming either side must keep the two in step.
     */
    @SerializedName(value = "transactionCurrencyAlphaCode")
    @Expose
    private String transactionCurrencyCode;

    /**
     * Has no Gson annotations, unlike the fields above, and is set only through setContext; copies
     * share the same Timestamp object.
     */
    private Timestamp context;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyAlert();
    }

    @Override
    public final CachedItem copy() {
        return copyAlert();
    }

    /**
     * The cache key is the alert id, boxed to Long.
     */
    @Override
    public final Long getKey() {
        return alertId;
    }

    @Override
    public final long getCpnId() {
        return alertId;
    }

    /**
     * The send date stands in as the last-updated time; it is null when the JSON had no dateSent.
     */
    @Override
    public final Date getLastUpdated()
    {
        return dateSent;
    }

    public final long getAlertId() {
        return alertId;
    }

    public final void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public final long getAlertCpnId() {
        return cpnId;
    }

    public final void setCpnId(long cpnId) {
        this.cpnId = cpnId;
    }

    public final long getMappedCpnId() {
        return mappedCpnId;
    }

    public final Date getDateSent() {
        return dateSent;
    }

    /**
     * A null or empty action list gives "" rather than null, so callers can use the result
     * directly.
     */
    public final String getFirstAlertAction()
    {
        return (alertActions == null || alertActions.size() <= 0) ? "" : alertActions.get(0);
    }

    public final BigDecimal getAlertAmount() {
        return alertAmount;
    }

    public final String getControlDescription() {
        return controlDescription;
    }

    public final String getCardAlias() {
        return cardAlias;
    }

    public final String getCardType() {
        return cardType;
    }

    public final String getMerchantName() {
        return merchantName;
    }

    /**
     * A missing list gives an immutable empty list, but a loaded list is returned live, so callers
     * should not add to the result in either case.
     */
    public final List<String> getRecipients() {
        return (recipients != null) ? recipients : Collections.<String>emptyList();
    }

    public final boolean isViewed() {
        return viewed;
    }

    public final void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    /**
     * Rejects the alert only when the filter carries a StatsRequest whose id differs from cpnId; a
     * filter without that part matches every alert. Example: id 7 against cpnId 9 gives false, and
     * id 9 gives true. The filter itself must not be null, since getPart is called on it.
     */
    @Override
    public final boolean matches(CompositeKey filter) {
        StatsRequest statsRequest = filter.getPart(StatsRequest.class);
        if (statsRequest != null && statsRequest.getId() != cpnId) {
            return false;
        } else {
            return true;
        }
    }

    public final BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    public final String getTransactionCurrencyCode() {
        return transactionCurrencyCode;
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
     * Viewed is sticky: once either copy is viewed, the incoming one is marked viewed, so an
     * incoming copy with viewed false cannot clear it. If either argument is null, nothing happens.
     */
    public static final class ViewedMerger implements Merger {
        @Override
        public final void merge(Object incoming, Object previous) {
            Alert incomingAlert = (Alert) incoming, previousAlert = (Alert) previous;
            if (incomingAlert != null && previousAlert != null) {
                incomingAlert.setViewed(incomingAlert.isViewed() || previousAlert.isViewed());  // If either is viewed, mark viewed
            }
        }
    }

    /**
     * Shallow copy: the lists, Date, BigDecimal and context are shared with the original, so a
     * list edited in one shows in the other, while setViewed on the copy leaves the original
     * alone.
     */
    private Alert copyAlert()
    {
        try {
            return (Alert) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException();      // Cannot occur
        }
    }
}
