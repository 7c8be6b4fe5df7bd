/*
 * Names the speaker and room on the WebSocket; with only the three-argument constructor declared,
 * no identity can be built without supplying all three values at once.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.websocket;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Who speaks on the WebSocket and in which room. Kept inside persisted jobs, hence Serializable.
 */
@Getter
@Setter
public class IdentifyPart implements Serializable {
    /**
     * Held fixed so jobs persisted earlier still deserialize; it must change when the field layout
     * changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
    private String userId;
    private String username;
    private String roomId;

    public IdentifyPart(String userId, String username, String roomId) {
        this.userId = userId;
        this.username = username;
        this.roomId = roomId;
    }
}
