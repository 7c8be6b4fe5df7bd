package com.melrofen.wsclassteacher.data.repository;

import a.a.f_2;

/**
 * All three calls take plain strings, and nothing here checks them for null or empty values.
 */
public interface RemoteApi {
    f_2<String> signIn(String openid, String accessToken);
    f_2<Object> fetchUserInfo(String userId);
    f_2<Object> joinRoom(String userId, String password, String name);
}
