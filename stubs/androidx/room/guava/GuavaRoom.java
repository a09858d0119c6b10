/*
 * Stand-in for GuavaRoom of androidx.room:room-guava, which no registry here serves. Room's
 * generated DAO code calls it to run a query or a write as a ListenableFuture: this runs the work
 * on the database's own executors and hands on to Guava's futures.
 */
package androidx.room.guava;

import android.os.CancellationSignal;

import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;

public final class GuavaRoom {
    private GuavaRoom() {
    }

    public static <T> ListenableFuture<T> createListenableFuture(RoomDatabase roomDatabase, boolean inTransaction, Callable<T> callable) {
        ListenableFutureTask<T> task = ListenableFutureTask.create(callable);
        if (inTransaction) {
            roomDatabase.getTransactionExecutor().execute(task);
        } else {
            roomDatabase.getQueryExecutor().execute(task);
        }
        return task;
    }

    public static <T> ListenableFuture<T> createListenableFuture(RoomDatabase roomDatabase, boolean inTransaction, Callable<T> callable,
                                                             RoomSQLiteQuery query, boolean releaseQuery, @Nullable CancellationSignal cancellationSignal) {
        ListenableFuture<T> future = createListenableFuture(roomDatabase, inTransaction, callable);
        future.addListener(() -> {
            if (future.isCancelled() && cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            if (releaseQuery) {
                query.release();
            }
        }, MoreExecutors.directExecutor());
        return future;
    }
}
