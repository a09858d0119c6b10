/*
 * Room result pairing one Track with each TrackPoint whose trackId equals its id.
 */
package red.lilu.app.room;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A track with its points.
 */
public class TrackPoints {
    @Embedded
    public Track track;
    @Relation(parentColumn = "id", entityColumn = "trackId")
    public List<TrackPoint> points;
}
