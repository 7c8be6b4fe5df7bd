/*
 * Holds one flag that says whether the build is internal, set through the constructor or through
 * setInternal.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import java.beans.ConstructorProperties;

public class GetBuildInfoRet {

    private boolean isInternal;

    public GetBuildInfoRet() {
    }

    @ConstructorProperties({"isInternal"})
    public GetBuildInfoRet(boolean isInternal) {
        this.isInternal = isInternal;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setInternal(boolean internal) {
        isInternal = internal;
    }
}
