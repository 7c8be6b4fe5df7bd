/*
 * Empty marker type with no methods, implemented here by WebCookieStore.
 */
package com.melrofen.wsclassteacher.data.repository;

public interface CookieStore {
}
