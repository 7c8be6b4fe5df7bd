/*
 * WebSocket message carrying a boolean flag and the user id it applies to.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.websocket;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BanAudienceData extends WscWebSocketPackage.SocketMessage {
    private boolean flag;
    private String userId;
}
