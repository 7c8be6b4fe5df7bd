/*
 * Holds the upload signing parameters returned by the signing request: access key id, policy,
 * signature, server path and a success action status code.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.api;

import com.google.gson.annotations.SerializedName;

public class PostGetOssSign {

    /**
     * SerializedName binds these fields to the JSON keys OSSAccesskeyId and success_action_status.
     * Renaming the Java fields leaves the wire format unchanged, but editing the annotation
     * strings changes it.
     */
    @SerializedName("OSSAccesskeyId") private String ossAccessKeyId;
    private String   policy;
    private String   serverPath;
    private String   signature;
    @SerializedName("success_action_status") private int      successActionStatus;

    public String getOssAccessKeyId() {
        return ossAccessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getServerPath() {
        return serverPath;
    }

    public String getSignature() {
        return signature;
    }

    public int getSuccessActionStatus() {
        return successActionStatus;
    }

    public void setOssAccessKeyId(String ossAccessKeyId) {
        this.ossAccessKeyId = ossAccessKeyId;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSuccessActionStatus(int successActionStatus) {
        this.successActionStatus = successActionStatus;
    }
}
