/*
 * Room access to TrackPoint rows, each call returning a ListenableFuture. Points are written
 * singly or in a batch and removed per list or per track. The trackId 0 queries count the
 * recording's points, read them back in time order and move them to a track in one UPDATE.
 */
package red.lilu.app.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * Points with trackId 0 are the temporary points of the recording in progress.
 */
@Dao
public interface TrackPointDao {
    /**
     * REPLACE inserts a point; a point with an id of 0 gets a generated id, returned by the
     * future.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    ListenableFuture<Long> replace(TrackPoint trackPoint);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    ListenableFuture<List<Long>> batchReplace(List<TrackPoint> trackPoints);

    /**
     * Rows are matched by primary key, and the future gives how many were removed.
     */
    @Delete
    ListenableFuture<Integer> delete(List<TrackPoint> trackPoints);

    @Query("SELECT COUNT(*) FROM TrackPoint WHERE trackId = 0")
    ListenableFuture<Long> getTempCount();

    /**
     * Removes every point of one track. Deleting a Track row does not touch these rows.
     */
    @Query("DELETE FROM TrackPoint WHERE trackId = :trackId")
    ListenableFuture<Integer> deleteByTrackID(long trackId);

    /**
     * Moves the temporary points to the track with this id.
     */
    @Query("UPDATE TrackPoint SET trackId = :trackId WHERE trackId = 0")
    ListenableFuture<Integer> setTempTrackID(long trackId);

    /**
     * Sorted by ts, so the points come back in recording order whatever order they were inserted
     * in.
     */
    @Query("SELECT * FROM TrackPoint WHERE trackId = 0 ORDER BY ts")
    ListenableFuture<List<TrackPoint>> findTemp();
}
