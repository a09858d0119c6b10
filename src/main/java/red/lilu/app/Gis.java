/*
 * Converts between the app's stored places and tracks and GeoJSON. exportData reads every track
 * (with its points) and every place from the database and keeps those whose ids are listed, or all
 * of them when a list is null. It writes them as LineString and Point features to a .geojson file
 * in the external cache, zips that file and hands the zip path to onDone. importData copies the
 * chosen file into the cache and unpacks it if it is a zip. It passes each GeoJSON text to
 * importGeoJson, which saves each point as a Place and each line as a Track with TrackPoints under
 * fresh ids, collecting the ids under "轨迹" (lines) and "地点" (points). Both methods run on the
 * application's executor and report through their two callbacks.
 */
package red.lilu.app;

import android.net.Uri;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import mil.nga.sf.GeometryType;
import mil.nga.sf.geojson.Feature;
import mil.nga.sf.geojson.FeatureCollection;
import mil.nga.sf.geojson.FeatureConverter;
import mil.nga.sf.geojson.LineString;
import mil.nga.sf.geojson.Point;
import mil.nga.sf.geojson.Position;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.joda.time.LocalDateTime;

import red.lilu.app.room.Db;
import red.lilu.app.room.Place;
import red.lilu.app.room.Track;
import red.lilu.app.room.TrackPoint;
import red.lilu.app.room.TrackPoints;

public final class Gis {
    private static final String LOG_TAG = "调试";
    /**
     * Prints at most six decimals and drops trailing zeros, so 116.3970 prints as "116.397".
     */
    public static final DecimalFormat LATLON_FORMAT = new DecimalFormat("#.######");
    /**
     * At most one decimal, used by distanceToText.
     */
    public static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat("#.#");


    /**
     * Returns the value of the first of keys whose text is not empty. A key that is present but
     * empty still replaces defaultText, so the result can be "" when no later key has text. A null
     * value becomes "null".
     */
    private static String getText(Map<String, Object> properties, String defaultText, String... keys) {
        String text = defaultText;
        for (String key : keys) {
            if (properties.containsKey(key)) {
                text = String.valueOf(properties.get(key));
                if (!text.isEmpty()) break;
            }
        }
        return text;
    }

    /**
     * An empty string, or text that is not an integer, returns the given value. Only the second
     * case is logged.
     */
    private static int parseInt(String text, int value) {
        if (!text.isEmpty()) {
            try {
                value = Integer.parseInt(text);
            } catch (Exception e) {
                Log.w(LOG_TAG, "无法识别整数:" + text);
            }
        }
        return value;
    }

    /**
     * Same rule as parseInt, but for long values: empty or unparsable text returns value, and only
     * the unparsable case is logged.
     */
    private static long parseLong(String text, long value) {
        if (!text.isEmpty()) {
            try {
                value = Long.parseLong(text);
            } catch (Exception e) {
                Log.w(LOG_TAG, "无法识别整数:" + text);
            }
        }
        return value;
    }

    /**
     * Saves one point feature as a new Place and returns its id, or null when x or y is missing so
     * the caller skips it.
     */
    private static Long importPoint(MyApplication application, Feature f) throws ExecutionException, InterruptedException {

        // The cast relies on importGeoJson calling this only for POINT features.
        Point p = (Point) f.getGeometry();
        if (p.getCoordinates().getX() == null || p.getCoordinates().getY() == null) {
            Log.w(LOG_TAG, "点缺少x,y值");
            return null;
        }

        Map<String, Object> pm = f.getProperties();

        String name = getText(pm, "导入", "name");
        // "tags" is read both as a last value for the remark and for the tag, so one value can
        // fill both fields.
        String remark = getText(pm, LocalDateTime.now().toString("yyyy'年'MM'月'dd'日'HH'点'mm'分'ss'秒'"), "remark", "text", "description", "tags");
        String tag = getText(pm, "导入", "tag", "tags");
        String color = getText(pm, ActivityColor.DefaultColorText, "color");
        // A missing fontSize makes getText return "", which parseInt turns into the default size.
        int fontSize = parseInt(getText(pm, "", "fontSize"), ActivityTrackForm.DefaultFontSize);

        // The id comes from System.nanoTime(), so each import adds a new record instead of
        // matching an existing one. The get() waits for the database write, and a failed write
        // reaches the caller as ExecutionException.
        Place data = new Place(System.nanoTime(), name, Text.getInstance().toPinyinLowerCase(name), p.getCoordinates().getX(), p.getCoordinates().getY(), remark, tag, color, fontSize);
        application.getDb().placeDao().replace(data).get();

        Log.i(LOG_TAG, String.format("导入位置: %s, 坐标: %.6f,%.6f", name, data.lon, data.lat));

        return data.id;
    }

