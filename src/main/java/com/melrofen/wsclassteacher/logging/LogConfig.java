package com.melrofen.wsclassteacher.logging;

/**
 * One public static final value, BODY, read by every caller.
 */
public class LogConfig {
    public static final b.b.a_2.a_3 logLevel = b.b.a_2.a_3.BODY;
}
