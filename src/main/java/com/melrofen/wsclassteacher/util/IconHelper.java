/*
 * Builds icon drawables. One method rasterises a drawable resource and rescales it to 24 dp in
 * device pixels. The others draw a font glyph through the Iconics library at a fixed dp size in a
 * colour given as a value or as a resource.
 */
package com.melrofen.wsclassteacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ws_class_app_icons_typeface_library.MelroFenAppIcons;
import com.melrofen.wsclassteacher.R;

public class IconHelper {
    public static Drawable loadScaledDrawable(Context context, int resId) {
        // The resource is turned into a bitmap so it can be resized; width and height are both px,
        // so non-square art is stretched square, and scaling is unfiltered, e.g. xhdpi (320 dpi)
        // gives 24 * 320 / 160 = 48 px.
        Bitmap bitmap = ImageUtils.drawableToBitmap(ContextCompat.getDrawable(context, resId));
        // API works in terms of density independent pixels
        float dp = 24;
        // converting dp to pixel, e.g. 36 on hdpi (240 dpi) and 18 on ldpi (120 dpi)
        int px = (int) (dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        // Resize the bitmap
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, px, px, false);
        return new BitmapDrawable(context.getResources(), resized);
    }

    public static IconicsDrawable createToolbarIcon(Context context, MelroFenAppIcons.Glyph glyph) {
        // Toolbar icons are fixed at 12 dp, half of createIcon's 24 dp, and always use the
        // colorLiveToolInactive colour.
        return new IconicsDrawable(context)
            .icon(glyph)
            .color(ContextCompat.getColor(context, R.color.colorLiveToolInactive))
            .sizeDp(12);
    }

    public static IconicsDrawable createIcon(Context context, MelroFenAppIcons.Glyph glyph, int color) {
        return new IconicsDrawable(context)
            .icon(glyph)
            .color(color)
            .sizeDp(24);
    }

    public static IconicsDrawable createIconFromColorRes(Context context, MelroFenAppIcons.Glyph glyph, int colorRes) {
        // Resolves the colour resource id to a colour value first, because createIcon expects a
        // colour rather than a resource id.
        return createIcon(context, glyph, ContextCompat.getColor(context, colorRes));
    }
}
