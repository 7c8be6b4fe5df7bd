package com.melrofen.wsclassteacher.util;

public final class JobConfigs {
    /**
     * Builds a new config from fixed values on every call.
     */
    public static com.birbit.android.jobqueue.RetryConstraint createDefault() {
        com.birbit.android.jobqueue.RetryConstraint config = new com.birbit.android.jobqueue.RetryConstraint(true);
        config.setApplyNewDelayToGroup(true);
        config.setNewDelayInMs(5000L);
        return config;
    }
}
