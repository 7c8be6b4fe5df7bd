/*
 * Empty marker type with no methods, implemented here by SharedSettingsStore.
 */
package com.melrofen.wsclassteacher.data.repository;

public interface SettingsStore {

}
