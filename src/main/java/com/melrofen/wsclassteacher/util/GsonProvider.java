/*
 * Shares one Gson instance, created at class load, with every caller.
 */
package com.melrofen.wsclassteacher.util;

import com.google.gson.Gson;

public final class GsonProvider {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return GsonProvider.gson;
    }
}
