/*
 * Carries the alert and block spent amounts, read by Gson from alertSpentAmount and
 * blockSpentAmount and exposed read-only; each stays null if its key is absent from the JSON.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class AlertLimits implements Serializable
{
    private static final long serialVersionUID = 8056159580102156683L;

    @SerializedName(value = "alertSpentAmount")
    @Expose
    private BigDecimal alertSpentAmount;

    @SerializedName(value = "blockSpentAmount")
    @Expose
    private BigDecimal blockSpentAmount;

    public final BigDecimal getAlertSpentAmount() {
        return alertSpentAmount;
    }

    public final BigDecimal getBlockSpentAmount() {
        return blockSpentAmount;
    }
}
