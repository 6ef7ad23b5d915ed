/*
 * One purchase from the transaction list, filled by Gson and kept in the cache keyed by
 * transactionId, with purchaseDate as its update time. It derives display data on demand: a
 * localized status line from the status code and an icon from purchaseType through CategoryIcons.
 * matches keeps a transaction when the cache key has no StatsRequest part, or when that part names
 * the transaction's cpnId.
 */
package com.sylatix.incgenhosted.mobile.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incgenhosted.mobile.AppResources;
import com.sylatix.incgenhosted.mobile.cards.StatsRequest;
import com.sylatix.incmobile.common.cache.loader.CompositeKey;
import com.sylatix.incmobile.common.cache.loader.Timestamp;
import com.sylatix.incmobile.common.cache.model.CachedItem;

import java.math.BigDecimal;
import java.util.Date;

public class Transaction implements CachedItem<Long> {

    private static final long serialVersionUID = 8552010310393512630L;

    @Expose
    @SerializedName("transactionId")
    private long transactionId;

    @Expose
    @SerializedName("cpnId")
    private long cpnId;

    @Expose
    @SerializedName("mappedCpnId")
    private long mappedCpnId;

    @Expose
    @SerializedName("purchaseDate")
    private Date purchaseDate;

    @Expose
    @SerializedName("merchantName")
    private String merchantName;

    @Expose
    @SerializedName("purchaseType")
    private String purchaseType;

    @Expose
    @SerializedName("categoryNameTranslated")
    private String categoryNameTranslated;

    @Expose
    @SerializedName("cardAlias")
    private String cardAlias;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("purchaseAmount")
    private BigDecimal purchaseAmount;

    @Expose
    @SerializedName("transactionAmount")
    private BigDecimal transactionAmount;

    @Expose
    @SerializedName("transactionCurrencyAlphaCode")
    private String transactionCurrencyAlphaCode;

    private Timestamp context;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone and copy both make a shallow copy, so purchaseDate and context are shared with the
        // original.
        return createCopy();
    }

    @Override
    public final CachedItem copy() {
        return createCopy();
    }

    @Override
    public final Date getLastUpdated() {
        return purchaseDate;
    }

    @Override
    public final Long getKey() {
        return transactionId;
    }

    @Override
    public final long getCpnId() {
        return transactionId;
    }

    public final long getTransactionId() {
        return transactionId;
    }

    public final long getMappedCpnId() {
        return mappedCpnId;
    }

    public final Date getPurchaseDate() {
        return purchaseDate;
    }

    public final String getMerchantName() {
        return merchantName;
    }

    public final String getCategoryName() {
        return categoryNameTranslated;
    }

    public final String getCardAlias() {
        return cardAlias;
    }

    public final String getStatusText(final Context context) {
        // Codes are matched exactly. IN_PROGRESS, INCTRL_DECLINED and ISSR_DECLINED get their own
        // strings, with the INCTRL_DECLINED string filled with the incontrol_name string. Any
        // other value, null included, reads as completed.
        return "IN_PROGRESS".equals(status) ? context.getString(AppResources.StringRes.purchase_status_inprogress) :
                "INCTRL_DECLINED".equals(status) ?
                        context.getString(AppResources.StringRes.purchase_status_incontrol_declined,
                                context.getString(AppResources.StringRes.incontrol_name)) :
                        "ISSR_DECLINED".equals(status) ?
                                context.getString(AppResources.StringRes.purchase_status_issuer_declined) :
                                context.getString(AppResources.StringRes.purchase_status_completed);
    }

    public final BigDecimal getPurchaseAmount() {
        return purchaseAmount;
    }

    /**
     * With misc allowed the result is never -1: null maps to the total icon and an unknown type to
     * the misc icon.
     */
    public final int getCategoryIconRes() {
        return CategoryIcons.categoryIcon(purchaseType, true);
    }

    public final BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    public final String getTransactionCurrency() {
        return transactionCurrencyAlphaCode;
    }

    @Override
    public final Timestamp getContext() {
        return context;
    }

    @Override
    public final void setContext(final Timestamp value) {
        context = value;
    }

    @Override
    public final boolean matches(final CompositeKey key) {
        // A key with no StatsRequest part filters nothing, so every transaction matches. Otherwise
        // the part's id is compared with cpnId, not with mappedCpnId.
        final StatsRequest cpnKey = key.getPart(StatsRequest.class);
        return cpnKey == null || cpnKey.getId() == cpnId;
    }

    /**
     * Static form of getCategoryIconRes for callers that hold only a type string, such as
     * CategorySpend.
     */
    public static int getCategoryIcon(String purchaseType) {
        return CategoryIcons.categoryIcon(purchaseType, true);
    }

    /**
     * The checked exception becomes an IllegalStateException, so copy() can be declared without a
     * throws clause.
     */
    private Transaction createCopy() {
        try {
            return (Transaction) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }
    }

}
