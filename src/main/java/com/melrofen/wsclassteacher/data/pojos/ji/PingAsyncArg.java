package com.melrofen.wsclassteacher.data.pojos.ji;

/**
 * Carries only the callback name.
 */
public class PingAsyncArg extends CallbackJiArg {
}
