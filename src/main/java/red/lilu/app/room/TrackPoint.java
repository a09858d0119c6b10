package red.lilu.app.room;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 轨迹点. trackId 0 marks the points of the recording in progress.
 */
@Entity(indices = {@Index("trackId")})
public class TrackPoint {
    /**
     * Generated on insert, since points of different tracks may share a time.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long trackId;
    /**
     * Time in milliseconds.
     */
    public long ts;
    public double lon;
    public double lat;
    public double alt;

    public TrackPoint(long trackId, long ts, double lon, double lat, double alt) {
        this.trackId = trackId;
        this.ts = ts;
        this.lon = lon;
        this.lat = lat;
        this.alt = alt;
    }
}
