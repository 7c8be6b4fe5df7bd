/*
 * Empty base type whose subclasses describe recorded or replayed audio sources.
 */
package com.melrofen.wsclassteacher.data.models;

public class RawAudio {
}
