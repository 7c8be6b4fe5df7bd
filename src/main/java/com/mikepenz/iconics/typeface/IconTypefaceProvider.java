package com.mikepenz.iconics.typeface;

import android.content.Context;
import android.graphics.Typeface;

/**
 * defines a Font implementation
 */
public interface IconTypefaceProvider extends ITypeface {
    /**
     * @return the mapping prefix for this font
     */
    public String getMappingPrefix();

    /**
     * @return the typeface, or null if it could not be created
     */
    public Typeface getTypeface(Context ctx);
}
