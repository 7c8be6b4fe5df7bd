/*
 * Wraps the platform CookieManager to read and write web cookies by URL, with one instance per
 * process. getCookieAsync does the read on the main thread; a call from a background thread hands
 * the read to the main looper and waits on a latch for the value.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import io.reactivex.Observable;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.melrofen.wsclassteacher.data.repository.CookieStore;
import com.melrofen.wsclassteacher.util.Holder2;

import java.util.concurrent.CountDownLatch;

public class WebCookieStore implements CookieStore {

    private static WebCookieStore instance;

    public static WebCookieStore getInstance() {
        if (instance == null) {
            instance = new WebCookieStore();
        }
        return instance;
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }

    // Reads the cookie on the main thread, blocking the calling thread until it is available.
    public Observable<String> getCookieAsync(String url) {
        String cookie2;
        // A main-thread caller reads directly; posting to the main looper and then waiting would
        // block that thread so the posted read could never run.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            cookie2 = getCookie(url);
        } else {
            // The latch makes the reader wait until the main thread has stored the value, and its
            // countDown/await pair makes holder.value visible to the waiting thread.
            CountDownLatch latch = new CountDownLatch(1);
            Holder2<String> holder = new Holder2<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                holder.value = getCookie(url);
                latch.countDown();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupted wait gives an error Observable instead of a cookie.
                return Observable.error(e);
            }
            cookie2 = holder.value;
        }
        // No cookie stored yet gives an empty one.
        return Observable.just(cookie2 == null ? "" : cookie2);
    }
}
