/*
 * Holds one app version's name, numeric code, force flag and description as a plain bean;
 * DialogAppUpdater reads the name, description and force flag to build its dialog.
 */
package com.garrolix;

/**
 * A released app version as the update check reports it, or the installed one.
 */
public class AppUpdatemodal {
    private String version;
    private Integer versionCode;
    /**
     * False after the no-argument constructor, but the four-argument one copies whatever it is
     * given, null included.
     */
    private Boolean forceUpdate = false;
    private String description;

    public AppUpdatemodal() {
    }

    public AppUpdatemodal(String version, Integer versionCode, Boolean forceUpdate, String description) {
        this.version = version;
        this.versionCode = versionCode;
        this.forceUpdate = forceUpdate;
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Returns the boxed value, which can be null; DialogAppUpdater treats null as not forced.
     */
    public Boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AppUpdatemodal{version='" + version + "', versionCode=" + versionCode
                + ", forceUpdate=" + forceUpdate + ", description='" + description + "'}";
    }
}