    /**
     * Saves one line feature as a Track plus one TrackPoint per position, and returns the track
     * id. It returns null for fewer than two positions.
     */
    private static Long importLine(MyApplication application, Feature f) throws ExecutionException, InterruptedException {
        LineString line = (LineString) f.getGeometry();
        if (line.getCoordinates().size() < 2) {
            Log.w(LOG_TAG, "线的点少于2个");
            return null;
        }

        Map<String, Object> pm = f.getProperties();
        String name = getText(pm, "导入", "name");
        String remark = getText(pm, LocalDateTime.now().toString("yyyy'年'MM'月'dd'日'HH'点'mm'分'ss'秒'"), "remark", "text", "description", "tags");
        String tag = getText(pm, "导入", "tag", "tags");
        String color = getText(pm, ActivityColor.DefaultColorText, "color");
        int fontSize = parseInt(getText(pm, "", "fontSize"), ActivityTrackForm.DefaultFontSize);
        int lineWidth = parseInt(getText(pm, "", "lineWidth"), ActivityTrackForm.DefaultLineWidth);

        // exportData writes point_maps as a JSON list with one map per position, each map holding
        // "ts". Without that property the list stays empty and every timestamp is generated.
        LinkedList<HashMap<String, String>> point_maps = new LinkedList<>();
        if (pm.containsKey("point_maps")) {
            point_maps = application.getGson().fromJson(String.valueOf(pm.get("point_maps")), new TypeToken<LinkedList<HashMap<String, String>>>() {
            }.getType());
        }

        // All points share this id, which links them to the track row.
        long trackId = System.nanoTime();
        Track data = new Track(trackId, name, Text.getInstance().toPinyinLowerCase(name), remark, tag, color, fontSize, lineWidth);

        List<TrackPoint> dataPointList = new ArrayList<>();
        int i = 0;
        // Each point takes the parsed "ts" of its matching point_maps entry if there is one;
        // otherwise it gets the previous time plus 1000 ms. With no point_maps and an import at
        // time T, three points get T, T+1000 and T+2000. If only entry 0 has ts=5000, they get
        // 5000, 6000 and 7000. An unparsable ts keeps the running value.
        long timeStamp = System.currentTimeMillis();
        for (Position lp : line.getCoordinates()) {
            if (point_maps.size() > i) {
                HashMap<String, String> pm2 = point_maps.get(i);
                if (pm2.containsKey("ts")) {
                    timeStamp = parseLong(pm2.get("ts"), timeStamp);
                }
            }
            // A position without altitude is stored with altitude 0.
            double z = 0;
            if (lp.getZ() != null) {
                z = lp.getZ();
            }
            TrackPoint trackPoint = new TrackPoint(trackId, timeStamp, lp.getX(), lp.getY(), z);
            dataPointList.add(trackPoint);
            i++;
            timeStamp += 1000;
        }

        Db db = application.getDb();
        // The track row is written before its points, and each get() blocks until that write
        // finishes.
        db.trackDao().replace(data).get();
        db.trackPointDao().batchReplace(dataPointList).get();

        Log.i(LOG_TAG, String.format("导入轨迹: %s, 点数: %d", name, dataPointList.size()));

        return data.id;
    }

