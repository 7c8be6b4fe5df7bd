/*
 * Page argument asking for a room's local live status, answered through the inherited callback
 * name.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GetLiveLocalStatusJiArg extends CallbackJiArg {
    private String roomId;
}
