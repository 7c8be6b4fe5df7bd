/*
 * Empty marker type with no methods, implemented here by OssUploader.
 */
package com.melrofen.wsclassteacher.data.repository;

public interface FileUploader {
}
