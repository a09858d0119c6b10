/*
 * Room access to Place whose every call returns a ListenableFuture, so callers choose whether to
 * block on get(); replace inserts or overwrites by id.
 */
package red.lilu.app.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

@Dao
public interface PlaceDao {
    @Query("SELECT * FROM Place WHERE id = :id")
    ListenableFuture<Place> get(long id);

    @Query("SELECT * FROM Place")
    ListenableFuture<List<Place>> all();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    ListenableFuture<Long> replace(Place place);

    @Delete
    ListenableFuture<Integer> delete(Place place);
}
