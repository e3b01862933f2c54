package com.dravaren.basesdk.network.base;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the repositories. Retrofit's observables are synchronous, so each request is moved to an
 * io thread here; results arrive on that thread.
 */
public class ObjectLoader {
    protected <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io());
    }
}
