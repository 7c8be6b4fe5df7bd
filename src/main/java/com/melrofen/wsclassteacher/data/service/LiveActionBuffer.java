/*
 * Contract for collecting LiveActions through addAction and turning everything collected into a
 * list of SegmentData pages sized by pageLength.
 */
package com.melrofen.wsclassteacher.data.service;

import com.melrofen.wsclassteacher.data.models.LiveAction;
import com.melrofen.wsclassteacher.data.models.SwitchKeynoteAction;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.SegmentData;

import java.util.ArrayList;

public interface LiveActionBuffer {
    ArrayList<SegmentData> flushIntoSegmentData(int pageLength);

    void addAction(LiveAction liveAction);

    void setKeynote(SwitchKeynoteAction keynote);
}
