/*
 * API data describing a live room; only its text id is kept.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.api;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LiveRoomInfo {
    private String id;
}
