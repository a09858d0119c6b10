/*
 * Room database over the Place, Track and TrackPoint tables, schema version 1, with one DAO per
 * table.
 */
package red.lilu.app.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Place.class, Track.class, TrackPoint.class}, version = 1, exportSchema = false)
public abstract class Db extends RoomDatabase {
    public abstract PlaceDao placeDao();

    public abstract TrackDao trackDao();

    public abstract TrackPointDao trackPointDao();
}
