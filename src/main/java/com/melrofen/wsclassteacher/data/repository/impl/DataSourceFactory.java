/*
 * Single lazily created factory that returns a fresh LiveActionsBufferService, typed as
 * LiveActionBuffer, on every createLiveActionBuffer call; it keeps no other state.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import com.melrofen.wsclassteacher.data.service.LiveActionBuffer;
import com.melrofen.wsclassteacher.data.media.LiveActionsBufferService;

public class DataSourceFactory {

    private static DataSourceFactory instance;

    private DataSourceFactory() {

    }

    public static DataSourceFactory getInstance() {
        if (instance == null) {
            instance = new DataSourceFactory();
        }
        return instance;
    }

    /**
     * Nothing is cached, so two calls give two independent buffers.
     */
    public LiveActionBuffer createLiveActionBuffer() {
        return new LiveActionsBufferService();
    }
}
