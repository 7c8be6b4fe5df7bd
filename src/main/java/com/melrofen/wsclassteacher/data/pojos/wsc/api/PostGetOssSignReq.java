/*
 * Request body for the signing call; it carries only the user directory.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.api;

public class PostGetOssSignReq {
    private String userDir;

    public String getUserDir() {
        return userDir;
    }

    public void setUserDir(String userDir) {
        this.userDir = userDir;
    }
}
