/*
 * Callback argument for picking an mp3, adding the resulting path beside the inherited error
 * field.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

/**
 * The path is the local copy of the picked file or, when uploaded, its url.
 */
@Getter
@Setter
public class PickMp3CallbackArg extends ErrorCallbackArg {
    private String path;
}
