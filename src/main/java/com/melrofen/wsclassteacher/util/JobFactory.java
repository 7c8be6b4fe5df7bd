package com.melrofen.wsclassteacher.util;

import com.birbit.android.jobqueue.Params;

public final class JobFactory {
    /**
     * Network jobs pass 0 and add a persist() call. Local jobs pass 1.
     */
    public static Params createNetworkJob(String groupId) {
        return new Params(0)
            .persist()
            .requireNetwork()
            .groupBy(groupId);
    }

    public static Params createLocalJob(String groupId) {
        return new Params(1)
            .requireNetwork()
            .groupBy(groupId);
    }
}