    /**
     * idList must already hold the keys "轨迹" and "地点", as importData sets up. The same map is
     * filled and returned. Other geometry types are logged and skipped. An exception from one
     * feature stops the loop, but the features saved before it remain.
     */
    private static HashMap<String, HashSet<Long>> importGeoJson(MyApplication application, String geoJson, HashMap<String, HashSet<Long>> idList) throws ExecutionException, InterruptedException {
        FeatureCollection fc = FeatureConverter.toFeatureCollection(geoJson);
        for (Feature f : fc.getFeatures()) {
            if (f.getGeometryType().equals(GeometryType.LINESTRING)) {
                Log.d(LOG_TAG, "GeoJSON特征: 线");
                Long id = importLine(application, f);
                if (id != null) {
                    idList.get("轨迹").add(id);
                }
            } else if (f.getGeometryType().equals(GeometryType.POINT)) {
                Log.d(LOG_TAG, "GeoJSON特征: 点");
                Long id = importPoint(application, f);
                if (id != null) {
                    idList.get("地点").add(id);
                }
            } else {
                Log.w(LOG_TAG, "不支持的GeoJSON特征:" + f.getGeometryType().getName());
            }
        }
        return idList;
    }

    /**
     * Values under 1000 are shown in metres; the rest are divided by 1000 and shown in kilometres,
     * both with one decimal: 850.26 gives "850.3米" and 12345 gives "12.3公里".
     */
    public static String distanceToText(double d) {
        if (d < 1000) {
            return DISTANCE_FORMAT.format(d) + "米";
        } else {
            return DISTANCE_FORMAT.format(d / 1000) + "公里";
        }
    }

    /**
     * A null id list exports every record of that kind, while an empty list exports none. The
     * cleaned filename, or a timestamp when it is empty, is prefixed with the app name and used
     * for the .geojson file, the staging folder and the .zip.
     */
    public static void exportData(String filename, ArrayList<Long> placeIdList, ArrayList<Long> trackIdList, MyApplication application, Consumer<String> onError, Consumer<String> onDone) {
        filename = MyApplication.filenameClear(filename);
        final String fileName;
        if (filename.isEmpty()) {
            fileName = String.format("%s-%s", application.getApplicationContext().getString(R.string.app_name), LocalDateTime.now().toString("yyyy'年'MM'月'dd'日'HH'点'mm'分'ss'秒'"));
        } else {
            fileName = String.format("%s-%s", application.getApplicationContext().getString(R.string.app_name), filename);
        }
        Log.d(LOG_TAG, "导出数据文件:" + fileName);
        CompletableFuture.runAsync(() -> {
            try {
                Db db = application.getDb();

                FeatureCollection fc = new FeatureCollection();

                // Each id check is a linear search in the ArrayList.
                for (TrackPoints p : db.trackDao().all().get()) {
                    if (trackIdList == null || trackIdList.contains(p.track.id)) {
                        Track t = p.track;
                        LinkedList<Position> lps = new LinkedList<>();
                        LinkedList<HashMap<String, String>> point_maps = new LinkedList<>();
                        for (TrackPoint tp : p.points) {
                            // Positions are written as x=lon, y=lat, z=alt.
                            lps.add(new Position(tp.lon, tp.lat, tp.alt));
                            HashMap<String, String> pm = new HashMap<>();
                            pm.put("ts", String.valueOf(tp.ts));
                            point_maps.add(pm);
                        }
                        HashMap<String, Object> lsp = new HashMap<>();
                        lsp.put("name", t.name);
                        lsp.put("remark", t.remark);
                        lsp.put("tag", t.tag);
                        lsp.put("color", t.color);
                        // Numbers are stored as strings; importLine reads them back with
                        // String.valueOf and parseInt, so string or numeric values both import.
                        lsp.put("fontSize", String.valueOf(t.fontSize));
                        lsp.put("lineWidth", String.valueOf(t.lineWidth));
                        // The per-point timestamps travel as one JSON string property, which
                        // importLine parses to restore each point's ts.
                        lsp.put("point_maps", application.getGson().toJson(point_maps));
                        LineString lineString = new LineString();
                        lineString.setCoordinates(lps);
                        Feature lineFeature = new Feature(lineString);
                        lineFeature.setProperties(lsp);
                        fc.addFeature(lineFeature);
                    }

                }

                for (Place l : db.placeDao().all().get()) {
                    if (placeIdList == null || placeIdList.contains(l.id)) {
                        Point p = new Point();
                        // Places are written without altitude.
                        p.setCoordinates(new Position(l.lon, l.lat));
                        HashMap<String, Object> psp = new HashMap<>();
                        psp.put("name", l.name);
                        psp.put("remark", l.remark);
                        psp.put("tag", l.tag);
                        psp.put("color", l.color);
                        psp.put("fontSize", String.valueOf(l.fontSize));
                        Feature pointFeature = new Feature(p);
                        pointFeature.setProperties(psp);
                        fc.addFeature(pointFeature);
                    }
                }

                File geoJsonFile = new File(application.getExternalCacheDir(), fileName + ".geojson");

                FileUtils.writeStringToFile(geoJsonFile, FeatureConverter.toStringValue(fc), "UTF-8");

                String msg = "生成GeoJSON文件：" + geoJsonFile.getAbsolutePath();
                Log.d(LOG_TAG, msg);

                // Removing an old zip and folder of the same name lets a repeat export with that
                // name start clean.
                File zipFile = new File(application.getExternalCacheDir(), fileName + ".zip");
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                File zipFileDir = new File(application.getExternalCacheDir(), fileName);
                if(zipFileDir.exists()){
                    FileUtils.deleteDirectory(zipFileDir);
                }
                // moveFileToDirectory is called with createDestDir false, so the folder has to be
                // created first.
                FileUtils.forceMkdir(zipFileDir);
                FileUtils.moveFileToDirectory(geoJsonFile, zipFileDir, false);
                Zip.getInstance().pack(zipFileDir, zipFile);

                FileUtils.deleteDirectory(zipFileDir);

                msg = "生成ZIP文件：" + zipFile.getAbsolutePath();
                Log.d(LOG_TAG, msg);

                // Both callbacks run on the executor's thread, not on the thread that called
                // exportData.
                onDone.accept(zipFile.getAbsolutePath());
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
                // Any failure in the steps above ends here; onError gets the exception message,
                // which may be null.
                onError.accept(e.getMessage());
            }

        }, application.getExecutorService());
    }

