/*
 * Shared Gson-mapped base for items keyed by a cpnId, with an editable alias. The id doubles as
 * the cache key through Keyed, and subclasses set it through the protected setter, as CpnOffer
 * does.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylatix.incmobile.common.cache.model.Keyed;

import java.io.Serializable;

public abstract class CpnBase implements Keyed<Long>, Serializable {
    private static final long serialVersionUID = -2270007492211344381L;

    @Expose @SerializedName("cpnId")
    private long cpnId;

    @Expose @SerializedName("alias")
    private String alias;

    /**
     * Boxes the primitive id, so the key is never null; an id that was never set reads as 0.
     */
    @Override public final Long getKey() {
        return cpnId;
    }

    /**
     * True for a real card; CardAccount overrides this.
     */
    public boolean isCard() {
        return false;
    }

    @Override
    public final long getCpnId() {
        return cpnId;
    }

    public final String getAlias() {
        return alias;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    protected final void setCpnId(long cpnId) {
        this.cpnId = cpnId;
    }
}
