/*
 * Update-check record read by Gson. @SerializedName maps the JSON keys "version", "build" and
 * "changeLog" onto versionName, versionCode and changelog, while the other fields use their own
 * names. Lombok adds the setters; the getters are written by hand.
 */
package com.melrofen.wsclassteacher.data.models;

import com.google.gson.annotations.SerializedName;

import java.beans.ConstructorProperties;

import lombok.Setter;

@Setter
public class Version {

    @SerializedName("version")
    private String versionName;
    @SerializedName("build")
    private int versionCode;
    private boolean forceUpdate;
    private String product;
    private String updateTime;
    private String url;
    private long fileSize;
    @SerializedName("changeLog")
    private String changelog;

    public Version() {
    }

    @ConstructorProperties({"versionName", "versionCode", "forceUpdate", "product",
            "updateTime", "url", "fileSize", "changelog"})
    public Version(String versionName, int versionCode, boolean forceUpdate, String product,
                   String updateTime, String url, long fileSize, String changelog) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.forceUpdate = forceUpdate;
        this.product = product;
        this.updateTime = updateTime;
        this.url = url;
        this.fileSize = fileSize;
        this.changelog = changelog;
    }

    public String getChangelog() {
        return this.changelog;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    /**
     * This boolean getter uses the is- prefix, so bean tools see the property as forceUpdate.
     */
    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public String getProduct() {
        return this.product;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public String getUrl() {
        return this.url;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }


}
