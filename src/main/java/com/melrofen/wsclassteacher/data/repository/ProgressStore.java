/*
 * Empty marker type with no methods, implemented here by LegacyProgressStore.
 */
package com.melrofen.wsclassteacher.data.repository;

public interface ProgressStore {

}
