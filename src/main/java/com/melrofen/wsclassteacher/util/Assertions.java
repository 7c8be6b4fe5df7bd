/*
 * Validates input for UI code: on failure it shows a short toast with the given string resource
 * and then throws junit's AssertionFailedError, so the calling code stops at that point. shownOn
 * selects how the message appears, and only 0 is handled.
 */
package com.melrofen.wsclassteacher.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import junit.framework.AssertionFailedError;

public final class Assertions {
    /**
     * Any shownOn other than 0 throws IllegalArgumentException before AssertionFailedError is
     * reached, so a wrong value changes the exception callers receive.
     */
    private static void showToast(int shownOn, Context context, int stringResId) {
        switch (shownOn) {
            case 0:
                Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();

                break;
            default:
                throw new IllegalArgumentException("Unknown shownOn: " + shownOn);
        }
    }

    public static void assertEditTextNotEmpty(EditText editText, int shownOn, int stringResId) {
        assertStringNotEmpty(editText.getText().toString(), shownOn, editText.getContext(), stringResId);
    }

    /**
     * Null and "" count as empty; a string of only spaces passes.
     */
    private static void assertStringNotEmpty(String string, int shownOn, Context context, int stringResId) {
        if (string == null || string.isEmpty()) {
            showToast(shownOn, context, stringResId);

            throw new AssertionFailedError();
        }
    }

    public static void assertTrue(boolean condition, int shownOn, Context context, int stringResId) {
        if (!condition) {
            showToast(shownOn, context, stringResId);

            throw new AssertionFailedError();
        }
    }
}
