/*
 * Return value handed back to the page, holding one boolean flag that Lombok exposes as isDebug.
 */
package com.melrofen.wsclassteacher.data.pojos.ji;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok names the accessors of the boolean isDebug isDebug() and setDebug(), as in GetAppInfoRet.
 */
@Getter
@Setter
public class IsDebugRet {
    private boolean isDebug;
}
