/*
 * Stands for status 404 so callers can catch that case by type.
 */
package com.melrofen.wsclassteacher.exception;

public class NotFoundException extends ApiException {
    NotFoundException(String message) {
        super(404, message);
    }
}
