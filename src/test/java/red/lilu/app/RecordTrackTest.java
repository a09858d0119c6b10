/*
 * Drives track recording end to end under Robolectric: clicking the switch asks the system to
 * start FService, which switchOn then builds and starts by hand, and fix feeds simulated GPS
 * locations through the service's LocationManager and idles the main looper so the results reach
 * ActivityMain. The first test checks that the red recording line grows with each location and
 * that switching off saves one two-point track, shown on the map. The second checks the dialog for
 * a one-point recording, a fresh red line for a new recording, and the outcome of denied
 * permission. fixTime advances across calls within one test.
 */
package red.lilu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.lilu.app.AppTestSupport.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import red.lilu.app.room.TrackPoints;

/**
 * Recording a track: the record switch runs FService, which stores and broadcasts each fix and saves a track.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTrackTest {
    /**
     * Starts at the current elapsed realtime so simulated locations carry increasing timestamps;
     * JUnit builds a new instance per test, so each test starts afresh.
     */
    private long fixTime = SystemClock.elapsedRealtime();

    @Test
    public void switchRecordsFixesAndSavesThemAsTrack() throws Exception {
        ActivityMain main = AppTestSupport.startMain(true).get();
        SwitchMaterial switchTrack = main.findViewById(R.id.switch_track);
        ServiceController<FService> service = switchOn(switchTrack);

        fix(service, 30.0, 110.0);
        Polyline red = recordLine(main);
        assertNotNull(red);
        // Capturing the current size makes the next check depend only on the line growing by one
        // point, not on how many points it already held.
        int size = red.getActualPoints().size();
        fix(service, 30.001, 110.001);
        assertEquals(size + 1, red.getActualPoints().size());
        assertEquals(30.001, red.getActualPoints().get(size).getLatitude(), 1e-9);
        // Polls rather than checking once, so the test waits until both locations are counted as
        // temporary points in the database.
        AppTestSupport.waitFor(() -> tempCount() == 2);

        // The second click turns the switch off, which must ask the system to stop FService.
        switchTrack.performClick();
        assertEquals(FService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Robolectric does not destroy the stopped service itself, so this plays the system's
        // part; idling afterwards lets the resulting main-thread work finish before the database
        // is read.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        List<TrackPoints> tracks = app().getDb().trackDao().all().get();
        assertEquals(1, tracks.size());
        assertEquals(2, tracks.get(0).points.size());
        assertEquals(0L, tempCount());
        assertNull(recordLine(main));
        // ActivityMain reloaded after the PlaceTrackChange broadcast and draws the saved track.
        boolean shown = false;
        // Any two-point polyline whose first and second latitudes match the recorded order counts,
        // hence the |= over all overlays.
        for (Overlay overlay : map(main).getOverlayManager()) {
            if (overlay instanceof Polyline && ((Polyline) overlay).getActualPoints().size() == 2) {
                List<GeoPoint> points = ((Polyline) overlay).getActualPoints();
                shown |= points.get(0).getLatitude() == 30.0 && points.get(1).getLatitude() == 30.001;
            }
        }
        assertTrue(shown);
    }

    @Test
    public void tooFewPointsOrNoPermissionIsReported() throws Exception {
        ActivityMain main = AppTestSupport.startMain(true).get();
        SwitchMaterial switchTrack = main.findViewById(R.id.switch_track);
        ServiceController<FService> service = switchOn(switchTrack);
        // Only one location is recorded before stopping, which is expected to be reported as too
        // few points rather than saved.
        fix(service, 30.0, 110.0);
        AppTestSupport.waitFor(() -> tempCount() == 1);
        switchTrack.performClick();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("记录轨迹出现问题", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("没有记录任何轨迹"));
        assertEquals(0L, tempCount());
        assertTrue(app().getDb().trackDao().all().get().isEmpty());

        // A second recording in the same screen draws its own red line, without the old point.
        ServiceController<FService> again = switchOn(switchTrack);
        fix(again, 31.0, 111.0);
        Polyline red = recordLine(main);
        assertNotNull(red);
        // Every point must have latitude 31.0, proving the earlier 30.0 point was not carried into
        // the new line.
        for (GeoPoint point : red.getActualPoints()) {
            assertEquals(31.0, point.getLatitude(), 1e-9);
        }

        // With fine location denied, the service is only created, never given a start command; it
        // is expected to show a message and stop itself.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<FService> denied = Robolectric.buildService(FService.class, new Intent(app(), FService.class)).create();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("没有位置信息权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(denied.get()).isStoppedBySelf());
    }

    /**
     * Turns the switch on and runs the service the app asked for, as the system would.
     */
    private static ServiceController<FService> switchOn(SwitchMaterial switchTrack) {
        switchTrack.performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(FService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 match what the system passes on a first start.
        ServiceController<FService> service = Robolectric.buildService(FService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private void fix(ServiceController<FService> service, double lat, double lon) {
        // Each location is 10 seconds after the previous one.
        fixTime += 10_000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Converts milliseconds to nanoseconds, e.g. 5_000 ms becomes 5_000_000_000 ns.
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        LocationManager locationManager = (LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long tempCount() {
        try {
            // Blocks on the Room future; any failure is rethrown as AssertionError so the helper
            // can be used inside the waitFor lambda.
            return app().getDb().trackPointDao().getTempCount().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static MapView map(ActivityMain main) {
        return main.findViewById(R.id.map);
    }

    private static Polyline recordLine(ActivityMain main) {
        for (Overlay overlay : map(main).getOverlayManager()) {
            // The recording line is recognised only by its red outline; returning null lets tests
            // assert it has been removed.
            if (overlay instanceof Polyline && ((Polyline) overlay).getOutlinePaint().getColor() == Color.RED) {
                return (Polyline) overlay;
            }
        }
        return null;
    }
}
