/*
 * Lets a glyph that knows its provider serve as an Iconics icon, deriving its name from toString
 * and its typeface from the provider.
 */
package com.mikepenz.iconics.typeface;

/**
 * One glyph of a font provided by an {@link IconTypefaceProvider}; Iconics reads it as an {@link IIcon}.
 */
public interface Icon extends IIcon {
    IconTypefaceProvider getProvider();

    @Override
    default String getName() {
        return toString();
    }

    @Override
    default String getFormattedName() {
        // A glyph whose toString gives "x" formats as "{x}".
        return "{" + getName() + "}";
    }

    @Override
    default ITypeface getTypeface() {
        return getProvider();
    }
}
