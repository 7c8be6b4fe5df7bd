/*
 * Return value of a ping, carrying a single message string back.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PingRet {
    private String message;
}
