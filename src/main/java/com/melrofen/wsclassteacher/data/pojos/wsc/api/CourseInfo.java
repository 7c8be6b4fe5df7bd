/*
 * Describes one course as received from the API: title, begin and end time, an mp3 reference and a
 * union id. All of them are kept as strings, with no parsing or validation.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.api;

public class CourseInfo {
    /**
     * Begin and end times stay in whatever text form the source sends. Any check of their format
     * or order is up to the caller.
     */
    private String beginTime;
    private String endTime;
    private String mp3;
    private String title;
    private String unionid;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMp3() {
        return mp3;
    }

    public String getTitle() {
        return title;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
