package com.melrofen.wsclassteacher.data.repository;

import io.reactivex.Observable;

/**
 * All three calls take plain strings, and nothing here checks them for null or empty values.
 */
public interface RemoteApi {
    Observable<String> signIn(String openid, String accessToken);
    Observable<Object> fetchUserInfo(String userId);
    Observable<Object> joinRoom(String userId, String password, String name);
}
