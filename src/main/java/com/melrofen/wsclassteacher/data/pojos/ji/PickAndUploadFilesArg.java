/*
 * Arguments for picking files and uploading them: a MIME type filter and a count limit, on top of
 * whatever CallbackJiArg carries.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import java.beans.ConstructorProperties;

public class PickAndUploadFilesArg extends CallbackJiArg{
    private String mimeType;
    private int limit;

    public PickAndUploadFilesArg() {
    }

    /**
     * Sets only this class's two fields. Inherited state stays as the implicit superclass no-arg
     * constructor call leaves it.
     */
    @ConstructorProperties({"mimeType", "limit"})
    public PickAndUploadFilesArg(String mimeType, int limit) {
        this.mimeType = mimeType;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
