/*
 * Wraps a stream of Optional values so that any upstream error is handed to HttpResponseFunc,
 * which supplies the stream that continues in its place; use it with compose() to reuse the same
 * error handling across requests.
 */
package com.mellelor.library.http.transformer;

import com.mellelor.library.http.func.HttpResponseFunc;
import com.mellelor.library.http.model.Optional;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;

public class HandleErrTransformer<T> implements ObservableTransformer<Optional<T>, Optional<T>> {

    @Override
    public ObservableSource<Optional<T>> apply(@NonNull Observable<Optional<T>> optionalObservable) {
        // onErrorResumeNext replaces the failed source with the ObservableSource that
        // HttpResponseFunc returns for the Throwable.
        return optionalObservable.onErrorResumeNext(new HttpResponseFunc());
    }

}
