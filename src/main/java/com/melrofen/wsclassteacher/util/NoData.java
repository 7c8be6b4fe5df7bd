/*
 * A shared marker object that RxTransformers emits when a response carries no data.
 */
package com.melrofen.wsclassteacher.util;

public final class NoData {
    public static final Object EMPTY = new Object();
}
