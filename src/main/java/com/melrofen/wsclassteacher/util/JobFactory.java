package com.melrofen.wsclassteacher.util;

public final class JobFactory {
    /**
     * Network jobs pass 0 and add a b() call. Local jobs pass 1.
     */
    public static com.birbit.android.jobqueue.l createNetworkJob(String groupId) {
        return new com.birbit.android.jobqueue.l(0)
            .b()
            .a()
            .a(groupId);
    }

    public static com.birbit.android.jobqueue.l createLocalJob(String groupId) {
        return new com.birbit.android.jobqueue.l(1)
            .a()
            .a(groupId);
    }
}
