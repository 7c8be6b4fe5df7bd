/*
 * Carries the arguments for entering a live room: a user id, a room id, a mode string and a replay
 * flag. It can be created empty and filled through the setters, or built in one step with the
 * four-argument constructor.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import java.beans.ConstructorProperties;

public class EnterLiveRoomJiArg {
    /**
     * These are the two mode values the class defines. setMode and the constructor accept any
     * string and do not check it against them.
     */
    public static final String MODE_LIVE = "LIVE";
    public static final String MODE_RECORD = "RECORD";
    private String userId;
    private String roomId;
    private String mode;
    private boolean replayEnabled;

    public EnterLiveRoomJiArg() {
    }

    @ConstructorProperties({"userId", "roomId", "mode", "replayEnabled"})
    public EnterLiveRoomJiArg(String userId, String roomId, String mode, boolean replayEnabled) {
        this.userId = userId;
        this.roomId = roomId;
        this.mode = mode;
        this.replayEnabled = replayEnabled;
    }

    public String getMode() {
        return mode;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isReplayEnabled() {
        return replayEnabled;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setReplayEnabled(boolean replayEnabled) {
        this.replayEnabled = replayEnabled;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
