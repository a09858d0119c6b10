/*
 * Room entity for one place row. Its id is not generated by Room, so the caller picks it and
 * saving with an existing id overwrites that row through PlaceDao.replace.
 */
package red.lilu.app.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 地点
 */
@Entity
public class Place {
    /**
     * New places get System.nanoTime() from the place form.
     */
    @PrimaryKey
    public long id;
    public String name;
    /**
     * Lower-case pinyin copy of name, kept for searching.
     */
    public String name_pinyin;
    public double lon;
    public double lat;
    public String remark;
    public String tag;
    /**
     * "a,r,g,b" text, see ActivityColor.colorTextToColor.
     */
    public String color;
    public int fontSize;

    public Place(long id, String name, String name_pinyin, double lon, double lat, String remark, String tag, String color, int fontSize) {
        this.id = id;
        this.name = name;
        this.name_pinyin = name_pinyin;
        this.lon = lon;
        this.lat = lat;
        this.remark = remark;
        this.tag = tag;
        this.color = color;
        this.fontSize = fontSize;
    }
}
