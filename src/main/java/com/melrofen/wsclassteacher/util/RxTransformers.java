package com.melrofen.wsclassteacher.util;

import com.melrofen.wsclassteacher.exception.ApiException;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.Res;

public class RxTransformers {
    public static <T> io.reactivex.ObservableTransformer<T, T> observeOnMain() {
        return o -> o.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static <T> io.reactivex.ObservableTransformer<T, T> ioToMain() {
        return o -> o
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    public static <T> io.reactivex.ObservableTransformer<Res<T>, T> unwrapResponse() {
        // Unsuccessful responses become an ApiException. A null payload becomes NoData.EMPTY, cast
        // unchecked to T, so subscribers must check for it before using T.
        return o -> o.map(r -> {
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
