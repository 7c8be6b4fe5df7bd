/*
 * Stands for status 410 so callers can catch that case by type.
 */
package com.melrofen.wsclassteacher.exception;

public class GoneException extends ApiException {
    GoneException(String message) {
        super(410, message);
    }
}
