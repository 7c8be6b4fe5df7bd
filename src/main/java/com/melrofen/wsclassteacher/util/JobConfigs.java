package com.melrofen.wsclassteacher.util;

public final class JobConfigs {
    /**
     * Builds a new config from fixed values on every call.
     */
    public static com.birbit.android.jobqueue.m createDefault() {
        com.birbit.android.jobqueue.m config = new com.birbit.android.jobqueue.m(true);
        config.a(true);
        config.a(5000L);
        return config;
    }
}
