/*
 * Holds app build details returned to a caller: a debug flag, a flavor, a numeric version code and
 * a version name. It can be created empty and filled by setters, or built all at once with the
 * annotated constructor.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import java.beans.ConstructorProperties;

public class GetAppInfoRet {
    private boolean isDebug;
    private String flavor;
    private int versionCode;
    private String versionName;

    public GetAppInfoRet() {
    }

    /**
     * The annotation names the constructor parameters, in order, so bean-aware tools can build the
     * object from named properties.
     */
    @ConstructorProperties({"isDebug", "flavor", "versionCode", "versionName"})
    public GetAppInfoRet(boolean isDebug, String flavor, int versionCode, String versionName) {
        this.isDebug = isDebug;
        this.flavor = flavor;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getFlavor() {
        return flavor;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
