/*
 * Builds a ProgressDialog whose message comes from a string resource; the caller still has to show
 * it and later dismiss it.
 */
package com.melrofen.wsclassteacher.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogFactory {
    public static ProgressDialog createProgressDialog(Context context, int messageResId) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(messageResId));

        return progressDialog;
    }
}
