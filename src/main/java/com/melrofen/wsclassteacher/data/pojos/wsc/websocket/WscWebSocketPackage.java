/*
 * Models the first-format socket envelope: a numeric type, sender identity (user id, username,
 * room id), an optional recipient, a sending type and a message object. Outgoing packages are
 * built with the three-argument constructor from an IdentifyPart and a SocketMessage such as
 * SegmentData. Incoming text is decoded by fromJson. The type field is compared against the TYPE_
 * constants.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.websocket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class WscWebSocketPackage {

    public static final int TYPE_IDENTIFY = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_ONLINE_PEOPLE_COUNT = 41;
    public static final int TYPE_SEGMENT = 5;
    public static final int TYPE_TERMINATION_REQUEST = 31;
    public static final int TYPE_TERMINATION_SUCCESS = 34;
    public static final int TYPE_DISABLE_SENDMSG = 11;
    public static final int TYPE_BAN_AUDIENCE = 12;
    public static final int TYPE_IDENTIFY_RESPONSE = 21;
    public static final int TYPE_MIC_OWNER_CHANGED = 67;
    public static final int TYPE_BLOCK_ROOM_COMMENT = 100;
    public static final int TYPE_UNBLOCK_ROOM_COMMENT = 101;
    private String extraParams;
    /**
     * Declared as Object because it holds different shapes: a String for comments, an
     * OnlinePeopleCountData for head counts, or a SocketMessage when built for sending. Callers
     * must check type before casting.
     */
    private Object message;
    private String recipientId;
    private String roomId;
    /**
     * Defaults to 1; neither fromJson nor the three-argument constructor sets it.
     */
    private int sendingType = 1;
    private int type;
    private String userId;
    private String username;

    public WscWebSocketPackage() {
    }

    /**
     * Copies the three identity fields out of identifyPart, so a null identifyPart throws
     * NullPointerException. recipientId and extraParams stay null.
     */
    public WscWebSocketPackage(int type, IdentifyPart identifyPart, SocketMessage message) {
        this.type = type;
        this.userId = identifyPart.getUserId();
        this.username = identifyPart.getUsername();
        this.roomId = identifyPart.getRoomId();
        this.message = message;
    }

    /**
     * Parses into a tree instead of binding the whole class, because message changes shape with
     * type. A top-level value that is not an object makes getAsJsonObject throw
     * IllegalStateException.
     */
    public static WscWebSocketPackage fromJson(String json) {
        final Gson gson = new Gson();
        final WscWebSocketPackage socketPackage = new WscWebSocketPackage();
        final JsonElement jsonElement = new JsonParser().parse(json);
        final JsonObject jsonObject = jsonElement.getAsJsonObject();
        // The type key is required: when it is absent, get returns null and getAsInt throws
        // NullPointerException.
        int type = jsonObject.get("type").getAsInt();
        socketPackage.setType(type);

        // A missing key leaves the field null. A key present with a JSON null yields JsonNull, and
        // calling getAsString on it throws.
        if (jsonObject.get("userId") != null) {
            socketPackage.setUserId(jsonObject.get("userId").getAsString());
        }
        if (jsonObject.get("username") != null) {
            socketPackage.setUsername(jsonObject.get("username").getAsString());
        }
        if (jsonObject.get("roomId") != null) {
            socketPackage.setRoomId(jsonObject.get("roomId").getAsString());
        }

        // Only comment and online-count messages carry a parsed payload
        switch (type) {
            case TYPE_COMMENT:
                // A comment message must be a JSON string or other primitive; a JSON object here
                // makes getAsString throw.
                socketPackage.setMessage(jsonObject.get("message").getAsString());
                break;
            case TYPE_ONLINE_PEOPLE_COUNT:
                // The message object is turned back into text and then re-parsed into
                // OnlinePeopleCountData with a plain Gson instance.
                OnlinePeopleCountData onlinePeopleCountData = gson.fromJson(jsonObject.getAsJsonObject("message").toString(),
                        OnlinePeopleCountData.class);
                socketPackage.setMessage(onlinePeopleCountData);
                break;
        }

        return socketPackage;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public Object getMessage() {
        return message;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getSendingType() {
        return sendingType;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSendingType(int sendingType) {
        this.sendingType = sendingType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public static class SocketMessage {
    }
}
