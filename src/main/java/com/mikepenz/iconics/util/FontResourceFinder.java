package com.mikepenz.iconics.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FontResourceFinder {

    /**
     * Finds the R.string class, walking up the package name until one is found.
     *
     * @return the R.string class, or null if none exists
     */
    private static Class findStringResourceClass(String packageName) {
        while (true)
            try {
                return Class.forName(new StringBuilder().append(packageName).append(".R$string").toString());
            } catch (ClassNotFoundException e) {
                // Drops the last package segment and retries, so "com.example.app" tries
                // "com.example" next. Once no dot is left, the search stops with null instead of
                // trying an empty package.
                packageName = (packageName.contains(".")) ? packageName.substring(0, packageName.lastIndexOf('.')) : "";
                if (TextUtils.isEmpty(packageName)) return null;
            }
    }

    /**
     * @return the string resource with the given name, or an empty string if there is none
     */
    private static String getStringByName(Context ctx, String name) {
        final String package_name = ctx.getPackageName();
        int resId = ctx.getResources().getIdentifier(name, "string", package_name);
        // getIdentifier returns 0 for an unknown name, so a missing resource adds an empty string
        // to the result rather than failing.
        return (resId == 0) ? "" : ctx.getString(resId);
    }

    /**
     * @param ctx
     * @return the font names as defined in the define_font section of the R class (if no entry exists..it will return an empty array)
     */
    public static String[] getFontNames(Context ctx) {
        Class stringClass = findStringResourceClass(ctx.getPackageName());
        return stringClass != null ? collectFontNames(ctx, stringClass.getFields()) : new String[0];
    }

    private static String[] collectFontNames(Context ctx, Field[] fields) {
        ArrayList<String> fontNames = new ArrayList<String>();
        // Any field whose name contains the marker anywhere matches. The result follows the order
        // of getFields(), which Java does not guarantee.
        for (Field field : fields)
            if (field.getName().contains("define_font_"))
                fontNames.add(getStringByName(ctx, field.getName()));
        return fontNames.toArray(new String[fontNames.size()]);
    }
}
