/*
 * Single settings store backed by the same default SharedPreferences file as SharedAppPreferences;
 * it holds the handle and has no accessors yet.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrofen.wsclassteacher.data.repository.SettingsStore;

public class SharedSettingsStore implements SettingsStore {

    private static SharedSettingsStore instance;

    private final SharedPreferences prefs;

    private SharedSettingsStore(Context context) {
        // The application context is used, and only the context from the first getInstance call
        // takes effect.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedSettingsStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new SharedSettingsStore(ctx);
        }
        return instance;
    }
}
