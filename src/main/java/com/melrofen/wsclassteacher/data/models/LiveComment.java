/*
 * Value object for one comment in a live room: its author, the author's union id, the text and a
 * type code. TYPE_NORMAL and TYPE_REWARD are the type codes defined here.
 */
package com.melrofen.wsclassteacher.data.models;

import java.beans.ConstructorProperties;

public class LiveComment {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_REWARD = 1;

    private String author;
    /**
     * A plain int, so a comment built with the no-arg constructor has type 0, which is
     * TYPE_NORMAL.
     */
    private int type;
    private String content;
    private String authorUnionId;

    public LiveComment() {
    }

    /**
     * Lists the parameter names in argument order so bean tools can map properties to this
     * constructor. That order differs from the field declaration order.
     */
    @ConstructorProperties({"author", "authorUnionId", "content", "type"})
    public LiveComment(String author, String authorUnionId, String content, int type) {
        this.author = author;
        this.authorUnionId = authorUnionId;
        this.content = content;
        this.type = type;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorUnionId() {
        return authorUnionId;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorUnionId(String authorUnionId) {
        this.authorUnionId = authorUnionId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }
}
