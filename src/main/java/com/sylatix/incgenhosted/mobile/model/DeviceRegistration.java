/*
 * Device registration that Gson writes to JSON: the current token, the token it replaces, app id,
 * model, alias and a device type. Callers fill it through the setters, and only deviceToken has a
 * getter.
 */
package com.sylatix.incgenhosted.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceRegistration {

    @Expose
    @SerializedName("deviceToken")
    private String deviceToken;

    @Expose
    @SerializedName("oldDeviceToken")
    private String oldDeviceToken;

    @Expose
    @SerializedName("appId")
    private String appId;

    @Expose
    @SerializedName("deviceModel")
    private String deviceModel;

    @Expose
    @SerializedName("alias")
    private String alias;

    /**
     * Defaults to "A" and has no setter, so every instance built in code carries "A". Only
     * deserialized JSON with a deviceType field can change it.
     */
    @Expose
    @SerializedName("deviceType")
    private String deviceType = "A";

    public final String getDeviceToken() {
        return deviceToken;
    }

    public final void setDeviceToken(final String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public final void setOldDeviceToken(final String oldDeviceToken) {
        this.oldDeviceToken = oldDeviceToken;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final void setDeviceModel(final String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setAlias(final String alias) {
        this.alias = alias;
    }
}
