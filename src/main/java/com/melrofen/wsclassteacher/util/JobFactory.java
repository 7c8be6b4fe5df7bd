package com.melrofen.wsclassteacher.util;

public final class JobFactory {
    /**
     * Network jobs pass 0 and add a persist() call. Local jobs pass 1.
     */
    public static com.birbit.android.jobqueue.Params createNetworkJob(String groupId) {
        return new com.birbit.android.jobqueue.Params(0)
            .persist()
            .requireNetwork()
            .groupBy(groupId);
    }

    public static com.birbit.android.jobqueue.Params createLocalJob(String groupId) {
        return new com.birbit.android.jobqueue.Params(1)
            .requireNetwork()
            .groupBy(groupId);
    }
}
