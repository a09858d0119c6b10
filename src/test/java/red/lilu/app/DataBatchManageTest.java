/*
 * Robolectric tests for the manage screen reached from the main menu. They cover its list of
 * stored places and tracks, tag filtering, viewing an item on the map, deleting checked items,
 * exporting to a zip of GeoJSON, and importing GeoJSON or zipped GeoJSON. Data is seeded straight
 * through the app's DAOs, and each action is driven by clicking real views and dialog buttons.
 * Outcomes are checked in the database, the list rows, the message dialog and the overlays of the
 * main screen's MapView. Work off the main thread is awaited with AppTestSupport.waitFor, which
 * keeps the main looper running.
 */
package red.lilu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.lilu.app.AppTestSupport.withText;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import red.lilu.app.room.Db;
import red.lilu.app.room.Place;
import red.lilu.app.room.Track;
import red.lilu.app.room.TrackPoint;
import red.lilu.app.room.TrackPoints;

/**
 * The manage screen opened from the main menu, its delete, export and import.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBatchManageTest {
    /**
     * Holds the copied export and the hand-made import files; JUnit removes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two places and one track with two distinct tags give three chips, and each tag chip narrows
     * the list to the items carrying that tag.
     */
    @Test
    public void manageListsFiltersDeletesAndViewsOnMap() throws Exception {
        Place a = storePlace("山顶", 116.3, 40.1, "甲");
        Place b = storePlace("河边", 116.5, 39.8, "乙");
        // Three points at 1000, 2000 and 3000 ms; see storeTrack.
        long t = storeTrack("环线", "甲", 1_000L, 116.0, 40.0, 116.2, 40.3, 116.4, 40.2);
        ActivityMain main = AppTestSupport.startMain(false).get();
        MapView map = main.findViewById(R.id.map);

        ActivityDataBatchManage manage = openManage(main);
        assertEquals(List.of("山顶", "河边", "环线"), names(manage));
        // text_empty stays hidden while the list has rows.
        assertEquals(View.GONE, manage.findViewById(R.id.text_empty).getVisibility());
        ViewGroup chips = manage.findViewById(R.id.chip_group_tag);
        assertEquals(3, chips.getChildCount());
        withText(chips, "乙").performClick();
        assertEquals(List.of("河边"), names(manage));
        withText(chips, "甲").performClick();
        assertEquals(List.of("山顶", "环线"), names(manage));

        // View a track: the screen closes and the map frames the whole line.
        rows(manage).get("环线").findViewById(R.id.layout_view).performClick();
        assertTrue(manage.isFinishing());
        // The map is moved after the screen closes, so the test waits until the map's bounding box
        // contains each stored point.
        List<TrackPoint> points = db().trackDao().get(t).get().points;
        AppTestSupport.waitFor(() -> points.stream().allMatch(p -> map.getBoundingBox().contains(p.lat, p.lon)));

        // View a place: zoom 18 centred on it.
        manage = openManage(main);
        rows(manage).get("山顶").findViewById(R.id.layout_view).performClick();
        assertTrue(manage.isFinishing());
        // The test waits for zoom 18 before checking the centre, since the map changes after the
        // screen has closed.
        AppTestSupport.waitFor(() -> map.getZoomLevelDouble() == 18d);
        assertEquals(40.1, map.getMapCenter().getLatitude(), 1e-5);
        assertEquals(116.3, map.getMapCenter().getLongitude(), 1e-5);

        // Delete the checked place and track after confirming.
        manage = openManage(main);
        // One polyline for the single track before deleting.
        assertEquals(1, count(map, Polyline.class));
        rows(manage).get("河边").findViewById(R.id.layout_check).performClick();
        rows(manage).get("环线").findViewById(R.id.layout_check).performClick();
        withText(manage.getWindow().getDecorView(), "删除").performClick();
        // BUTTON_POSITIVE confirms the delete; press then runs the main looper so the click's
        // posted work happens.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(() -> count(map, Polyline.class) == 0);
        assertEquals(List.of("山顶"), names(manage));
        assertNull(db().placeDao().get(b.id).get());
        assertNull(db().trackDao().get(t).get());
        // TrackDao.get is already null, so the raw count is what shows that the track's points
        // were removed as well.
        assertEquals(0, pointCount(t));
        assertNotNull(db().placeDao().get(a.id).get());
        // Markers are matched by id, which is the place id as text.
        assertNull(marker(map, b.id));
        assertNotNull(marker(map, a.id));
    }

    /**
     * Covers the three delete paths. Nothing checked gives a toast and no dialog, cancel keeps
     * everything, and confirming after select-all empties the list.
     */
    @Test
    public void manageNothingCheckedCancelAndEmptyList() throws Exception {
        // An empty tag gives one chip only, against three for two tags in the test above.
        Place a = storePlace("山顶", 116.3, 40.1, "");
        ActivityMain main = AppTestSupport.startMain(false).get();
        ActivityDataBatchManage manage = openManage(main);
        View delete = withText(manage.getWindow().getDecorView(), "删除");
        assertEquals(1, ((ViewGroup) manage.findViewById(R.id.chip_group_tag)).getChildCount());

        // The latest dialog being the same before and after the click shows that no confirmation
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        delete.performClick();
        assertEquals("没有选择数据", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // 全选 checks every row, so the next delete reaches its confirmation dialog.
        withText(manage.getWindow().getDecorView(), "全选").performClick();
        delete.performClick();
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("山顶"), names(manage));
        assertNotNull(db().placeDao().get(a.id).get());

        delete.performClick();
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // Deletion finishes off the main thread; the marker leaving the map marks it done.
        AppTestSupport.waitFor(() -> marker(main.findViewById(R.id.map), a.id) == null);
        assertTrue(rows(manage).isEmpty());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.text_empty).getVisibility());
        // The screen shows its empty text once its last row is gone.
        assertTrue(db().placeDao().all().get().isEmpty());
    }

    /**
     * With nothing checked and an empty name, every item is written under a generated name. With
     * two rows checked, only those two are written, named 野游地图- plus the given text.
     */
    @Test
    public void exportWritesCheckedItemsOrAllToZip() throws Exception {
        storePlace("山顶", 116.3, 40.1, "甲");
        storePlace("河边", 116.5, 39.8, "乙");
        storeTrack("环线", "甲", 1_000L, 116.0, 40.0, 116.2, 40.3);
        storeTrack("小路", "乙", 9_000L, 115.0, 39.0, 115.1, 39.1);
        ActivityMain main = AppTestSupport.startMain(false).get();
        ActivityDataBatchManage manage = openManage(main);

        // Nothing checked and no name: everything, under a generated name.
        String path = export(manage, "");
        assertTrue(path, new File(path).getName().startsWith("野游地图-"));
        // Sorted because feature order in the file is not what this test checks.
        assertEquals(List.of("小路", "山顶", "河边", "环线"), features(path).keySet().stream().sorted().toList());

        rows(manage).get("山顶").findViewById(R.id.layout_check).performClick();
        rows(manage).get("环线").findViewById(R.id.layout_check).performClick();
        path = export(manage, "选中(1)");
        assertEquals("野游地图-选中(1).zip", new File(path).getName());
        Map<String, JsonObject> features = features(path);
        assertEquals(2, features.size());
        JsonObject place = features.get("山顶").getAsJsonObject("geometry");
        assertEquals("Point", place.get("type").getAsString());
        // GeoJSON coordinates are lon, lat, so index 0 is 116.3 and index 1 is 40.1.
        assertEquals(116.3, place.getAsJsonArray("coordinates").get(0).getAsDouble(), 1e-9);
        assertEquals(40.1, place.getAsJsonArray("coordinates").get(1).getAsDouble(), 1e-9);
        JsonObject track = features.get("环线");
        JsonArray line = track.getAsJsonObject("geometry").getAsJsonArray("coordinates");
        // The track was stored with two points, so its LineString has two positions.
        assertEquals(2, line.size());
        assertEquals(116.2, line.get(1).getAsJsonArray().get(0).getAsDouble(), 1e-9);
        assertEquals(40.3, line.get(1).getAsJsonArray().get(1).getAsDouble(), 1e-9);
        // point_maps is a JSON array stored as a string property, one object per point, so it is
        // parsed a second time.
        JsonArray pointMaps = JsonParser.parseString(
                track.getAsJsonObject("properties").get("point_maps").getAsString()).getAsJsonArray();
        // storeTrack's start of 1000 ms gives ts values 1000 and 2000, written as strings.
        assertEquals("1000", pointMaps.get(0).getAsJsonObject().get("ts").getAsString());
        assertEquals("2000", pointMaps.get(1).getAsJsonObject().get("ts").getAsString());
    }

    /**
     * Round trip: data written by Gis.exportData is removed and then imported back through the
     * screen. A hand-written GeoJSON and a zip from another tool follow, and the list and map must
     * then show all five items.
     */
    @Test
    public void importZipFromExportAndPlainGeoJson() throws Exception {
        // fontSize 60 and colour 255,1,2,3 differ from the values storePlace writes, so the
        // assertion below shows that they come back from the file.
        Place x = new Place(System.nanoTime(), "营地", "yingdi", 116.25, 40.05, "过夜", "宿营", "255,1,2,3", 60);
        db().placeDao().replace(x).get();
        long y = storeTrack("古道", "徒步", 7_000L, 116.0, 40.0, 116.1, 40.1, 116.2, 40.15);
        AtomicReference<String> exported = new AtomicReference<>();
        // Both callbacks set the same reference, so the wait ends on whichever one is called.
        Gis.exportData("备份", null, null, AppTestSupport.app(), exported::set, exported::set);
        AppTestSupport.waitFor(() -> exported.get() != null);
        File zip = new File(tmp.getRoot(), "备份.zip");
        // This copy, 备份.zip under tmp, is the file the picker hands in.
        FileUtils.copyFile(new File(exported.get()), zip);
        db().placeDao().delete(x).get();
        db().trackDao().delete(db().trackDao().get(y).get().track).get();
        // Track and points are removed separately, because deleting a Track leaves its TrackPoint
        // rows.
        db().trackPointDao().deleteByTrackID(y).get();

        ActivityMain main = AppTestSupport.startMain(false).get();
        ActivityDataBatchManage manage = openManage(main);
        // The database is empty here, so every row after the import came from the zip.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.text_empty).getVisibility());
        assertEquals("导入地点1个, 轨迹1条。", importFile(manage, zip));
        Place p = db().placeDao().all().get().get(0);
        assertEquals(List.of("营地", "过夜", "宿营", "255,1,2,3", 60, 116.25, 40.05),
                List.of(p.name, p.remark, p.tag, p.color, p.fontSize, p.lon, p.lat));
        TrackPoints tp = db().trackDao().all().get().get(0);
        assertEquals(List.of("古道", "徒步", "150,0,0,150", 80, 20),
                List.of(tp.track.name, tp.track.tag, tp.track.color, tp.track.fontSize, tp.track.lineWidth));
        // Points keep their stored times 7000, 8000 and 9000 and their longitudes through export
        // and import.
        assertEquals(List.of(7_000L, 8_000L, 9_000L), tp.points.stream().map(i -> i.ts).toList());
        assertEquals(List.of(116.0, 116.1, 116.2), tp.points.stream().map(i -> i.lon).toList());

        File geoJson = tmp.newFile("手写.geojson");
        // The track gives no fontSize or colour, and its point_maps has an empty object for the
        // middle point.
        FileUtils.writeStringToFile(geoJson, "{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"properties\":{\"name\":\"泉水\",\"remark\":\"可饮用\",\"tag\":\"水源\","
                + "\"color\":\"255,0,0,255\",\"fontSize\":\"50\"},\"geometry\":{\"type\":\"Point\",\"coordinates\":[116.6,40.4]}},"
                + "{\"type\":\"Feature\",\"properties\":{\"name\":\"山路\",\"tag\":\"徒步\",\"lineWidth\":\"12\","
                + "\"point_maps\":\"[{\\\"ts\\\":\\\"5000\\\"},{},{\\\"ts\\\":\\\"9000\\\"}]\"},"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[116.0,40.0,120.5],[116.01,40.01],[116.02,40.02]]}}]}",
                StandardCharsets.UTF_8);
        assertEquals("导入地点1个, 轨迹1条。", importFile(manage, geoJson));
        Place spring = db().placeDao().all().get().stream().filter(i -> i.name.equals("泉水")).findFirst().get();
        assertEquals(List.of("可饮用", "水源", "255,0,0,255", 50, 116.6, 40.4),
                List.of(spring.remark, spring.tag, spring.color, spring.fontSize, spring.lon, spring.lat));
        TrackPoints road = db().trackDao().all().get().stream().filter(i -> i.track.name.equals("山路")).findFirst().get();
        // The missing fontSize comes back as 80, and lineWidth 12 is read from its string form.
        assertEquals(List.of("徒步", 12, 80), List.of(road.track.tag, road.track.lineWidth, road.track.fontSize));
        // The middle point, which has no ts, is expected at 6000, one second after 5000.
        assertEquals(List.of(5_000L, 6_000L, 9_000L), road.points.stream().map(i -> i.ts).toList());
        // Only the first position has a third value; the others get altitude 0.
        assertEquals(List.of(120.5, 0d, 0d), road.points.stream().map(i -> i.alt).toList());

        // A zip made elsewhere may hold a file in a folder that has no entry of its own.
        File other = tmp.newFile("别处.zip");
        // Written with ZipOutputStream directly, so no entry exists for the folder 说明.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(other))) {
            out.putNextEntry(new ZipEntry("说明/读我.txt"));
            out.write("读我".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("石桥.geojson"));
            out.write(("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{\"name\":\"石桥\"},"
                    + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[116.7,40.5]}}]}").getBytes(StandardCharsets.UTF_8));
        }
        // The text entry is passed over, so the count is one place and no track.
        assertEquals("导入地点1个, 轨迹0条。", importFile(manage, other));

        // Sorted so the check does not depend on list order.
        assertEquals(List.of("古道", "山路", "泉水", "石桥", "营地"), names(manage).stream().sorted().toList());
        MapView map = main.findViewById(R.id.map);
        // Both imported tracks are drawn, and the spring's marker shows that imported places reach
        // the map.
        AppTestSupport.waitFor(() -> count(map, Polyline.class) == 2);
        assertNotNull(marker(map, spring.id));
    }

    /**
     * A .txt file is refused with a message. In a GeoJSON file, a LineString with one position and
     * a Polygon are both skipped, so nothing is stored.
     */
    @Test
    public void importRefusesOtherFilesAndSkipsBadFeatures() throws Exception {
        ActivityMain main = AppTestSupport.startMain(false).get();
        ActivityDataBatchManage manage = openManage(main);

        File txt = tmp.newFile("笔记.txt");
        FileUtils.writeStringToFile(txt, "{}", StandardCharsets.UTF_8);
        assertEquals("只支持geojson格式（可以用zip压缩）文件！", importFile(manage, txt));

        File bad = tmp.newFile("坏.geojson");
        FileUtils.writeStringToFile(bad, "{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"properties\":{\"name\":\"短线\"},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[116.0,40.0]]}},"
                + "{\"type\":\"Feature\",\"properties\":{\"name\":\"面\"},\"geometry\":{\"type\":\"Polygon\","
                + "\"coordinates\":[[[116.0,40.0],[116.1,40.0],[116.1,40.1],[116.0,40.0]]]}}]}", StandardCharsets.UTF_8);
        assertEquals("导入地点0个, 轨迹0条。", importFile(manage, bad));

        assertTrue(db().placeDao().all().get().isEmpty());
        assertTrue(db().trackDao().all().get().isEmpty());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.text_empty).getVisibility());
    }

    private static Db db() {
        return AppTestSupport.app().getDb();
    }

    /**
     * The id comes from System.nanoTime, so places stored one after another differ. Remark, colour
     * and font size are fixed values.
     */
    private static Place storePlace(String name, double lon, double lat, String tag) throws Exception {
        Place place = new Place(System.nanoTime(), name, name, lon, lat, "备注", tag, "150,0,0,150", 80);
        db().placeDao().replace(place).get();
        return place;
    }

    /**
     * Points one second apart from ts, given as lon, lat pairs.
     */
    private static long storeTrack(String name, String tag, long ts, double... lonLat) throws Exception {
        // nanoTime also gives the track id, so tracks stored in a row do not replace each other.
        long id = System.nanoTime();
        db().trackDao().replace(new Track(id, name, name, "备注", tag, "150,0,0,150", 80, 20)).get();
        List<TrackPoint> points = new ArrayList<>();
        for (int i = 0; i < lonLat.length; i += 2) {
            // i steps by 2 over the lon, lat pairs, so i * 500 adds 1000 ms per point: starting
            // from 7000, the points get 7000, 8000 and 9000.
            points.add(new TrackPoint(id, ts + i * 500L, lonLat[i], lonLat[i + 1], 0d));
        }
        // One batch insert; each TrackPoint gets a generated id.
        db().trackPointDao().batchReplace(points).get();
        return id;
    }

    private static int pointCount(long trackId) {
        // A raw query, because a track's points can no longer be read through TrackDao once its
        // Track row is deleted.
        try (Cursor c = db().query("SELECT COUNT(*) FROM TrackPoint WHERE trackId = ?", new Object[]{trackId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Opens the main menu, clicks the manage row and builds the screen from the intent the main
     * screen started.
     */
    private static ActivityDataBatchManage openManage(ActivityMain main) {
        main.findViewById(R.id.layout_menu).performClick();
        withText(main.getWindow().getDecorView(), "管理地点轨迹").performClick();
        return AppTestSupport.next(main, ActivityDataBatchManage.class);
    }

    /**
     * Lays the list out and returns its rows by name, in list order.
     */
    private static Map<String, View> rows(Activity manage) {
        RecyclerView recycler = manage.findViewById(R.id.recycler);
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 1080 by 4000 to create its row views.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        Map<String, View> rows = new LinkedHashMap<>();
        // Rows are keyed by name, so two rows with the same name would share one key.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View row = layoutManager.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.text_name)).getText().toString(), row);
        }
        // Fails if the 4000-pixel height left some item without a view, or if names repeat.
        assertEquals(recycler.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs work the button's listener posted before the caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(Activity manage) {
        return new ArrayList<>(rows(manage).keySet());
    }

    private static AlertDialog latestAlert() {
        // The cast expects the latest dialog to be an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for a new message dialog after the current one and returns its message.
     */
    private static String awaitMessage(Dialog before) {
        // A dialog counts only when it is not before, is showing and has non-empty message text,
        // so the dialog that started the action is not taken for its outcome.
        AppTestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && ((TextView) d.findViewById(android.R.id.message)).getText().length() > 0;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String export(Activity manage, String name) {
        withText(manage.getWindow().getDecorView(), "导出").performClick();
        AlertDialog dialog = latestAlert();
        com.google.android.material.textfield.TextInputLayout input = dialog.findViewById(R.id.input_layout);
        // An empty name leaves the file name to the app.
        input.getEditText().setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
        String message = awaitMessage(dialog);
        // Success is a dialog whose message starts with "文件位置: " followed by the path; that path
        // is returned.
        assertTrue(message, message.startsWith("文件位置: "));
        return message.substring("文件位置: ".length());
    }

    /**
     * Reads the single .geojson file of the zip, named as the zip is, features by name.
     */
    private static Map<String, JsonObject> features(String zipPath) throws Exception {
        try (ZipFile zip = new ZipFile(zipPath)) {
            List<? extends ZipEntry> entries = Collections.list(zip.entries());
            // The zip holds exactly one entry, named after the zip with .geojson in place of .zip.
            assertEquals(1, entries.size());
            assertEquals(new File(zipPath).getName().replace(".zip", ".geojson"), entries.get(0).getName());
            String text = new String(zip.getInputStream(entries.get(0)).readAllBytes(), StandardCharsets.UTF_8);
            Map<String, JsonObject> features = new LinkedHashMap<>();
            for (JsonElement f : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("features")) {
                // Features are keyed by properties.name; the LinkedHashMap keeps file order.
                features.put(f.getAsJsonObject().getAsJsonObject("properties").get("name").getAsString(), f.getAsJsonObject());
            }
            return features;
        }
    }

    /**
     * Import through the tips dialog and the document picker; returns the message shown.
     */
    private static String importFile(Activity manage, File file) {
        // The import button shows a tips dialog first; its positive button starts the document
        // picker.
        withText(manage.getWindow().getDecorView(), "导入").performClick();
        AlertDialog tips = latestAlert();
        assertNotNull(tips.findViewById(R.id.text_website));
        press(tips, DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The file's URI is handed back as the picker's result, as if a user had chosen it.
        shadowOf(manage).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The tips dialog is passed as before, so the wait ends on the dialog carrying the import
        // outcome.
        return awaitMessage(tips);
    }

    private static int count(MapView map, Class<? extends Overlay> type) {
        // Counts overlays of one type, such as Polyline for drawn tracks.
        return (int) map.getOverlayManager().stream().filter(type::isInstance).count();
    }

    /**
     * Returns the marker whose id is this place id as text, or null when none matches.
     */
    private static Marker marker(MapView map, long id) {
        for (Overlay o : map.getOverlayManager()) {
            if (o instanceof Marker && String.valueOf(id).equals(((Marker) o).getId())) {
                return (Marker) o;
            }
        }
        return null;
    }
}
