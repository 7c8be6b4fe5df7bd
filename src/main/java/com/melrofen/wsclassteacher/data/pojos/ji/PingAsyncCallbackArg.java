/*
 * Callback argument of an asynchronous ping, carrying a single message string.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PingAsyncCallbackArg {
    private String message;
}
