/*
 * Stand-in for RxDataStore of androidx.datastore:datastore-rxjava3, which no registry here
 * serves: the two static calls the app makes, handing on to DataStore itself and to
 * kotlinx-coroutines-rx3.
 */
package androidx.datastore.rxjava3;

import androidx.datastore.core.DataStore;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.rx3.RxAwaitKt;
import kotlinx.coroutines.rx3.RxConvertKt;
import kotlinx.coroutines.rx3.RxSingleKt;

public final class RxDataStore {
    private RxDataStore() {
    }

    /**
     * Emits the stored data, then every change.
     */
    public static <T> Flowable<T> data(DataStore<T> dataStore) {
        return RxConvertKt.asFlowable(dataStore.getData(), EmptyCoroutineContext.INSTANCE);
    }

    /**
     * Stores what transform makes of the current data; the Single gives the stored data.
     */
    public static <T> Single<T> updateDataAsync(DataStore<T> dataStore, Function<T, Single<T>> transform) {
        return RxSingleKt.rxSingle(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                dataStore.updateData((data, c) -> {
                    Single<T> result;
                    try {
                        result = transform.apply(data);
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                    return RxAwaitKt.await(result, c);
                }, continuation));
    }
}
