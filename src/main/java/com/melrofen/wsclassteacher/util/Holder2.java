/*
 * A mutable box that holds one public value of any type.
 */
package com.melrofen.wsclassteacher.util;

public class Holder2<T> {
    public T value;
}
