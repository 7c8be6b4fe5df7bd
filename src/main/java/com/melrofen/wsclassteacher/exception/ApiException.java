/*
 * Turns a failed API response into an unchecked exception that carries a numeric status code.
 * fromResponse parses the response's status code text and hands it to create, which returns a
 * subclass for 410, 401 and 404 so callers can catch those cases by type; any other code gives a
 * plain ApiException.
 */
package com.melrofen.wsclassteacher.exception;

import com.melrofen.wsclassteacher.data.pojos.wsc.api.Res;

public class ApiException extends RuntimeException {
    public final int statusCode;

    /**
     * Package-private, so outside this package instances come only from fromResponse.
     */
    ApiException(int statusCode, String message) {
        super(message);

        this.statusCode = statusCode;
    }

    private static ApiException create(int statusCode, String message) {
        switch (statusCode) {
            case 410:
                return new GoneException(message);
            case 401:
                return new UnauthorizedException(message);
            case 404:
                return new NotFoundException(message);
            default:
                return new ApiException(statusCode, message);
        }
    }

    public static ApiException fromResponse(Res<?> res) {
        ApiException e;
        try {
            e = create(Integer.parseInt(res.getStatusCode()), res.getMessage());
        } catch (NumberFormatException e2) {
            e = new ApiException(500, "Fail to parse status code from " + res.getStatusCode());
        }
        return e;
    }
}
