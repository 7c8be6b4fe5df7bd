package com.melrofen.wsclassteacher.util;

import com.melrofen.wsclassteacher.exception.ApiException;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.Res;

public class RxTransformers {
    public static <T> a.a.j<T, T> observeOnMain() {
        return o -> o.a(a.a.a.b.a_2.a());
    }

    public static <T> a.a.j<T, T> ioToMain() {
        return o -> o
            .b(a.a.h.a_2.b())
            .a(a.a.a.b.a_2.a());
    }

    @SuppressWarnings("unchecked")
    public static <T> a.a.j<Res<T>, T> unwrapResponse() {
        // Unsuccessful responses become an ApiException. A null payload becomes NoData.EMPTY, cast
        // unchecked to T, so subscribers must check for it before using T.
        return o -> o.b(r -> {
            if (!r.isSuccessful()) {
                throw ApiException.fromResponse(r);
            } else if (r.getData() == null) {
                return (T) NoData.EMPTY;
            } else {
                return r.getData();
            }
        });
    }
}
