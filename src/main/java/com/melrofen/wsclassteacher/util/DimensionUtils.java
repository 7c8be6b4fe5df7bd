/*
 * Static helpers for converting display sizes and for checking whether WeChat is present.
 */
package com.melrofen.wsclassteacher.util;

import android.content.Context;
import android.util.TypedValue;

import com.melrofen.wsclassteacher.data.repository.impl.WeChatApi;

public final class DimensionUtils {
    /**
     * Converts density independent pixels to whole pixels of the context's display.
     */
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the display density and Math.round rounds half up: 10 dp
        // at density 1.5 gives 15 px, 0.5 dp at density 1 gives 1 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Asks the WeChat API registered by App, so it needs App to have run.
     */
    public static boolean isWeChatInstalled(Context context) {
        return WeChatApi.getApi().isWXAppInstalled();
    }
}