    /**
     * The extension comparisons are case-sensitive, so only "zip" and "geojson" are accepted.
     * onDone gets the map of track and place ids that were created.
     */
    public static void importData(Uri in, MyApplication application, Consumer<String> onError, Consumer<HashMap<String, HashSet<Long>>> onDone) {
        Log.d(LOG_TAG, "导入数据文件:" + in.toString());
        CompletableFuture.runAsync(() -> {
            try {
                HashMap<String, HashSet<Long>> idList = new HashMap<>();
                idList.put("轨迹", new HashSet<>());
                idList.put("地点", new HashSet<>());

                MyApplication.FileInfo f = application.fileFromUriToDir(in, application.getExternalCacheDir());
                File source = new File(f.path);

                if (f.extension.equals("zip")) {
                    // A random folder name keeps the unpacked files of separate imports apart.
                    File temp = new File(application.getExternalCacheDir(), UUID.randomUUID().toString());
                    FileUtils.forceMkdir(temp);
                    Zip.getInstance().un(new FileInputStream(source), temp);
                    // With a null directory filter, only .geojson files at the top level of the
                    // archive are read, and the suffix match is case-sensitive.
                    for (File i : FileUtils.listFiles(temp, FileFilterUtils.suffixFileFilter(".geojson"), null)) {
                        // This logs the archive's name, not the entry being read.
                        Log.d(LOG_TAG, "导入数据文件中的GeoJSON:" + source.getName());
                        String geoJson = FileUtils.readFileToString(i, "UTF-8");
                        importGeoJson(application, geoJson, idList);
                    }
                    FileUtils.deleteDirectory(temp);
                } else if (f.extension.equals("geojson")) {
                    String geoJson = FileUtils.readFileToString(source, "UTF-8");
                    importGeoJson(application, geoJson, idList);
                } else {
                    Log.w(LOG_TAG, "导入文件格式错误");
                    // The copied file is deleted before the IOException, and its message reaches
                    // onError.
                    source.delete();
                    throw new IOException("只支持geojson格式（可以用zip压缩）文件！");
                }
                source.delete();
                onDone.accept(idList);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
                onError.accept(e.getMessage());
            }
        }, application.getExecutorService());
    }
}
