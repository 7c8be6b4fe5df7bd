/*
 * Callback argument for a finished recording, adding the uploaded url beside the inherited error
 * field.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

/**
 * The url is that of the uploaded recording.
 */
@Getter
@Setter
public class FinishRecordingCallbackArg extends ErrorCallbackArg {
    private String url;
}
