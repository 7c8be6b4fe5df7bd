/*
 * Package-private subclass fixed at 401; other packages can catch it only as ApiException.
 */
package com.melrofen.wsclassteacher.exception;

class UnauthorizedException extends ApiException {
    public UnauthorizedException(String message) {
        super(401, message);
    }
}
