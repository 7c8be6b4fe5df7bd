/*
 * An enum with a single constant, INSTANCE, and no other members.
 */
package com.melrofen.wsclassteacher.util;

public enum SingletonEnum {
    INSTANCE;
}
