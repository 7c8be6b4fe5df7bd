/*
 * Declares a single-method callback that receives one String message.
 */
package com.melrofen.wsclassteacher.callback;

public interface MessageCallback {
    void onMessage(String message);
}
