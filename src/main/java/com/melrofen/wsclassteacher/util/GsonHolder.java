/*
 * Shares one default-configured Gson instance across callers.
 */
package com.melrofen.wsclassteacher.util;

import com.google.gson.Gson;

public class GsonHolder {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
