/*
 * Reusable RxJava transformers. One moves delivery to the main thread, one runs the upstream work
 * on io and delivers on main, and one unwraps a Res into its data or an error.
 */
package com.melrofen.wsclassteacher.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.melrofen.wsclassteacher.exception.ApiException;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.Res;

public class RxTransformers {
    public static <T> ObservableTransformer<T, T> observeOnMain() {
        return o -> o.observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return o -> o
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<Res<T>, T> unwrapResponse() {
        // A failed Res becomes an ApiException error. Null data emits NoData.EMPTY cast to T,
        // because RxJava 2 rejects null from map, so subscribers may receive a plain Object.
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
