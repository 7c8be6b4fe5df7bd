/*
 * Declares an empty class with no fields or methods.
 */
package com.melrofen.wsclassteacher.data.models;

public class LiveAction {
}
