/*
 * Covers places and planned routes from end to end. That means adding and editing places through
 * their form and its colour and coordinate converter screens, the window a tapped label opens, the
 * green line from my location to a place, route planning with the road editor, and the track
 * window. Tests seed rows straight through the Room DAOs, start the main screen, and move between
 * activities with next and returnResult. Map state is read by filtering the osmdroid overlay list:
 * labels by id, markers by distance in metres, lines by outline colour. Taps draw the markers to
 * an off-screen canvas before passing a tap through the overlay manager.
 */
package red.lilu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.lilu.app.AppTestSupport.app;
import static red.lilu.app.AppTestSupport.next;
import static red.lilu.app.AppTestSupport.returnResult;
import static red.lilu.app.AppTestSupport.startMain;
import static red.lilu.app.AppTestSupport.waitFor;
import static red.lilu.app.AppTestSupport.fill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.datastore.rxjava3.RxDataStore;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import red.lilu.app.room.Db;
import red.lilu.app.room.Place;
import red.lilu.app.room.Track;
import red.lilu.app.room.TrackPoint;

/**
 * Places, planned routes and their map windows. Native graphics: under legacy graphics Paint has no font metrics, so
 * Marker.setTextIcon throws and no label reaches the map.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceTrackTest {
    // ---- add or edit a place ----

    @Test
    public void addPlaceShowsPointAndLabelAtMapCentre() throws Exception {
        // A new place takes the map centre, so the centre is copied before the form opens.
        ActivityMain main = startMain(false).get();
        MapView map = main.findViewById(R.id.map);
        GeoPoint centre = new GeoPoint(map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude());

        menuRow(main, "添加地点");
        ActivityPlaceForm form = next(main, ActivityPlaceForm.class);
        input(form, R.id.input_layout_name, "水库");
        // The OK menu item submits the form. Finishing shows that it passed validation.
        shadowOf(form).clickMenuItem(R.id.ok);
        assertTrue(form.isFinishing());
        // Passes the form's result back to the main screen, which then draws the new place.
        returnResult(main, form);

        // The result intent carries the stored row's id under "id".
        long id = shadowOf(form).getResultIntent().getLongExtra("id", 0);
        Place stored = db().placeDao().get(id).get();
        assertEquals("水库", stored.name);
        Marker label = label(map, id);
        assertNotNull(label);
        assertAt(centre, label.getPosition());
        assertEquals(2, markersAt(map, centre).size()); // the label and the point under it
    }

    @Test
    public void editPlaceFromItsWindowChangesLabel() throws Exception {
        // storePlace takes latitude then longitude, unlike the Place constructor inside it.
        long id = storePlace("甲", 39.9, 116.4);
        ActivityMain main = startMain(false).get();
        MapView map = main.findViewById(R.id.map);
        Marker before = label(map, id);
        // The label icon's width stands for the length of its text and is compared after the
        // rename.
        int widthBefore = before.getIcon().getIntrinsicWidth();

        View window = tap(map, before);
        window.findViewById(R.id.button_edit).performClick();
        ActivityPlaceForm form = next(main, ActivityPlaceForm.class);
        // The form receives the place's id and loads the stored name into its field.
        assertEquals(id, form.getIntent().getLongExtra("id", 0));
        assertEquals("甲", text(form, R.id.input_layout_name));
        input(form, R.id.input_layout_name, "甲乙丙丁戊");
        shadowOf(form).clickMenuItem(R.id.ok);
        returnResult(main, form);

        assertEquals("甲乙丙丁戊", db().placeDao().get(id).get().name);
        Marker after = label(map, id);
        // The old label is taken off the map and a new marker replaces it. Its wider icon fits the
        // five-character name.
        assertFalse(map.getOverlayManager().contains(before));
        assertTrue(after.getIcon().getIntrinsicWidth() > widthBefore);
        // There are still exactly two markers at the place, so the old ones were not left behind.
        assertEquals(2, markersAt(map, new GeoPoint(39.9, 116.4)).size());
    }

    @Test
    public void converterScreensFillThePlaceForm() throws Exception {
        ActivityMain main = startMain(false).get();
        menuRow(main, "添加地点");
        ActivityPlaceForm form = next(main, ActivityPlaceForm.class);
        input(form, R.id.input_layout_name, "山顶");

        form.findViewById(R.id.button_color).performClick();
        ActivityColor color = next(form, ActivityColor.class);
        // With no colour chosen yet, the colour screen opens with the default colour text.
        assertEquals(ActivityColor.DefaultColorText, color.getIntent().getStringExtra("colorText"));
        ((Slider) color.findViewById(R.id.slider_r)).setValue(200);
        clickText(color, "确定");
        // The colour screen's result goes back to the place form, not to the main screen.
        returnResult(form, color);

        form.findViewById(R.id.button_dms).performClick();
        ActivityCoordinateDmsForm dms = next(form, ActivityCoordinateDmsForm.class);
        // 116°23'30" is 116 + 23/60 + 30/3600 = 116.391667, and West makes it negative. 39°54'0"
        // is 39 + 54/60 = 39.9.
        fill(dms, R.id.text_lon_d, "116", R.id.text_lon_m, "23", R.id.text_lon_s, "30",
                R.id.text_lat_d, "39", R.id.text_lat_m, "54", R.id.text_lat_s, "0");
        dms.findViewById(R.id.lonWest).performClick();
        dms.findViewById(R.id.button_ok).performClick();
        returnResult(form, dms);
        // The form shows the converted degrees as text, to six decimals here.
        assertEquals("-116.391667", text(form, R.id.input_layout_lon));
        assertEquals("39.9", text(form, R.id.input_layout_lat));

        // The Mars converter runs last, so its result overwrites the longitude and latitude that
        // came from the DMS screen.
        form.findViewById(R.id.button_mars).performClick();
        ActivityCoordinateMarsForm mars = next(form, ActivityCoordinateMarsForm.class);
        fill(mars, R.id.text_lon, "116.404", R.id.text_lat, "39.915");
        mars.findViewById(R.id.button_ok).performClick();
        returnResult(form, mars);

        shadowOf(form).clickMenuItem(R.id.ok);
        long id = shadowOf(form).getResultIntent().getLongExtra("id", 0);
        Place stored = db().placeDao().get(id).get();
        // Only the red slider moved, so the second field, 200, is its value. The other fields are
        // the colour screen's starting values.
        assertEquals("150,200,0,150", stored.color);
        // GCJ-02 lies about 0.0062 east and 0.0014 north of WGS-84 in Beijing.
        assertEquals(116.404 - 0.0062, stored.lon, 0.0005);
        assertEquals(39.915 - 0.0014, stored.lat, 0.0005);
    }

    @Test
    public void placeFormRejectsEmptyNameAndBadCoordinates() throws Exception {
        ActivityMain main = startMain(false).get();
        menuRow(main, "添加地点");
        ActivityPlaceForm form = next(main, ActivityPlaceForm.class);

        // An empty name is rejected with an error on its field, and the form stays open.
        shadowOf(form).clickMenuItem(R.id.ok);
        assertEquals("必须填写", error(form, R.id.input_layout_name));
        assertFalse(form.isFinishing());

        input(form, R.id.input_layout_name, "桥");
        // "1.2.3" is not a number and an empty latitude is rejected too. Both fields get the same
        // error, and nothing is stored.
        input(form, R.id.input_layout_lon, "1.2.3");
        input(form, R.id.input_layout_lat, "");
        shadowOf(form).clickMenuItem(R.id.ok);
        assertEquals("数值错误", error(form, R.id.input_layout_lon));
        assertEquals("数值错误", error(form, R.id.input_layout_lat));
        assertFalse(form.isFinishing());
        assertTrue(db().placeDao().all().get().isEmpty());
    }

    // ---- place window ----

    @Test
    public void lineToPlaceIsGreenKeptAcrossRestartAndRemovedByPressingAgain() throws Exception {
        long id = storePlace("营地", 39.9, 116.4);
        long other = storePlace("水井", 39.95, 116.5);
        // A last-known fix at latitude 40.1, 0.2° north of the place, where the green line must
        // start.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.1);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<ActivityMain> controller = startMain(true);
        MapView map = controller.get().findViewById(R.id.map);

        // The window's location-to-place button toggles the line. The first press draws it and
        // stores the place id in preferences.
        tap(map, label(map, id)).findViewById(R.id.button_location_to_place).performClick();
        assertLineToPlace(map, fix);
        assertEquals(Long.valueOf(id), storedLineToPlaceId());

        controller.pause().stop().destroy();
        map = startMain(true).get().findViewById(R.id.map);
        // After a restart, the line is drawn again from the stored id and the last-known fix.
        assertLineToPlace(map, fix);

        // Deleting another place keeps the line.
        tap(map, label(map, other)).findViewById(R.id.button_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertLineToPlace(map, fix);
        assertEquals(Long.valueOf(id), storedLineToPlaceId());

        // A second press on the same place removes the line, the distance label at the fix, and
        // the stored id.
        tap(map, label(map, id)).findViewById(R.id.button_location_to_place).performClick();
        assertTrue(lines(map, Color.GREEN).isEmpty());
        assertTrue(markersAt(map, new GeoPoint(40.1, 116.4)).isEmpty());
        assertNull(storedLineToPlaceId());
    }

    @Test
    public void deletePlaceAsksFirstThenRemovesItFromDbAndMap() throws Exception {
        long id = storePlace("旧桥", 39.75, 116.4);
        ActivityMain main = startMain(false).get();
        MapView map = main.findViewById(R.id.map);

        tap(map, label(map, id)).findViewById(R.id.button_delete).performClick();
        // The negative answer keeps the place in the database and on the map.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(db().placeDao().get(id).get());
        assertNotNull(label(map, id));

        // Without a fix the line starts at the map centre, here north of the place.
        View window = tap(map, label(map, id));
        // The centre moves after the window opens but before the button is pressed, so the line
        // starts at (39.9, 116.4).
        map.getController().setCenter(new GeoPoint(39.9, 116.4));
        window.findViewById(R.id.button_location_to_place).performClick();
        // Deleting the place that the line points to also removes the line and clears the stored
        // id.
        tap(map, label(map, id)).findViewById(R.id.button_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertNull(db().placeDao().get(id).get());
        assertTrue(lines(map, Color.GREEN).isEmpty());
        assertNull(storedLineToPlaceId());
        assertNull(label(map, id));
        assertTrue(markersAt(map, new GeoPoint(39.75, 116.4)).isEmpty());
    }

    // ---- plan a route ----

    @Test
    public void planRouteSavesPointsThenNamedTrackShows() throws Exception {
        ActivityMain main = startMain(false).get();
        MapView map = main.findViewById(R.id.map);
        // The road editor takes the menu's place while a route is planned.
        menuRow(main, "规划路线");
        assertEquals(View.VISIBLE, main.findViewById(R.id.road_editor).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_menu).getVisibility());

        List<GeoPoint> added = new ArrayList<>();
        for (GeoPoint p : Arrays.asList(new GeoPoint(39.90, 116.40), new GeoPoint(39.95, 116.45), new GeoPoint(40.0, 116.5))) {
            map.getController().setCenter(p);
            // Each expected point is read back from the map after centring, so the check does not
            // depend on the map landing exactly on p.
            added.add(new GeoPoint(map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude()));
            main.findViewById(R.id.road_editor_add).performClick();
        }
        GeoPoint a = added.get(0), b = added.get(1), c = added.get(2);
        // The delete button drops the last point, c. The draft line keeps two points, and no
        // marker stays at c.
        main.findViewById(R.id.road_editor_del).performClick();
        // The draft line is found by the editor's roadLine colour.
        Polyline road = lines(map, ContextCompat.getColor(main, R.color.roadLine)).get(0);
        assertEquals(2, road.getActualPoints().size());
        assertTrue(markersAt(map, c).isEmpty());

        // Saving hides the editor, removes the draft line, stores a track with the kept points in
        // order, and opens its form with the new id.
        main.findViewById(R.id.road_editor_save).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.road_editor).getVisibility());
        assertFalse(map.getOverlayManager().contains(road));
        ActivityTrackForm form = next(main, ActivityTrackForm.class);
        long id = form.getIntent().getLongExtra("id", 0);
        List<TrackPoint> points = db().trackDao().get(id).get().points;
        assertEquals(2, points.size());
        assertAt(a, new GeoPoint(points.get(0).lat, points.get(0).lon));
        assertAt(b, new GeoPoint(points.get(1).lat, points.get(1).lon));

        input(form, R.id.input_layout_name, "河边路线");
        shadowOf(form).clickMenuItem(R.id.ok);
        returnResult(main, form);
        assertEquals("河边路线", db().trackDao().get(id).get().track.name);
        // The track's label sits at its first point.
        assertAt(a, label(map, id).getPosition());
        // The saved track is drawn with colour text 150,0,0,150, which the test expects as a new
        // route's colour.
        Polyline line = lines(map, ActivityColor.colorTextToColor("150,0,0,150")).get(0);
        assertAt(b, line.getActualPoints().get(1));
    }

    @Test
    public void planRouteCancelConfirmsOnlyWithTwoPointsAndShortSaveStoresNothing() throws Exception {
        ActivityMain main = startMain(true).get();
        MapView map = main.findViewById(R.id.map);
        View editor = main.findViewById(R.id.road_editor);
        // Keeps the start-up notice so the check below can show that cancelling opened no new
        // dialog.
        Dialog notice = ShadowDialog.getLatestDialog();

        menuRow(main, "规划路线");
        main.findViewById(R.id.road_editor_add).performClick();
        // With one point, cancel closes the editor at once, with no dialog.
        main.findViewById(R.id.road_editor_cancel).performClick();
        assertEquals(View.GONE, editor.getVisibility());
        assertSame(notice, ShadowDialog.getLatestDialog());

        menuRow(main, "规划路线");
        main.findViewById(R.id.road_editor_add).performClick();
        main.findViewById(R.id.road_editor_add).performClick(); // same centre: ignored
        // Saving a one-point route closes the editor, opens no form and stores no track.
        main.findViewById(R.id.road_editor_save).performClick();
        assertEquals(View.GONE, editor.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(db().trackDao().all().get().isEmpty());

        menuRow(main, "规划路线");
        main.findViewById(R.id.road_editor_add).performClick();
        map.getController().setCenter(new GeoPoint(40.0, 116.5));
        main.findViewById(R.id.road_editor_add).performClick();
        // With two points, cancel asks first, and the editor stays open until the answer.
        main.findViewById(R.id.road_editor_cancel).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, editor.getVisibility());
        // Confirming removes the draft markers and stores nothing.
        assertTrue(markersAt(map, new GeoPoint(40.0, 116.5)).isEmpty());
        assertTrue(db().trackDao().all().get().isEmpty());
    }

    // ---- track window ----

    @Test
    public void trackWindowShowsLengthEditsAndViewsWholeTrack() throws Exception {
        long id = storeTrack("山路");
        ActivityMain main = startMain(false).get();
        MapView map = main.findViewById(R.id.map);

        View window = tap(map, label(map, id));
        // On a sphere of radius 6378137 m, two gaps of 0.1° of latitude come to about 22.26 km.
        // That rounds to the 22.3 shown.
        assertEquals("线路长度：22.3公里", ((TextView) window.findViewById(R.id.text_distance)).getText().toString());
        map.getController().setCenter(new GeoPoint(30.0, 110.0));
        // The view button fits the whole track: the centre moves to its middle point, (40.0,
        // 116.4), and both ends are in view.
        window.findViewById(R.id.button_view).performClick();
        assertEquals(40.0, map.getMapCenter().getLatitude(), 0.01);
        assertEquals(116.4, map.getMapCenter().getLongitude(), 0.01);
        assertTrue(map.getBoundingBox().contains(39.9, 116.4));
        assertTrue(map.getBoundingBox().contains(40.1, 116.4));

        tap(map, label(map, id)).findViewById(R.id.button_edit).performClick();
        ActivityTrackForm form = next(main, ActivityTrackForm.class);
        assertEquals(id, form.getIntent().getLongExtra("id", 0));
        assertEquals("山路", text(form, R.id.input_layout_name));
    }

    @Test
    public void trackWindowDeleteRemovesTrackPointsAndOverlays() throws Exception {
        long id = storeTrack("旧路");
        ActivityMain main = startMain(false).get();
        MapView map = main.findViewById(R.id.map);
        // Keeps the drawn line so the test can check afterwards that this very overlay was
        // removed.
        Polyline line = lines(map, ActivityColor.colorTextToColor("150,0,0,150")).get(0);

        tap(map, label(map, id)).findViewById(R.id.button_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The rows may be deleted off the main thread, so the test polls until both the points and
        // the track are gone.
        waitFor(() -> count("TrackPoint WHERE trackId", id) == 0 && count("Track WHERE id", id) == 0);
        assertNull(label(map, id));
        assertFalse(map.getOverlayManager().contains(line));
    }

    // ---- helpers ----

    private static Db db() {
        // The database of the application under test, shared by the activities.
        return app().getDb();
    }

    /**
     * The nanoTime id keeps the two places stored in one test apart. The Place constructor takes
     * longitude before latitude.
     */
    private static long storePlace(String name, double lat, double lon) throws Exception {
        long id = System.nanoTime();
        db().placeDao().replace(new Place(id, name, name, lon, lat, "备注", "",
                ActivityColor.DefaultColorText, ActivityTrackForm.DefaultFontSize)).get();
        return id;
    }

    /**
     * Three points 0.1° of latitude apart: 22.3 km.
     */
    private static long storeTrack(String name) throws Exception {
        // Stores three points at longitude 116.4 and latitudes 39.9, 40.0 and 40.1, with point
        // keys 0, 1000 and 2000.
        long id = System.nanoTime();
        db().trackDao().replace(new Track(id, name, name, "备注", "",
                "150,0,0,150", 80, 20)).get();
        List<TrackPoint> points = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            points.add(new TrackPoint(id, 1000L * i, 116.4, 39.9 + 0.1 * i, 0d));
        }
        db().trackPointDao().batchReplace(points).get();
        return id;
    }

    /**
     * tableWhere must end with a column name so that " = ?" completes the clause. The id is bound
     * as a parameter.
     */
    private static int count(String tableWhere, long id) {
        try (Cursor cursor = db().query("SELECT COUNT(*) FROM " + tableWhere + " = ?", new Object[]{id})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Reads the current preference value, which is null once the line is cleared or was never set.
     */
    private static Long storedLineToPlaceId() {
        return RxDataStore.data(app().getPreferencesDataStore()).blockingFirst()
                .get(MyApplication.SETTING_LOCATION_TO_PLACE_ID);
    }

    /**
     * Opens the main menu and clicks one of its rows, whose android:onClick is the app's handler.
     */
    private static void menuRow(ActivityMain main, String text) {
        // The row is looked up by its text, so the menu has to be opened first.
        main.findViewById(R.id.layout_menu).performClick();
        clickText(main, text);
    }

    /**
     * Finds views by their visible text under the content view. It fails, naming the text, unless
     * exactly one matches, then idles so work posted by the click runs.
     */
    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        assertTrue(found.get(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void input(Activity activity, int layoutId, String value) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(value);
    }

    private static String text(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText().getText().toString();
    }

    /**
     * String.valueOf turns a missing error into "null", so comparisons never throw.
     */
    private static String error(Activity activity, int layoutId) {
        return String.valueOf(((TextInputLayout) activity.findViewById(layoutId)).getError());
    }

    /**
     * Answers the latest dialog, which must still be showing, then idles the main looper so the
     * answer's work runs.
     */
    private static void confirm(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the markers (not the tiles: they would go online) and taps the middle of the label;
     * the tap goes through the map's overlays to the topmost one hit, whose own click handles it.
     */
    private static View tap(MapView map, Marker marker) {
        // The bitmap has the map's size, so markers draw with the same projection the tap uses.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        for (Overlay overlay : map.getOverlayManager()) {
            if (overlay instanceof Marker) {
                overlay.draw(canvas, map.getProjection());
            }
        }
        Point p = map.getProjection().toPixels(marker.getPosition(), null);
        // Offsets the tap by half the icon's height below the marker's projected point, to reach
        // the label's middle.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y + marker.getIcon().getIntrinsicHeight() / 2f, 0);
        // The overlay manager returns true only when some overlay takes the tap.
        assertTrue(map.getOverlayManager().onSingleTapConfirmed(event, map));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must open this marker's own window, not one under it.
        assertTrue(marker.isInfoWindowShown());
        return marker.getInfoWindow().getView();
    }

    /**
     * Filters the overlay list by type and test, keeping the list order.
     */
    private static <T extends Overlay> List<T> overlays(MapView map, Class<T> type, Predicate<T> test) {
        List<T> result = new ArrayList<>();
        for (Overlay overlay : map.getOverlayManager()) {
            if (type.isInstance(overlay) && test.test(type.cast(overlay))) {
                result.add(type.cast(overlay));
            }
        }
        return result;
    }

    /**
     * A place's or track's label: the text marker carrying its id.
     */
    private static Marker label(MapView map, long id) {
        // Returns null when no marker has the id, so tests can assert that a label is gone.
        return overlays(map, Marker.class, m -> String.valueOf(id).equals(m.getId())).stream().findFirst().orElse(null);
    }

    private static List<Marker> markersAt(MapView map, GeoPoint point) {
        // Matches markers within 0.5 m of the point, measured by osmdroid's distance.
        return overlays(map, Marker.class, m -> m.getPosition().distanceToAsDouble(point) < 0.5);
    }

    private static List<Polyline> lines(MapView map, int colour) {
        // Matches the outline colour exactly, alpha included.
        return overlays(map, Polyline.class, l -> l.getOutlinePaint().getColor() == colour);
    }

    /**
     * The line must be the only green one and run from the fix to the place stored at (39.9,
     * 116.4).
     */
    private static void assertLineToPlace(MapView map, Location fix) {
        List<Polyline> lines = lines(map, Color.GREEN);
        assertEquals(1, lines.size());
        List<GeoPoint> points = lines.get(0).getActualPoints();
        assertAt(new GeoPoint(fix.getLatitude(), fix.getLongitude()), points.get(0));
        assertAt(new GeoPoint(39.9, 116.4), points.get(1));
        // The distance label sits at my location.
        assertEquals(1, markersAt(map, points.get(0)).size());
    }

    /**
     * Compares within 1e-6 degrees on each axis.
     */
    private static void assertAt(GeoPoint expected, GeoPoint actual) {
        assertEquals(expected.getLatitude(), actual.getLatitude(), 1e-6);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 1e-6);
    }
}
