/*
 * Holds one slide entry: a numeric id, an index read from the JSON key Taxis, and a src string.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.websocket;

import com.google.gson.annotations.SerializedName;

public class PptData {

    private int    id;
    /**
     * Renaming the index field keeps the wire key Taxis, because only the annotation controls that
     * key.
     */
    @SerializedName("Taxis") private int    index;
    private String src;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getSrc() {
        return src;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
