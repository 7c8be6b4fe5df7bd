package com.melrofen.wsclassteacher.util;

import com.google.gson.e;

public final class GsonProvider {
    private static final e gson = new e();

    public static e getGson() {
        return GsonProvider.gson;
    }
}
