/*
 * Declares a static init method taking a Context whose body does nothing.
 */
package com.melrofen.wsclassteacher.data;

import android.content.Context;

public class DataInitializer {
    public static void init(Context context) {
    }
}
