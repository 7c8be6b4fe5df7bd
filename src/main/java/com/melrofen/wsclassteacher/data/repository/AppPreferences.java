/*
 * Contract for small persisted app flags: whether this is the first launch, whether a user is
 * signed in, and the room id of the signed-in session.
 */
package com.melrofen.wsclassteacher.data.repository;

public interface AppPreferences {
    boolean isFirstLaunch();
    void markFirstLaunchDone();

    boolean isSignedIn();
    void markSignedIn();

    String getSignedInRoomId();
    void setSignedInRoomId(String roomId);
}
