/*
 * Holds an app id and its secret, both set once by the constructor and read through getters, with
 * no null checks.
 */
package com.valrovan.sdk.vo;

/**
 * The game's app id and secret, given to init outside repackage mode.
 */
public class AppInfo {

    private String appId;
    private String appSeceret;

    public AppInfo(String appId, String appSeceret) {
        this.appId = appId;
        this.appSeceret = appSeceret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }
}
