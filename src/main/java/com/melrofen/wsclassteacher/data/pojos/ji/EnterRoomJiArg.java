/*
 * Page argument for entering a live room: user id, username and room id.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnterRoomJiArg {
    private String userId;
    private String username;
    private String roomId;
}
