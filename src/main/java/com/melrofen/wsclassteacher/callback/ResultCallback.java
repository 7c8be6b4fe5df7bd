/*
 * Declares a callback that receives String results and a separate, argument-free finish notice.
 */
package com.melrofen.wsclassteacher.callback;

public interface ResultCallback {
    void onResult(String result);

    void onFinish();
}
