/*
 * Room queries for Track rows, each completing a ListenableFuture. get and all run in a
 * transaction so a track and its TrackPoint relation are read together. get completes with null
 * when no row has the id.
 */
package red.lilu.app.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * Deleting a track leaves its points; callers delete them through TrackPointDao.
 */
@Dao
public interface TrackDao {
    @Transaction
    @Query("SELECT * FROM Track WHERE id = :id")
    ListenableFuture<TrackPoints> get(long id);

    @Transaction
    @Query("SELECT * FROM Track")
    ListenableFuture<List<TrackPoints>> all();

    /**
     * REPLACE overwrites a row with the same id; the future yields the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    ListenableFuture<Long> replace(Track track);

    @Delete
    ListenableFuture<Integer> delete(Track track);
}
