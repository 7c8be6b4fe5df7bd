package com.melrofen.wsclassteacher.util;

import com.google.gson.e;

/**
 * One shared instance, created at class load and returned to every caller.
 */
public class GsonHolder {
    private static final e gson = new e();

    public static e getGson() {
        return gson;
    }
}
