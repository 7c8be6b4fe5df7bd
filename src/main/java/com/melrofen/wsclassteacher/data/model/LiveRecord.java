/*
 * A mutable record of one live session that holds its id, lesson name, upload progress counter and
 * uploading flag, each read and written through plain accessors.
 */
package com.melrofen.wsclassteacher.data.model;

public class LiveRecord {
    private String liveId;
    private String lessonName;
    private ProgressCounter progress;
    /**
     * A boxed Boolean that stays null until setUploading is called, so callers that unbox it must
     * handle null.
     */
    private Boolean uploading;

    public String getLiveId() {
        return liveId;
    }

    public void setProgress(ProgressCounter progress) {
        this.progress = progress;
    }

    public void setUploading(Boolean uploading) {
        this.uploading = uploading;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public ProgressCounter getProgress() {
        return progress;
    }

    public Boolean getUploading() {
        return uploading;
    }
}
