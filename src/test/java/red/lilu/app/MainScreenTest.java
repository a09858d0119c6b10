/*
 * Drives the main map activity and the settings activity under Robolectric as a user would, then
 * checks the osmdroid overlay list, the views, the dialogs and the stored preferences. Each test
 * starts the main screen through AppTestSupport.startMain and acts on it through its views, the
 * shadow location and sensor managers, or the main looper's clock. Several tests destroy the
 * activity and start a new one to show that a setting or a map position survives a restart. The
 * private helpers at the end feed GPS fixes, count and find markers, read the tile source by
 * reflection and read dialog text.
 */
package red.lilu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.lilu.app.AppTestSupport.app;
import static red.lilu.app.AppTestSupport.startMain;
import static red.lilu.app.AppTestSupport.withText;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.datastore.rxjava3.RxDataStore;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import red.lilu.app.room.Place;
import red.lilu.app.room.Track;
import red.lilu.app.room.TrackPoint;

/**
 * The main map screen and the settings screen, driven as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Seeds one place, one three-point track, a one-point track and an empty track before the
     * screen starts. Each Room write is awaited with get(), so every row exists when the activity
     * loads them at start.
     */
    @Test
    public void startDrawsPlacesAndTracksAndRestoresCentreAndZoom() throws Exception {
        // Place and Track constructors take longitude before latitude, while markersAt and
        // GeoPoint take latitude first, so this place sits at latitude 30.1, longitude 114.1.
        app().getDb().placeDao().replace(new Place(7L, "营地", "yingdi", 114.1, 30.1, "水源", "", "255,0,128,0", 40)).get();
        app().getDb().trackDao().replace(new Track(8L, "小路", "xiaolu", "备注", "", "255,255,0,0", 40, 10)).get();
        app().getDb().trackPointDao().batchReplace(Arrays.asList(
                new TrackPoint(8L, 1L, 114.0, 30.0, 0d),
                new TrackPoint(8L, 2L, 114.01, 30.0, 0d),
                new TrackPoint(8L, 3L, 114.02, 30.0, 0d))).get();
        // Tracks of one point and of none, read before track 8, don't stop it from showing.
        app().getDb().trackDao().replace(new Track(5L, "一点", "yidian", "单点", "", "255,255,0,0", 40, 10)).get();
        app().getDb().trackPointDao().batchReplace(Arrays.asList(new TrackPoint(5L, 1L, 114.2, 30.2, 0d))).get();
        app().getDb().trackDao().replace(new Track(6L, "空", "kong", "", "", "255,255,0,0", 40, 10)).get();

        ActivityController<ActivityMain> controller = startMain(true);
        MapView map = controller.get().findViewById(R.id.map);
        // Two markers stand at the place's exact position; the test counts both, the point and its
        // label.
        assertEquals(2, markersAt(map, 30.1, 114.1));
        // Marker ids are row ids as strings. The title is the place's sixth constructor argument,
        // not its name.
        assertEquals("水源", markerWithId(map, "7").getTitle());
        // A track's label title is the fourth Track argument, the same text that trackWindow tests
        // call a remark.
        assertEquals("备注", markerWithId(map, "8").getTitle());
        // The one-point track still gets a label, placed at its only point, latitude 30.2.
        assertEquals(30.2, markerWithId(map, "5").getPosition().getLatitude(), 1e-9);
        // Exactly one polyline has three points, which can only be track 8's. This does not check
        // whether the shorter tracks draw a line of their own.
        assertEquals(1, map.getOverlayManager().stream()
                .filter(o -> o instanceof Polyline && ((Polyline) o).getActualPoints().size() == 3).count());

        map.getController().setZoom(15.5);
        map.getController().setCenter(new GeoPoint(30.5, 114.3));
        // The full teardown runs the activity's pause, stop and destroy callbacks. The next start
        // can show this centre and zoom only if they were kept during this teardown.
        controller.pause().stop().destroy();

        MapView again = startMain(true).get().findViewById(R.id.map);
        // The centre is compared within 1e-4 degrees and the zoom within 1e-6.
        assertEquals(30.5, again.getMapCenter().getLatitude(), 1e-4);
        assertEquals(114.3, again.getMapCenter().getLongitude(), 1e-4);
        assertEquals(15.5, again.getZoomLevelDouble(), 1e-6);
    }

    @Test
    public void firstOpenNoticeComesBackUntilLowKeyIsPressed() {
        ActivityController<ActivityMain> first = startMain(true);
        AlertDialog notice = latestDialog();
        assertTrue(notice.isShowing());
        assertTrue(message(notice).contains("低调"));
        // The negative button closes the notice. The second start shows it again, so this choice
        // is not remembered.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so work posted by the click runs before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        first.pause().stop().destroy();

        ActivityController<ActivityMain> second = startMain(true);
        AlertDialog again = latestDialog();
        // A different dialog instance shows that the notice was built again on this start, not
        // carried over.
        assertNotSame(notice, again);
        assertTrue(again.isShowing());
        // The positive button is the one whose answer is remembered. The third start below proves
        // it.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        second.pause().stop().destroy();

        startMain(true);
        // The latest dialog is still the second notice, so the third start opened no dialog at
        // all.
        assertSame(again, latestDialog());
    }

    @Test
    public void locationPermissionIsAskedForAndItsAnswerHandled() {
        // With false, the screen is seen to ask for fine location during start. The request is
        // read back from the shadow activity so it can be answered by hand.
        ActivityMain activity = startMain(false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        TextView location = activity.findViewById(R.id.text_location);
        // The track switch stays disabled while location permission is unanswered.
        assertFalse(activity.findViewById(R.id.switch_track).isEnabled());

        // Calls the activity's result callback directly, as the system does after the user
        // answers. A denial brings up a dialog, and the switch stays disabled.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(message(latestDialog()).startsWith("没有获取位置信息的权限"));
        assertFalse(activity.findViewById(R.id.switch_track).isEnabled());

        // Grants the permission in the shadow application as well. Any permission check the
        // activity makes after the callback then agrees with the granted result.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the location text shows a waiting message and tracking can be switched on.
        assertEquals("正在获取位置信息", location.getText().toString());
        assertTrue(activity.findViewById(R.id.switch_track).isEnabled());
    }

    @Test
    public void menuOpensClosesAndLayerIsSwitchedTickedAndRemembered() {
        ActivityController<ActivityMain> controller = startMain(true);
        ActivityMain activity = controller.get();
        View menuA = activity.findViewById(R.id.layout_menu_a);
        // The menu button toggles menu A between VISIBLE and INVISIBLE, never GONE, so the menu
        // keeps its place in the layout.
        activity.findViewById(R.id.layout_menu).performClick();
        assertEquals(View.VISIBLE, menuA.getVisibility());
        activity.findViewById(R.id.layout_menu).performClick();
        assertEquals(View.INVISIBLE, menuA.getVisibility());

        MapView map = activity.findViewById(R.id.map);
        // The satellite source is the default layer, and its radio icon starts ticked.
        assertEquals("mapbox-satellite-streets-v11", tileLayer(map));
        assertTicked(activity, R.id.layer_satellite_check, R.id.layer_height_check);

        // Choosing the height layer swaps the tile source, and it also swaps which of the two
        // radio icons is ticked.
        activity.findViewById(R.id.layer_height).performClick();
        assertEquals("mapbox-outdoors-v11", tileLayer(map));
        assertTicked(activity, R.id.layer_height_check, R.id.layer_satellite_check);
        // The old tile layer is replaced, not stacked.
        assertEquals(1, map.getOverlayManager().stream().filter(o -> o instanceof TilesOverlay).count());
        controller.pause().stop().destroy();

        ActivityMain restarted = startMain(true).get();
        // The layer chosen before the teardown comes back on a fresh start, along with its tick.
        assertEquals("mapbox-outdoors-v11", tileLayer(restarted.findViewById(R.id.map)));
        assertTicked(restarted, R.id.layer_height_check, R.id.layer_satellite_check);
        restarted.findViewById(R.id.layer_satellite).performClick();
        assertEquals("mapbox-satellite-streets-v11", tileLayer(restarted.findViewById(R.id.map)));
        assertTicked(restarted, R.id.layer_satellite_check, R.id.layer_height_check);
    }

    @Test
    public void gpsFixFillsTextMovesMarkerAndTapFollows() {
        ActivityMain activity = startMain(true).get();
        MapView map = activity.findViewById(R.id.map);
        map.getController().setZoom(18.0);
        // Counts the markers before any fix, so the checks below show that the first fix adds
        // exactly one marker.
        int markersBefore = markerCount(map);

        feed(activity, 30.0, 114.0, 52.4);
        // The text puts longitude before latitude. The altitude of 52.4 is shown as 52, with no
        // fraction.
        assertEquals("经:" + Gis.LATLON_FORMAT.format(114.0) + " 纬:" + Gis.LATLON_FORMAT.format(30.0) + " 高:52米",
                ((TextView) activity.findViewById(R.id.text_location)).getText().toString());
        assertEquals(1, markersAt(map, 30.0, 114.0));
        assertEquals(markersBefore + 1, markerCount(map));

        // A second fix moves the existing location marker instead of adding one. Nothing is left
        // at the old spot, and the total stays at one more than before.
        feed(activity, 30.001, 114.001, 50);
        assertEquals(0, markersAt(map, 30.0, 114.0));
        assertEquals(1, markersAt(map, 30.001, 114.001));
        assertEquals(markersBefore + 1, markerCount(map));

        // A tap on my-location centres the map on the last fix, hides the centre image and starts
        // following. The next fix then moves the map again.
        activity.findViewById(R.id.layout_my_location).performClick();
        assertCentre(map, 30.001, 114.001);
        assertEquals(View.GONE, activity.findViewById(R.id.image_center).getVisibility());
        feed(activity, 30.002, 114.002, 50);
        assertCentre(map, 30.002, 114.002);
    }

    @Test
    public void longPressFollowsWithOffsetTouchEndsFollowingAndNoFixOnlyToasts() {
        ActivityMain activity = startMain(true).get();
        MapView map = activity.findViewById(R.id.map);
        View myLocation = activity.findViewById(R.id.layout_my_location);
        map.getController().setZoom(18.0);
        map.getController().setCenter(new GeoPoint(10.0, 10.0));
        // With no fix yet, the tap only shows a toast and the map stays where it was.
        myLocation.performClick();
        assertEquals("暂时没有位置信息!", ShadowToast.getTextOfLatestToast());
        assertCentre(map, 10.0, 10.0);

        feed(activity, 30.0, 114.0, 50);
        // The centre is now 0.01° north of the fix.
        map.getController().setCenter(new GeoPoint(30.01, 114.0));
        // A long press follows while keeping that offset. The fix moves to (30.001, 114.001), so
        // the centre moves to (30.011, 114.001).
        assertTrue(myLocation.performLongClick());
        feed(activity, 30.001, 114.001, 50);
        assertCentre(map, 30.011, 114.001);

        // Any touch on the map ends following. The centre image shows again, and a later fix
        // leaves the centre where it was.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_center).getVisibility());
        feed(activity, 30.002, 114.002, 50);
        assertCentre(map, 30.011, 114.001);
    }

    @Test
    public void locationTextTurnsYellowWhenTheFixIsStale() {
        ActivityMain activity = startMain(true).get();
        TextView location = activity.findViewById(R.id.text_location);
        // A fix taken 40 s ago is stale at the first check, 30 s after start.
        feed(activity, 30.0, 114.0, 50, 40_000);
        // feed has already advanced the clock 6 s, 4 s before the fix and 2 s after it. Adding 26
        // s brings it to 32 s, just past the first check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertEquals(Color.YELLOW, location.getCurrentTextColor());
        // A fresh fix with age 0. feed adds 6 s and the next idle adds 24 s, about 62 s in all,
        // and by then the colour is no longer yellow.
        feed(activity, 30.001, 114.001, 50, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertFalse(location.getCurrentTextColor() == Color.YELLOW);
    }

    @Test
    public void sensorsTurnTheHeadingImageWhileShown() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager starts with no sensors, so both sensors are created and
        // registered before the activity starts and looks them up.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        ActivityController<ActivityMain> controller = startMain(true);
        ImageView heading = controller.get().findViewById(R.id.image_device_orientation);
        // The heading image stays hidden until readings arrive.
        assertEquals(View.GONE, heading.getVisibility());

        // Lying flat, magnetic north to the device's left: the top points east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-30f, 0f, -40f}).build());
        assertEquals(View.VISIBLE, heading.getVisibility());
        // The image rotation reads 90°, the heading of the device's top in this setup.
        assertEquals(90f, heading.getRotation(), 0.01f);

        // Paused, the screen no longer listens.
        controller.pause();
        // This reverses the horizontal field, putting north to the right, which would give a
        // heading of west. The unchanged rotation shows the listener is gone after pause.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{30f, 0f, -40f}).build());
        assertEquals(90f, heading.getRotation(), 0.01f);
    }

    @Test
    public void turningTheDeviceReLaysTheMenus() {
        ActivityController<ActivityMain> controller = startMain(true);
        ActivityMain activity = controller.get();
        View menuB = activity.findViewById(R.id.layout_menu_b);
        // In portrait, menu B hangs below menu A.
        assertEquals(R.id.layout_menu_a, ((ConstraintLayout.LayoutParams) menuB.getLayoutParams()).topToBottom);
        activity.findViewById(R.id.layout_menu).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_menu_box_c).getVisibility());

        // The same activity instance comes back, so the screen handles the rotation itself rather
        // than being recreated. It re-lays menu B to the start of menu A, aligned at the top.
        controller.configurationChange(orientation(activity, Configuration.ORIENTATION_LANDSCAPE));
        assertSame(activity, controller.get());
        ConstraintLayout.LayoutParams land = (ConstraintLayout.LayoutParams) menuB.getLayoutParams();
        assertEquals(R.id.layout_menu_a, land.endToStart);
        assertEquals(R.id.layout_menu_a, land.topToTop);
        // Landscape shows box B and hides box C. Rotating back to portrait shows box C again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_menu_box_b).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_menu_box_c).getVisibility());

        controller.configurationChange(orientation(activity, Configuration.ORIENTATION_PORTRAIT));
        ConstraintLayout.LayoutParams port = (ConstraintLayout.LayoutParams) menuB.getLayoutParams();
        assertEquals(R.id.layout_menu_a, port.endToEnd);
        assertEquals(R.id.layout_menu_a, port.topToBottom);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_menu_box_c).getVisibility());
    }

    @Test
    public void settingsStoreTilesScaledToDpiAndShowCacheNotice() {
        ActivityController<ActivityMain> controller = startMain(true);
        ActivityMain main = controller.get();
        main.findViewById(R.id.layout_menu).performClick();
        // Opens the settings row in the open menu by its text, which is searched for across the
        // whole window.
        withText(main.getWindow().getDecorView(), "设置").performClick();
        ActivitySetting setting = AppTestSupport.next(main, ActivitySetting.class);

        SwitchMaterial scaled = setting.findViewById(R.id.switch_map_tiles_scaled_to_dpi);
        // Scaling tiles to the screen density is off by default.
        assertFalse(scaled.isChecked());
        scaled.performClick();
        // The switch writes straight to the preferences DataStore. blockingFirst reads the value
        // that is current now.
        assertTrue(RxDataStore.data(app().getPreferencesDataStore()).blockingFirst()
                .get(MyApplication.SETTING_MAP_TILES_SCALED_TO_DPI));
        // The change only shows a restart notice. The map picks it up only on the new start below.
        assertEquals("需要重启应用, 设置才会生效!", message(latestDialog()));

        // The map-cache row opens an information dialog and nothing else.
        setting.findViewById(R.id.text_cache_map).performClick();
        assertEquals("还在评估要不要在手机上开放此功能。", message(latestDialog()));

        controller.pause().stop().destroy();
        MapView map = startMain(true).get().findViewById(R.id.map);
        // After the restart, the new map is built with tiles scaled to density.
        assertTrue(map.isTilesScaledToDpi());
    }

    /**
     * Feeds a fresh fix, with age 0.
     */
    private static void feed(ActivityMain activity, double lat, double lon, double alt) {
        feed(activity, lat, lon, alt, 0);
    }

    private static void feed(ActivityMain activity, double lat, double lon, double alt, long ageMillis) {
        // The app asks for fixes at least 3 s apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        // The wall-clock time is backdated by ageMillis, which is what makes a fix look stale.
        fix.setTime(System.currentTimeMillis() - ageMillis);
        // The elapsed-realtime stamp stays at the current clock, so only getTime carries the age.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow location manager passes the fix to the listeners the activity registered.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Lets the follow animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Compares within 1e-4 degrees, about 11 m of latitude.
     */
    private static void assertCentre(MapView map, double lat, double lon) {
        IGeoPoint centre = map.getMapCenter();
        assertEquals(lat, centre.getLatitude(), 1e-4);
        assertEquals(lon, centre.getLongitude(), 1e-4);
    }

    private static int markerCount(MapView map) {
        return (int) map.getOverlayManager().stream().filter(o -> o instanceof Marker).count();
    }

    /**
     * Matches only markers within 1e-9 degrees of the point, that is, ones placed at exactly these
     * coordinates.
     */
    private static int markersAt(MapView map, double lat, double lon) {
        int count = 0;
        for (Overlay o : map.getOverlayManager()) {
            if (o instanceof Marker && Math.abs(((Marker) o).getPosition().getLatitude() - lat) < 1e-9
                    && Math.abs(((Marker) o).getPosition().getLongitude() - lon) < 1e-9) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fails the test when no marker has the id, instead of returning null.
     */
    private static Marker markerWithId(MapView map, String id) {
        for (Overlay o : map.getOverlayManager()) {
            if (o instanceof Marker && id.equals(((Marker) o).getId())) {
                return (Marker) o;
            }
        }
        throw new AssertionError("no marker " + id);
    }

    private static String tileLayer(MapView map) {
        // The tile layer shows its source nowhere but in its provider.
        try {
            Field provider = TilesOverlay.class.getDeclaredField("mTileProvider");
            provider.setAccessible(true);
            // Takes the first overlay in the list as the tile overlay, so this works only while
            // the tile layer stays first.
            return ((MapTileProviderBase) provider.get(map.getOverlayManager().get(0))).getTileSource().name();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Compares the resource id each drawable was created from, not the pixels.
     */
    private static void assertTicked(ActivityMain activity, int checked, int unchecked) {
        assertEquals(R.drawable.ic_radio_button_checked,
                shadowOf(((ImageView) activity.findViewById(checked)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_radio_button_unchecked,
                shadowOf(((ImageView) activity.findViewById(unchecked)).getDrawable()).getCreatedFromResId());
    }

    private static Configuration orientation(ActivityMain activity, int orientation) {
        // Copies the current configuration, so only the orientation differs in what the controller
        // receives.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        return config;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog's standard message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

}
