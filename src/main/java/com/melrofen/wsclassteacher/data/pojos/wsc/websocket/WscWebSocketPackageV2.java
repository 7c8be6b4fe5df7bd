/*
 * Represents a second-format socket envelope with an id, a payload string, a string-to-string meta
 * map and a result code. It is decoded from JSON through the shared Gson returned by GsonProvider.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.websocket;

import com.melrofen.wsclassteacher.util.GsonProvider;

import java.util.HashMap;

public class WscWebSocketPackageV2 {

    /**
     * These are the result code values. A newly constructed package has res 0, which equals
     * RES_SEND.
     */
    public static final int RES_SEND = 0;
    public static final int RES_OK = 200;

    private String id;
    /**
     * The payload stays a raw string; any nested JSON inside it must be decoded separately by the
     * caller.
     */
    private String payload;
    private HashMap<String, String> meta;
    private int res;

    public static WscWebSocketPackageV2 fromJson(String s) {
        return GsonProvider.getGson().fromJson(s, WscWebSocketPackageV2.class);
    }

    public String getId() {
        return id;
    }

    public HashMap<String, String> getMeta() {
        return meta;
    }

    public String getPayload() {
        return payload;
    }

    public int getRes() {
        return res;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMeta(HashMap<String, String> meta) {
        this.meta = meta;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
