/*
 * One Room entity row of the Track table. The id is set by the caller rather than generated, so
 * replacing with an existing id overwrites that track. color holds text such as "150,0,0,150";
 * fontSize and lineWidth are plain ints.
 */
package red.lilu.app.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 轨迹, its points are TrackPoint rows with the same trackId.
 */
@Entity
public class Track {
    @PrimaryKey
    public long id;
    public String name;
    public String name_pinyin;
    public String remark;
    public String tag;
    public String color;
    public int fontSize;
    public int lineWidth;

    public Track(long id, String name, String name_pinyin, String remark, String tag, String color, int fontSize, int lineWidth) {
        this.id = id;
        this.name = name;
        this.name_pinyin = name_pinyin;
        this.remark = remark;
        this.tag = tag;
        this.color = color;
        this.fontSize = fontSize;
        this.lineWidth = lineWidth;
    }
}
