/*
 * Generic envelope for API replies, where success is decided from the status text alone, plus the
 * slide record a course's slide list uses.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.api;

import lombok.Getter;
import lombok.Setter;

/**
 * The envelope of every API reply: the status code as text ("200" on success), a message and the
 * data.
 */
@Getter
@Setter
public class Res<T> {
    private String statusCode;
    private String message;
    private T data;

    /**
     * Compares text, so a null statusCode gives false instead of throwing, and any other spelling
     * such as "200.0" also counts as failure.
     */
    public boolean isSuccessful() {
        return "200".equals(statusCode);
    }

    /**
     * One slide of a course, in the order given by order.
     */
    @Getter
    @Setter
    public static class GetPptsData {
        private int id;
        private String url;
        private int order;
    }
}
