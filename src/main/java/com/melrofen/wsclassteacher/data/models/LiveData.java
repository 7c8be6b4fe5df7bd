/*
 * Abstract source that supplies the job LiveDataService queues for it.
 */
package com.melrofen.wsclassteacher.data.models;

import com.melrofen.wsclassteacher.data.models.jobs.LiveDataJob;

public abstract class LiveData {
    public abstract LiveDataJob getLiveDataJob();
}
