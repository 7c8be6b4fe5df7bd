/*
 * Builds a retry policy that retries with a 5000 ms delay, and that delay applies to the job's
 * whole group.
 */
package com.melrofen.wsclassteacher.util;

import com.birbit.android.jobqueue.RetryConstraint;

public final class JobConfigs {
    public static RetryConstraint createDefault() {
        RetryConstraint config = new RetryConstraint(true);
        config.setApplyNewDelayToGroup(true);
        config.setNewDelayInMs(5000L);
        return config;
    }
}
