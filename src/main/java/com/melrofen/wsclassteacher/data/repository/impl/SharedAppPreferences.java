/*
 * Stores the app flags of AppPreferences in the default SharedPreferences file, with one key per
 * value. The first instance fixes which context is used, and every write goes through apply, so
 * memory sees it at once and disk is written later.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrofen.wsclassteacher.data.repository.AppPreferences;

public class SharedAppPreferences implements AppPreferences {

    private static SharedAppPreferences instance;

    private final SharedPreferences prefs;

    private SharedAppPreferences(Context context) {
        // The application context is kept, so the instance does not hold on to the activity that
        // created it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore ctx.
     */
    public static SharedAppPreferences getInstance(Context ctx) {
        if (instance == null) {
            instance = new SharedAppPreferences(ctx);
        }
        return instance;
    }

    @Override
    public void setSignedInRoomId(String roomId) {
        prefs.edit().putString("SIGNED_IN_LIVE_ROOM_ID", roomId).apply();
    }

    @Override
    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until markFirstLaunchDone
        // runs.
        return prefs.getBoolean("IS_FIRST_LAUNCH", true);
    }

    @Override
    public void markFirstLaunchDone() {
        prefs.edit().putBoolean("IS_FIRST_LAUNCH", false).apply();
    }

    @Override
    public boolean isSignedIn() {
        return prefs.getBoolean("IS_SIGNED_IN", false);
    }

    @Override
    public void markSignedIn() {
        prefs.edit().putBoolean("IS_SIGNED_IN", true).apply();
    }

    @Override
    public String getSignedInRoomId() {
        // Returns an empty string when no room id has been saved.
        return prefs.getString("SIGNED_IN_LIVE_ROOM_ID", "");
    }

    /**
     * Only the signed-in flag is reset; SIGNED_IN_LIVE_ROOM_ID keeps its last value.
     */
    public void clearSignedIn() {
        prefs.edit().putBoolean("IS_SIGNED_IN", false).apply();
    }
}
