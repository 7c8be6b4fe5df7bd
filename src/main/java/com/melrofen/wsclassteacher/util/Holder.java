/*
 * Wraps one mutable value; getter and setter synchronize on the holder, so a value set on one
 * thread is seen by others.
 */
package com.melrofen.wsclassteacher.util;

public class Holder<T> {
    private T value;

    public Holder(T value) {
        this.value = value;
    }

    public synchronized T getValue() {
        return value;
    }

    public synchronized void setValue(T value) {
        this.value = value;
    }
}
