/*
 * Remote account operations as RxJava streams: sign-in emitting a string id, and the two steps of
 * a password reset; WscApiClient implements it.
 */
package com.melrofen.wsclassteacher.data.repository;

import io.reactivex.Observable;

public interface RemoteApi {
    Observable<String> signIn(String phone, String password);
    Observable<Object> requestPasswordReset(String phone);
    Observable<Object> resetPassword(String phone, String code, String password);
}
