/*
 * Shows an osmdroid map with a tile overlay, the places and tracks stored in the Room database,
 * the device's GPS position, a compass arrow driven by accelerometer and magnetometer readings,
 * and the red line of a track being recorded by FService. onCreate configures osmdroid, builds the
 * UI, starts a repeating staleness check on the location text and watches device rotation, then
 * calls init. init restores the map view from DataStore preferences, draws places and tracks,
 * registers the local broadcast receiver and calls initLocation. HashMaps keyed by database id
 * hold each place's and track's overlays, so the show, delete, reshow and zoom-to methods find and
 * replace the same objects. Settings are written with blocking DataStore updates on the calling
 * thread.
 */
package red.lilu.app;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava3.RxDataStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.common.collect.Lists;

import io.reactivex.rxjava3.core.Single;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.joda.time.LocalDateTime;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapView;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;

import red.lilu.app.databinding.ActivityMainBinding;
import red.lilu.app.room.Db;
import red.lilu.app.room.Place;
import red.lilu.app.room.Track;
import red.lilu.app.room.TrackPoint;
import red.lilu.app.room.TrackPoints;

/**
 * The activity is itself the SensorEventListener, so onResume registers this one object for both
 * sensors and onSensorChanged tells them apart by sensor type.
 */
public class ActivityMain extends AppCompatActivity implements SensorEventListener {
    /**
     * Action names that init adds to the receiver's filter. The two map-view actions carry an "id"
     * long extra, and the record-track update carries a "location" Parcelable that
     * LocalBroadcastReceiver reads.
     */
    public static final String LocalBroadcastActionPlaceTrackChange = "LocalBroadcastActionPlaceTrackChange";
    public static final String LocalBroadcastActionMapViewPlace = "LocalBroadcastActionMapViewPlace";
    public static final String LocalBroadcastActionMapViewTrack = "LocalBroadcastActionMapViewTrack";
    public static final String LocalBroadcastActionRecordTrackLocationUpdate = "LocalBroadcastActionRecordTrackLocationUpdate";
    private static final String LOG_TAG = "调试";
    /**
     * Request codes keep the permission callback apart from the two edit screens, whose results
     * onActivityResult reloads and redraws.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1;
    private static final int REQUEST_CODE_PLACE_EDIT = 2;
    private static final int REQUEST_CODE_TRACK_EDIT = 3;
    /**
     * Zoom bounds shared by the map's limits and the tile source, so tiles are only requested for
     * zoom levels 4 to 18; mapShowPlace and mapShowTrack also use the maximum.
     */
    private static final int MAP_ZOOM_MAX = 18;
    private static final int MAP_ZOOM_MIN = 4;
    /**
     * A fix older than 30 seconds counts as stale. The same value is the period of the handler's
     * repeating check, so the text color can lag the real age by up to one period.
     */
    private static final long LocationExpireTime = 30 * 1000L;
    private Handler handler;
    private ActivityMainBinding binding;
    private SensorManager sensorManager;
    private OrientationEventListener orientationEventListener;
    /**
     * Written only by screenLandscapeChange; onSensorChanged reads it to correct the heading, and
     * the menu reads it to choose which of boxes B and C to show.
     */
    private boolean isLandscape;
    private ObjectAnimator recordTrackAnimator;
    private Intent serviceIntent;
    /**
     * Set when onCreate finds FService among the running services, or from a running-state
     * broadcast; initLocation restarts the service when the record setting is on but this is
     * false.
     */
    private boolean serviceRunning = false;
    private Db db;
    /**
     * Static, so all instances share it; each onCreate assigns it again before anything else uses
     * it.
     */
    private static MyApplication application;
    private LocalBroadcastManager localBroadcastManager;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Latest fix from the GPS listener; only the staleness check in the handler reads it.
     */
    private Location lastLocation;
    /**
     * Red line of the recording in progress. Null means the next update rebuilds it from the
     * temporary points in the database, which is why switching recording off resets it.
     */
    private Polyline recordTrackPolyline;
    /**
     * Overlays keyed by database id. The show methods remove the entry already stored for an id
     * before adding a new one, so one place has at most one dot and one label, and one track at
     * most one line and one label.
     */
    private final HashMap<Long, Marker> placePointMarkerMap = new HashMap<>();
    private final HashMap<Long, Marker> placeTextMarkerMap = new HashMap<>();
    private final HashMap<Long, Marker> trackTextMarkerMap = new HashMap<>();
    private final HashMap<Long, Polyline> trackPolylineMap = new HashMap<>();
    /**
     * Id of the place the green line from my position leads to, or null for none. It is mirrored
     * in SETTING_LOCATION_TO_PLACE_ID, so initLocation can restore the line after a restart.
     */
    private Long locationToPlaceID;
    private Marker locationToPlaceTextMarker;
    private Polyline locationToPlacePolyline;
    private Marker myLocationMarker;
    /**
     * Each sensor event carries only one sensor's values, so the last reading of each sensor is
     * kept here until the other one arrives; the rotation matrix and angles are reused buffers
     * filled on every event.
     */
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];
    /**
     * While following, each new fix pans the map to the fix plus these offsets in degrees; a tap
     * sets both offsets to zero, and a long press sets them to the distance between the map center
     * and the fix.
     */
    private boolean isFollowMyLocation = false;
    private double followMyLocationOffsetOfLon = 0d;
    private double followMyLocationOffsetOfLat = 0d;

    /**
     * Runs once per activity instance. The order matters: osmdroid settings, then the layout, then
     * the handler, rotation state and service check, and only then init, which depends on all of
     * them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //osmdroid设置缓存和配置文件
        Configuration.getInstance().load(getApplicationContext(), getSharedPreferences("osmdroid", Context.MODE_PRIVATE));
        // These osmdroid settings run before setContentView, so the map view created by inflation
        // sees them; the tile cache goes in the external cache dir and the base path under the
        // app's documents folder.
        Configuration.getInstance().setOsmdroidTileCache(getExternalCacheDir());
        Configuration.getInstance().setOsmdroidBasePath(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

        //从绑定布局生成界面
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        application = (MyApplication) getApplication();
        db = application.getDb();

        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastReceiver = new LocalBroadcastReceiver();

        // Only used below to check whether FService is already running.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // This one intent both starts and stops FService, here and in switchRecordTrack.
        serviceIntent = new Intent(getApplicationContext(), FService.class);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Main-thread handler for message 1. Each handling posts message 1 again after
        // LocationExpireTime, so the check repeats until onDestroy removes the pending message.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Example: a fix taken 45 s ago gives 45000 > 30000, so the text turns yellow; a
                // fix 10 s old gets the theme color back. No fix at all also means yellow.
                if (msg.what == 1) {
                    //更新定位状态
                    if (lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() > LocationExpireTime) {
                        binding.textLocation.setTextColor(Color.YELLOW);
                    } else {
                        binding.textLocation.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorOnPrimary));
                    }
                    //重复以上逻辑
                    handler.sendEmptyMessageDelayed(1, LocationExpireTime);
                }
            }
        };
        // Starts the cycle; the first check runs after 30 s, so the text keeps its initial color
        // until then.
        handler.sendEmptyMessageDelayed(1, LocationExpireTime);

        // A display rotated 90 or 270 degrees counts as landscape for the first layout.
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        //初始化屏幕样式
        screenLandscapeChange(displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270);

        // A turn straight from one landscape side to the other leaves the configuration
        // orientation landscape, so onConfigurationChanged skips it. This listener catches that
        // flip and reruns screenLandscapeChange(true), whose margins depend on the display
        // rotation.
        orientationEventListener = new OrientationEventListener(ActivityMain.this) {
            // tempDeviceRotation is the last rotation bucket seen; tempLandscapeDeviceRotation is
            // the landscape side last seen, or -1 once the device has been upright again.
            private int tempDeviceRotation = displayRotation;
            private int tempLandscapeDeviceRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                // Without system auto-rotate the screen does not turn, so there is no relayout to
                // wait for.
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
                    //不允许自动旋转
                    return;
                }
                //设备顶部朝向
                int deviceRotation = Surface.ROTATION_0;
                boolean landscape = false;
                // Sensor degrees map to display rotations in 90-degree buckets: 100 falls in 46 to
                // 135 and becomes ROTATION_270 in landscape, 200 becomes ROTATION_180 and is not
                // landscape, while 0 to 45, 316 to 359 and the -1 reported when the device lies
                // flat stay ROTATION_0.
                if (orientation > 45 && orientation <= 135) {
                    deviceRotation = Surface.ROTATION_270;
                    landscape = true;
                } else if (orientation > 135 && orientation <= 225) {
                    deviceRotation = Surface.ROTATION_180;
                } else if (orientation > 225 && orientation <= 315) {
                    deviceRotation = Surface.ROTATION_90;
                    landscape = true;
                }
                // Only a change of bucket matters, so small wobbles within one bucket do nothing.
                if (deviceRotation != tempDeviceRotation) {
                    Log.d(LOG_TAG, String.format(Locale.CHINA, "OrientationEventListener检测到屏幕旋转变化 设备顶部方向: %d 到 %d, 横屏状态: %s", tempDeviceRotation, deviceRotation, landscape));
                    tempDeviceRotation = deviceRotation;
                    if (landscape) {
                        // A change from one landscape side straight to the other. The first
                        // landscape reading after upright only records the side, because the
                        // configuration change already handles that case.
                        if (tempLandscapeDeviceRotation != -1 && tempLandscapeDeviceRotation != deviceRotation) {
                            //设备在横屏, 并且设备朝向发生变化, 比如左横置到右横置或是右横置到左横置
                            Log.d(LOG_TAG, "OrientationEventListener检测到设备同在横置状态, 但顶部朝向发生了左右变化: 等待屏幕旋转");
                            //等待屏幕旋转
                            CompletableFuture.runAsync(() -> {
                                // Polls the display rotation on the application's executor every
                                // 500 ms until it matches the new side. After four polls, about
                                // two seconds, it gives up and leaves the layout as it is.
                                int count = 0;
                                while (ActivityMain.this.getWindowManager().getDefaultDisplay().getRotation() != tempDeviceRotation) {
                                    count++;
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        Log.w(LOG_TAG, e);
                                    }
                                    if (count == 4) {
                                        Log.w(LOG_TAG, "OrientationEventListener等待屏幕旋转超时!");
                                        return;
                                    }
                                }
                                // The layout change has to run on the UI thread, so it is posted
                                // with runOnUiThread from this worker.
                                Log.d(LOG_TAG, "OrientationEventListener检测到设备同在横置状态, 但顶部朝向发生了左右变化: 屏幕已经旋转");
                                //切换到对应转屏
                                ActivityMain.this.runOnUiThread(() -> ActivityMain.this.screenLandscapeChange(true));
                            }, application.getExecutorService());
                        }
                        // Remembering the side lets the next differing landscape reading be
                        // recognized as a flip.
                        tempLandscapeDeviceRotation = deviceRotation;
                    } else if (deviceRotation == Surface.ROTATION_0) {
                        // Only upright resets the side. Passing through ROTATION_180 keeps it, so
                        // a turn through upside down to the other landscape side still counts as a
                        // flip.
                        tempLandscapeDeviceRotation = -1;
                    }
                }
            }
        };
        // Disabled again in onDestroy.
        orientationEventListener.enable();

        // A service whose class name matches FService marks recording as already running, for
        // example when the activity is created again while the service kept going.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo rsi : runningServices) {
            if (rsi.service.getClassName().equals(FService.class.getName())) {
                Log.i(LOG_TAG, "服务正在运行");
                serviceRunning = true;
            }
        }

        // init registers the receiver and may start the service, so it runs only after the
        // manager, receiver, intent and serviceRunning are ready.
        init();

        // The callback gets a version name, ignores it, and opens the about screen whenever it is
        // invoked.
        application.updateFromDNS("android.app.example", versionName ->
                startActivity(new Intent(getApplicationContext(), ActivityAbout.class)));
    }

    /**
     * Both sensors are registered on each resume and unregistered in onPause, so the compass only
     * runs while the activity is visible; both feed the same onSensorChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "重显");
        // sensorManager is assigned in onCreate, which runs before the first onResume; this guard
        // covers a null system service.
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Saves the map center and zoom on every pause, and init reads them back on the next start.
     * blockingSubscribe waits for the write, so it has finished before onPause returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "暂停");
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Center and zoom are read here on the UI thread, and the update lambda only receives the
        // captured values.
        IGeoPoint mapCenterPoint = binding.map.getMapCenter();
        double mapZoomLevel = binding.map.getZoomLevelDouble();
        Single<Preferences> updateResult = RxDataStore.updateDataAsync(application.getPreferencesDataStore(), p -> {
                    MutablePreferences mp = p.toMutablePreferences();
                    mp.set(MyApplication.SETTING_MAP_CENTER_LAT, mapCenterPoint.getLatitude());
                    mp.set(MyApplication.SETTING_MAP_CENTER_LON, mapCenterPoint.getLongitude());
                    mp.set(MyApplication.SETTING_MAP_ZOOM_LEVEL, mapZoomLevel);
                    return Single.just(mp);
                }
        );
        updateResult.blockingSubscribe();
    }

    /**
     * Undoes what onCreate and init registered: the orientation listener, the broadcast receiver,
     * GPS updates and the pending staleness message. Sensors are already released in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清理监听器
        orientationEventListener.disable();
        orientationEventListener = null;
        //移除本地广播器
        localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
        //清理定位相关资源
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        //清理更新多线程
        handler.removeMessages(1);
    }

    /**
     * Only the location request is handled. A grant reruns initLocation, which returned early
     * while the permission was missing; a denial or an empty result shows the warning dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocation();
            } else {
                showNoLocationPermissionTip();
            }
        }
    }

    /**
     * Both edit screens return the saved row id in "id". The row is reloaded and redrawn, and the
     * show methods replace any overlays already drawn for that id. A failed lookup is logged and
     * leaves the map as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PLACE_EDIT && resultCode == RESULT_OK && data != null) {
            long id = data.getLongExtra("id", 0L);
            try {
                // get() blocks the UI thread until the DAO query finishes.
                Place place = db.placeDao().get(id).get();
                showPlace(place);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        } else if (requestCode == REQUEST_CODE_TRACK_EDIT && resultCode == RESULT_OK && data != null) {
            long id = data.getLongExtra("id", 0L);
            try {
                TrackPoints trackPoints = db.trackDao().get(id).get();
                showTrack(trackPoints);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        }
    }

    /**
     * Runs for each accelerometer or magnetometer event and turns the latest pair of readings into
     * a heading in degrees for the arrow image.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        //获取数据存入数组中
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copies only three values into this sensor's buffer, while the other sensor keeps its
            // previous reading.
            System.arraycopy(event.values, 0, accelerometerReading, 0, accelerometerReading.length);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerReading, 0, magnetometerReading.length);
        }
        //获取设备旋转矩阵
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
        //获取设备方向数据
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        // Azimuth as 0 to 359 degrees: -0.5 rad is about -29 degrees, adding 360 gives 331, and
        // the modulo leaves 331.
        long azimuth = (Math.round(Math.toDegrees(orientationAngles[0])) + 360) % 360;
        long pitch = Math.round(Math.toDegrees(orientationAngles[1]));
        long roll = Math.round(Math.toDegrees(orientationAngles[2]));
        // In landscape the top of the screen lies along the device's side, so the heading is
        // shifted 90 degrees: roll between -45 and -135 with pitch under 45 adds 90, and roll
        // between 45 and 135 subtracts 90. Example: 300 on the left side becomes 390 and wraps to
        // 30.
        if (isLandscape) {
            if (roll < -45 && roll > -135 && Math.abs(pitch) < 45) {
                //设备左横置
                azimuth += 90;
                if (azimuth >= 360) {
                    azimuth -= 360;
                }
            } else if (roll > 45 && roll < 135 && Math.abs(pitch) < 45) {
                //设备右横置
                azimuth -= 90;
                if (azimuth < 0) {
                    azimuth += 360;
                }
            }
        } else {
            // In portrait, a roll beyond 100 degrees with pitch at or below -45 is treated as
            // upside down and turns the heading by 180, so 250 becomes 70.
            if (Math.abs(roll) > 100 && pitch <= -45) {
                //设备上下颠倒横置
                azimuth += 180;
                if (azimuth >= 360) {
                    azimuth -= 360;
                }
            }
        }
        // After these corrections the azimuth always lies in 0 to 359, so the arrow is shown once
        // the sensors report.
        updateDeviceOrientationImage(azimuth);
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Relayouts only when the orientation really switches between portrait and landscape; a flip
     * between the two landscape sides is left to the orientation listener.
     */
    @Override
    public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && !isLandscape)
                || (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT && isLandscape)) {
            screenLandscapeChange(newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Rebuilds the margins on a clone of the current constraints. Each call first sets the base 16
     * dp margins and then adds the navigation bar height: to the end-side panels for rotation 90,
     * to the left-side texts for other landscape rotations, and to the logo's bottom in portrait.
     */
    private void screenLandscapeChange(boolean landscape) {
        isLandscape = landscape;
        Log.d(LOG_TAG, "更新屏幕横屏状态:" + isLandscape);

        int dp8 = application.getDP(8);
        int dp16 = application.getDP(16);
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        int statusBarHeight = application.getStatusBarHeight();
        int navigationBarHeight = application.getNavigationBarHeight();
        Log.d(LOG_TAG, String.format(Locale.CHINA, "屏幕方向: %d, 状态栏高度: %d, 导航栏高度: %d", displayRotation, statusBarHeight, navigationBarHeight));
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.layoutRoot);
        // The location text always clears the status bar, whatever the orientation.
        constraintSet.setMargin(R.id.text_location, ConstraintSet.TOP, statusBarHeight + dp16);
        constraintSet.setMargin(R.id.text_location, ConstraintSet.LEFT, dp16);
        constraintSet.setMargin(R.id.text_logo, ConstraintSet.LEFT, dp16);
        constraintSet.setMargin(R.id.layout_menu, ConstraintSet.END, dp16);
        constraintSet.setMargin(R.id.layout_state, ConstraintSet.END, dp16);
        constraintSet.setMargin(R.id.text_logo, ConstraintSet.BOTTOM, dp16);
        if (isLandscape) {
            if (displayRotation == Surface.ROTATION_90) {
                constraintSet.setMargin(R.id.layout_menu, ConstraintSet.END, navigationBarHeight + dp16);
                constraintSet.setMargin(R.id.layout_state, ConstraintSet.END, navigationBarHeight + dp16);
            } else {
                constraintSet.setMargin(R.id.text_location, ConstraintSet.LEFT, navigationBarHeight + dp16);
                constraintSet.setMargin(R.id.text_logo, ConstraintSet.LEFT, navigationBarHeight + dp16);
            }
            // In landscape, menu column B sits to the start side of column A with its tops
            // aligned; in portrait it hangs below A with their ends aligned.
            constraintSet.setMargin(R.id.layout_menu_b, ConstraintSet.END, dp8);
            constraintSet.setMargin(R.id.layout_menu_b, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.layout_menu_b, ConstraintSet.END, R.id.layout_menu_a, ConstraintSet.START);
            constraintSet.connect(R.id.layout_menu_b, ConstraintSet.TOP, R.id.layout_menu_a, ConstraintSet.TOP);
        } else {
            constraintSet.setMargin(R.id.text_logo, ConstraintSet.BOTTOM, navigationBarHeight + dp16);
            constraintSet.setMargin(R.id.layout_menu_b, ConstraintSet.TOP, dp8);
            constraintSet.setMargin(R.id.layout_menu_b, ConstraintSet.END, 0);
            constraintSet.connect(R.id.layout_menu_b, ConstraintSet.END, R.id.layout_menu_a, ConstraintSet.END);
            constraintSet.connect(R.id.layout_menu_b, ConstraintSet.TOP, R.id.layout_menu_a, ConstraintSet.BOTTOM);
        }
        // applyTo replaces the root's constraints, so it must come after every setMargin and
        // connect call above.
        constraintSet.applyTo(binding.layoutRoot);
        // If the menu is open, the visible box is swapped to match the new column arrangement, the
        // same choice showMenuList makes.
        if (binding.layoutMenuA.getVisibility() == View.VISIBLE) {
            if (isLandscape) {
                binding.layoutMenuBoxB.setVisibility(View.VISIBLE);
                binding.layoutMenuBoxC.setVisibility(View.INVISIBLE);
            } else {
                binding.layoutMenuBoxC.setVisibility(View.VISIBLE);
                binding.layoutMenuBoxB.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs once from onCreate. The map's own tile provider is kept off the network; imagery comes
     * from the overlay that updateMapLayer places at index 0, before any other overlay is added.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Reads the preferences synchronously; center, zoom and DPI scaling restore the view saved
        // by onPause.
        Preferences settings = RxDataStore.data(application.getPreferencesDataStore()).blockingFirst();
        binding.map.setUseDataConnection(false);
        binding.map.setMinZoomLevel((double) MAP_ZOOM_MIN);
        binding.map.setMaxZoomLevel((double) MAP_ZOOM_MAX);
        binding.map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        binding.map.setMultiTouchControls(true);
        binding.map.setTilesScaledToDpi(settings.get(MyApplication.SETTING_MAP_TILES_SCALED_TO_DPI));
        binding.map.getController().setCenter(new GeoPoint(settings.get(MyApplication.SETTING_MAP_CENTER_LAT), settings.get(MyApplication.SETTING_MAP_CENTER_LON)));
        binding.map.getController().setZoom(settings.get(MyApplication.SETTING_MAP_ZOOM_LEVEL));
        updateMapLayer();
        // Any touch that starts on the map stops following my location, so the next GPS fix does
        // not pull the map back while the user pans.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                switchMyLocationFollow(false);
                return super.onDown(e);
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });
        // The default gesture handlers return false, so the listener usually passes the touch on
        // and the map still pans and zooms itself.
        binding.map.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        // The tile layer is already in place, so places and tracks drawn now appear above it.
        reshowPlaceTrack();
        initMenu();

        // Service actions and this activity's own actions share one receiver, which onDestroy
        // unregisters.
        IntentFilter broadcastIntentFilter = new IntentFilter();
        broadcastIntentFilter.addAction(FService.LocalBroadcastActionNeedBackgroundRunPermission);
        broadcastIntentFilter.addAction(FService.LocalBroadcastActionStateError);
        broadcastIntentFilter.addAction(FService.LocalBroadcastActionStateRunning);
        broadcastIntentFilter.addAction(LocalBroadcastActionPlaceTrackChange);
        broadcastIntentFilter.addAction(LocalBroadcastActionMapViewPlace);
        broadcastIntentFilter.addAction(LocalBroadcastActionMapViewTrack);
        broadcastIntentFilter.addAction(LocalBroadcastActionRecordTrackLocationUpdate);
        //注册本地广播接收器
        localBroadcastManager.registerReceiver(localBroadcastReceiver, broadcastIntentFilter);

        // May return early to ask for permission; onRequestPermissionsResult calls it again after
        // a grant.
        initLocation();

        // Shown on every start until the positive button stores SETTING_FIRST_OPEN as false;
        // closing with the negative button keeps the flag, so the dialog comes back next time.
        if (settings.get(MyApplication.SETTING_FIRST_OPEN)) {
            new MaterialAlertDialogBuilder(ActivityMain.this).setTitle("提示")
                    .setMessage("中国大陆地区想做免费的东西真的好难，地图勉强可用而已！如果地图无法显示，可从应用信息中访问网站了解原因和解决方法。低调，低调，低调")
                    .setNegativeButton("关闭", (dialog, which) -> dialog.cancel())
                    .setPositiveButton("低调", (dialog, which) -> {
                        Single<Preferences> updateResult = RxDataStore.updateDataAsync(application.getPreferencesDataStore(), p -> {
                                    MutablePreferences mp = p.toMutablePreferences();
                                    mp.set(MyApplication.SETTING_FIRST_OPEN, false);
                                    return Single.just(mp);
                                }
                        );
                        updateResult.blockingSubscribe();
                    }).show();
        }
    }

    /**
     * 更新设备朝向图片方向
     *
     * @param direction 方向度
     */
    private void updateDeviceOrientationImage(float direction) {
        // A negative direction hides the arrow; onSensorChanged only passes values from 0 to 359.
        if (direction < 0) {
            binding.imageDeviceOrientation.setVisibility(View.GONE);
        } else {
            // Visibility is set only when it changes, since this runs on every sensor event.
            if (binding.imageDeviceOrientation.getVisibility() != View.VISIBLE) {
                binding.imageDeviceOrientation.setVisibility(View.VISIBLE);
            }
            binding.imageDeviceOrientation.setRotation(direction);
        }
    }

    //地图图层
    private TilesOverlay mapboxLayer(String styleID) {
        // Builds a tile overlay with its own provider for one style id: zoom 4 to 18, 256-pixel
        // PNG tiles, and a source name that includes the style. The tile at zoom 10, x 850, y 420
        // is requested as the base URL plus /tiles/10/850/420 and the query string.
        OnlineTileSourceBase tileSource = new OnlineTileSourceBase("mapbox-" + styleID, MAP_ZOOM_MIN, MAP_ZOOM_MAX, 256, ".png", new String[]{"https://api.mapbox.com/styles/v1/mapbox/" + styleID}) {
            @Override
            public String getTileURLString(final long pMapTileIndex) {
                String tile = String.format(Locale.CHINA, "/tiles/%d/%d/%d?access_token=YOUR_MAPBOX_ACCESS_TOKEN", MapTileIndex.getZoom(pMapTileIndex), MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex));
                return getBaseUrl() + tile;
            }
        };
        MapTileProviderBasic tileProvider = new MapTileProviderBasic(getApplicationContext());
        tileProvider.setTileSource(tileSource);
        // The provider notifies the map's tile handler when a tile arrives, so the map redraws as
        // tiles load.
        tileProvider.getTileRequestCompleteHandlers().add(binding.map.getTileRequestCompleteHandler());
        TilesOverlay result = new TilesOverlay(tileProvider, getBaseContext());
        // A loading background of 0 is transparent, so tiles still loading show what lies beneath.
        result.setLoadingBackgroundColor(0);
        return result;
    }

    /**
     * Reads the chosen layer name, defaulting to the satellite name. Only the terrain name selects
     * outdoors-v11, and any other value falls back to satellite-streets-v11; both radio icons are
     * reset before the chosen one is checked.
     */
    private void updateMapLayer() {
        Preferences settings = RxDataStore.data(application.getPreferencesDataStore()).blockingFirst();
        String layer = settings.get(MyApplication.SETTING_MAP_LAYER);
        if (layer == null) {
            layer = "卫星影像";
        }
        Log.i(LOG_TAG, "更新地图图层:" + layer);
        String layerID = "satellite-streets-v11";
        Drawable uncheckDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_radio_button_unchecked);
        Drawable checkedDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_radio_button_checked);
        binding.layerSatelliteCheck.setImageDrawable(uncheckDrawable);
        binding.layerHeightCheck.setImageDrawable(uncheckDrawable);
        if (layer.equals("高度地形")) {
            layerID = "outdoors-v11";
            binding.layerHeightCheck.setImageDrawable(checkedDrawable);
        } else {
            binding.layerSatelliteCheck.setImageDrawable(checkedDrawable);
        }
        // The tile overlay stays at index 0 because every other overlay is appended. The previous
        // tile layer is removed before the new one is inserted there, so places and tracks keep
        // drawing above it.
        if (binding.map.getOverlayManager().size() > 0) {
            binding.map.getOverlayManager().remove(0);
        }
        binding.map.getOverlayManager().add(0, mapboxLayer(layerID));
        binding.map.invalidate();
    }

    /**
     * Deletes the row first, then removes both markers and their map entries. If the place was the
     * target of the line from my position, that line and its saved setting are cleared too. Any
     * failure is logged and skips the remaining steps.
     */
    private void deletePlace(Long id) {
        try {
            Place data = db.placeDao().get(id).get();
            db.placeDao().delete(data).get();
            binding.map.getOverlayManager().remove(placePointMarkerMap.get(id));
            placePointMarkerMap.remove(id);
            binding.map.getOverlayManager().remove(placeTextMarkerMap.get(id));
            placeTextMarkerMap.remove(id);
            binding.map.invalidate();
            // id is a Long, so equals compares values, and a null locationToPlaceID simply does
            // not match.
            if (id.equals(locationToPlaceID)) {
                removeLineToPlace();
                locationToPlaceID = null;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    /**
     * Draws two markers at the same point: a tinted dot centered on it, and a text label anchored
     * at its top so it hangs below the dot. The label carries the id as a string, which the info
     * window parses back, and the remark as its title.
     */
    private void showPlace(Place data) {
        GeoPoint geoPoint = new GeoPoint(data.lat, data.lon);
        int color = ActivityColor.colorTextToColor(data.color);
        //添加点Marker
        Drawable pointDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getApplicationContext(), R.drawable.map_marker_place_point)).mutate();
        // wrap followed by mutate gives this marker its own drawable, so tinting one place does
        // not recolor the others that share the resource.
        DrawableCompat.setTint(pointDrawable, color);
        Marker pointMarker = new Marker(binding.map);
        pointMarker.setPosition(geoPoint);
        pointMarker.setIcon(pointDrawable);
        pointMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        // With no info window a tap on the dot opens nothing; only the label opens the place
        // window.
        pointMarker.setInfoWindow(null);
        // Removing the old overlay before adding the new one keeps a redrawn or edited place from
        // appearing twice.
        if (placePointMarkerMap.containsKey(data.id)) {
            binding.map.getOverlayManager().remove(placePointMarkerMap.get(data.id));
        }
        binding.map.getOverlayManager().add(pointMarker);
        //添加文字Marker
        Marker textMarker = new Marker(binding.map);
        textMarker.setPosition(geoPoint);
        textMarker.setTextLabelBackgroundColor(Color.TRANSPARENT);
        textMarker.setTextLabelForegroundColor(color);
        textMarker.setTextLabelFontSize(data.fontSize);
        textMarker.setId(String.valueOf(data.id));
        textMarker.setTextIcon(data.name);
        textMarker.setTitle(data.remark);
        textMarker.setInfoWindow(new PlaceMarkerInfoWindow(R.layout.map_window_place, binding.map));
        textMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_TOP);
        if (placeTextMarkerMap.containsKey(data.id)) {
            binding.map.getOverlayManager().remove(placeTextMarkerMap.get(data.id));
        }
        binding.map.getOverlayManager().add(textMarker);
        //暂存
        placePointMarkerMap.put(data.id, pointMarker);
        placeTextMarkerMap.put(data.id, textMarker);
    }

    /**
     * Loads the track together with its points so both can be deleted, then removes its label and
     * line from the map and from both maps. Failures are logged.
     */
    private void deleteTrack(Long id) {
        try {
            TrackPoints data = db.trackDao().get(id).get();
            db.trackDao().delete(data.track);
            db.trackPointDao().delete(data.points);
            binding.map.getOverlayManager().remove(trackTextMarkerMap.get(id));
            trackTextMarkerMap.remove(id);
            binding.map.getOverlayManager().remove(trackPolylineMap.get(id));
            trackPolylineMap.remove(id);
            binding.map.invalidate();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    /**
     * Builds the line from the stored points in order and sums the distances between neighbours in
     * meters for the info window: points 400 m and 800 m apart give 1200, shown as 1.2 km.
     */
    private void showTrack(TrackPoints data) {
        double distance = 0;
        int color = ActivityColor.colorTextToColor(data.track.color);
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (TrackPoint tp : data.points) {
            points.add(new GeoPoint(tp.lat, tp.lon));
            if (points.size() >= 2) {
                // Each new point adds its distance to the previous one, so a single point gives a
                // length of 0.
                distance += points.get(points.size() - 1).distanceToAsDouble(points.get(points.size() - 2));
            }
        }
        // A track with no points has no line or label to show.
        if (points.isEmpty()) {
            return;
        }
        //添加线路
        Polyline polyline = new Polyline();
        polyline.getOutlinePaint().setColor(color);
        polyline.getOutlinePaint().setStrokeWidth(data.track.lineWidth);
        polyline.setPoints(points);
        // Any line already drawn for this id is removed first, so redrawing an edited track leaves
        // one line.
        if (trackPolylineMap.containsKey(data.track.id)) {
            binding.map.getOverlayManager().remove(trackPolylineMap.get(data.track.id));
        }
        binding.map.getOverlayManager().add(polyline);
        trackPolylineMap.put(data.track.id, polyline);
        //添加文字Marker
        Marker marker = new Marker(binding.map);
        // The label sits near the middle of the line; with 10 points it uses index 4, and with
        // one point that point.
        marker.setPosition(points.get(Math.max(points.size() / 2 - 1, 0)));
        marker.setTextLabelBackgroundColor(Color.TRANSPARENT);
        marker.setTextLabelForegroundColor(color);
        marker.setTextLabelFontSize(data.track.fontSize);
        marker.setId(String.valueOf(data.track.id));
        marker.setTextIcon(data.track.name);
        marker.setTitle(data.track.remark);
        // The length is fixed when the window is created; it changes only after the track is drawn
        // again.
        marker.setInfoWindow(new TrackMarkerInfoWindow(R.layout.map_window_track, binding.map, distance));
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_TOP);
        if (trackTextMarkerMap.containsKey(data.track.id)) {
            binding.map.getOverlayManager().remove(trackTextMarkerMap.get(data.track.id));
        }
        binding.map.getOverlayManager().add(marker);
        trackTextMarkerMap.put(data.track.id, marker);
    }

    /**
     * Clears every place and track overlay through the maps and redraws all of them from the
     * database; runs from init and on each change broadcast. If a query fails after the clearing,
     * the map stays without those overlays until the next reload.
     */
    private void reshowPlaceTrack() {
        try {
            for (Marker pm : placePointMarkerMap.values()) {
                binding.map.getOverlayManager().remove(pm);
            }
            placePointMarkerMap.clear();
            for (Marker tm : placeTextMarkerMap.values()) {
                binding.map.getOverlayManager().remove(tm);
            }
            placeTextMarkerMap.clear();
            for (Marker tm : trackTextMarkerMap.values()) {
                binding.map.getOverlayManager().remove(tm);
            }
            trackTextMarkerMap.clear();
            for (Polyline pl : trackPolylineMap.values()) {
                binding.map.getOverlayManager().remove(pl);
            }
            trackPolylineMap.clear();
            // Both queries block the UI thread until their futures complete.
            List<Place> places = db.placeDao().all().get();
            for (Place place : places) {
                showPlace(place);
            }
            List<TrackPoints> trackPointsList = db.trackDao().all().get();
            for (TrackPoints trackPoints : trackPointsList) {
                showTrack(trackPoints);
            }
            binding.map.invalidate();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    /**
     * Finds the place by its label marker, so the place must already be drawn. Zooms to 18,
     * centers on the label and opens its window.
     */
    private void mapShowPlace(long id) {
        Log.d(LOG_TAG, "地图显示地点:" + id);
        Marker marker = placeTextMarkerMap.get(id);
        if (marker == null) {
            Log.w(LOG_TAG, "地点没有文字标记(ID):" + id);
            return;
        }
        binding.map.getController().setZoom((double) MAP_ZOOM_MAX);
        binding.map.getController().setCenter(marker.getPosition());
        marker.showInfoWindow();
    }

    /**
     * Fits the whole line into view with a 64 dp border, without animation and capped at zoom 18,
     * then opens the label's window if it exists.
     */
    private void mapShowTrack(long id) {
        Log.d(LOG_TAG, "地图显示轨迹:" + id);
        Polyline polyline = trackPolylineMap.get(id);
        if (polyline == null) {
            Log.w(LOG_TAG, "轨迹没有线段标记(ID):" + id);
            return;
        }
        BoundingBox boundingBox = BoundingBox.fromGeoPoints(polyline.getActualPoints());
        binding.map.zoomToBoundingBox(boundingBox, false, application.getDP(64), MAP_ZOOM_MAX, 500L);
        Marker marker = trackTextMarkerMap.get(id);
        if (marker == null) {
            Log.w(LOG_TAG, "轨迹没有文字标记(ID):" + id);
            return;
        }
        marker.showInfoWindow();
    }

    /**
     * Makes the switch, the indicator and the blinking animation match the stored record setting,
     * treating a missing value as off. It must run only after initLocation has created
     * recordTrackAnimator.
     */
    private void updateRecordTrackState() {
        Preferences settings = RxDataStore.data(application.getPreferencesDataStore()).blockingFirst();
        Boolean recordTracking = settings.get(MyApplication.SETTING_RECORD_TRACK);
        if (recordTracking == null) {
            recordTracking = false;
        }
        Log.i(LOG_TAG, "更新记录轨迹状态:" + recordTracking);
        if (recordTracking) {
            binding.switchTrack.setChecked(true);
            binding.stateRecordTrack.setVisibility(View.VISIBLE);
            recordTrackAnimator.start();
        } else {
            binding.switchTrack.setChecked(false);
            binding.stateRecordTrack.setVisibility(View.GONE);
            recordTrackAnimator.cancel();
        }
    }

    /**
     * Reads the switch's new checked state. On starts FService as a foreground service; off stops
     * it and removes the red line, so the next recording rebuilds it from the database. The state
     * is saved first, then the UI is refreshed from it.
     */
    public void switchRecordTrack(@NonNull View v) {
        SwitchMaterial sm = (SwitchMaterial) v;
        if (sm.isChecked()) {
            Log.i(LOG_TAG, "开始记录轨迹");
            ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
        } else {
            Log.i(LOG_TAG, "停止记录轨迹");
            stopService(serviceIntent);
            if (recordTrackPolyline != null) {
                binding.map.getOverlayManager().remove(recordTrackPolyline);
                recordTrackPolyline = null;
            }
        }
        // The write finishes before updateRecordTrackState reads the setting back.
        Single<Preferences> updateResult = RxDataStore.updateDataAsync(application.getPreferencesDataStore(), p -> {
                    MutablePreferences mp = p.toMutablePreferences();
                    mp.set(MyApplication.SETTING_RECORD_TRACK, sm.isChecked());
                    return Single.just(mp);
                }
        );
        updateResult.blockingSubscribe();
        updateRecordTrackState();
    }

    /**
     * Each layer button saves its layer name first and updateMapLayer then reads it back, so the
     * map shows what is stored.
     */
    private void initMenu() {
        binding.layerSatellite.setOnClickListener(v -> {
            Single<Preferences> updateResult = RxDataStore.updateDataAsync(application.getPreferencesDataStore(), p -> {
                        MutablePreferences mp = p.toMutablePreferences();
                        mp.set(MyApplication.SETTING_MAP_LAYER, "卫星影像");
                        return Single.just(mp);
                    }
            );
            updateResult.blockingSubscribe();
            updateMapLayer();
        });
        binding.layerHeight.setOnClickListener(v -> {
            Single<Preferences> updateResult = RxDataStore.updateDataAsync(application.getPreferencesDataStore(), p -> {
                        MutablePreferences mp = p.toMutablePreferences();
                        mp.set(MyApplication.SETTING_MAP_LAYER, "高度地形");
                        return Single.just(mp);
                    }
            );
            updateResult.blockingSubscribe();
            updateMapLayer();
        });
        // The menu opens or closes depending on whether column A is visible.
        binding.layoutMenu.setOnClickListener(v -> {
            if (binding.layoutMenuA.getVisibility() != View.VISIBLE) {
                showMenuList();
            } else {
                hideMenuList();
            }
        });
    }

    /**
     * Opens both columns, showing box B and hiding box C in landscape and the reverse in portrait,
     * matching screenLandscapeChange; the menu icon becomes a close icon.
     */
    private void showMenuList() {
        binding.layoutMenuBoxA.setVisibility(View.VISIBLE);
        binding.layoutMenuA.setVisibility(View.VISIBLE);
        if (isLandscape) {
            binding.layoutMenuBoxB.setVisibility(View.VISIBLE);
            binding.layoutMenuBoxC.setVisibility(View.INVISIBLE);
        } else {
            binding.layoutMenuBoxC.setVisibility(View.VISIBLE);
            binding.layoutMenuBoxB.setVisibility(View.INVISIBLE);
        }
        binding.layoutMenuB.setVisibility(View.VISIBLE);
        binding.layoutMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_close));
    }

    /**
     * Hides both columns and all three boxes and restores the menu icon.
     */
    private void hideMenuList() {
        binding.layoutMenuA.setVisibility(View.INVISIBLE);
        binding.layoutMenuB.setVisibility(View.INVISIBLE);
        binding.layoutMenuBoxA.setVisibility(View.INVISIBLE);
        binding.layoutMenuBoxB.setVisibility(View.INVISIBLE);
        binding.layoutMenuBoxC.setVisibility(View.INVISIBLE);
        binding.layoutMenuIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu));
    }

    /**
     * A new place starts at the map center; the form returns its id, which onActivityResult draws.
     */
    public void addPlace(View v) {
        hideMenuList();

        IGeoPoint mapCenter = binding.map.getMapCenter();
        Intent intent = new Intent(getApplicationContext(), ActivityPlaceForm.class);
        intent.putExtra("lon", mapCenter.getLongitude());
        intent.putExtra("lat", mapCenter.getLatitude());
        startActivityForResult(intent, REQUEST_CODE_PLACE_EDIT);
    }

    /**
     * Enters route drawing: the menu is hidden, the editor bar is shown, and each press of add
     * appends the map center as a vertex with a red dot. The points, dots and line exist only
     * inside this call's lambdas, so each entry starts empty, and the editor buttons get new
     * listeners each time.
     */
    public void addRoad(View v) {
        hideMenuList();
        binding.layoutMenu.setVisibility(View.INVISIBLE);
        binding.roadEditor.setVisibility(View.VISIBLE);

        ArrayList<GeoPoint> points = new ArrayList<>();
        ArrayList<Marker> markers = new ArrayList<>();

        Polyline polyline = new Polyline();
        polyline.getOutlinePaint().setColor(ContextCompat.getColor(getApplicationContext(), R.color.roadLine));
        polyline.getOutlinePaint().setStrokeWidth(9f);
        binding.map.getOverlayManager().add(polyline);

        // Removes every dot and the line and restores the menu; the String argument is ignored.
        Consumer<String> close = r -> {
            for (Marker marker : markers) {
                binding.map.getOverlayManager().remove(marker);
            }
            binding.map.getOverlayManager().remove(polyline);
            binding.map.invalidate();
            binding.layoutMenu.setVisibility(View.VISIBLE);
            binding.roadEditor.setVisibility(View.GONE);
        };

        binding.roadEditorAdd.setOnClickListener(cv -> {
            IGeoPoint mapCenter = binding.map.getMapCenter();
            GeoPoint geoPoint = new GeoPoint(mapCenter.getLatitude(), mapCenter.getLongitude());
            // The same center added twice in a row is skipped, since the map has not moved.
            if (points.size() > 0) {
                GeoPoint lastPoint = points.get(points.size() - 1);
                if (lastPoint.getLatitude() == geoPoint.getLatitude() && lastPoint.getLongitude() == geoPoint.getLongitude()) {
                    return;
                }
            }
            points.add(geoPoint);
            Marker marker = new Marker(binding.map);
            marker.setPosition(geoPoint);
            marker.setInfoWindow(null);
            marker.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.map_marker_circle_red));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
            binding.map.getOverlayManager().add(marker);
            markers.add(marker);
            polyline.setPoints(points);
            binding.map.invalidate();
        });

        // Removes the last vertex and its dot, redrawing the line; with no points it does nothing.
        binding.roadEditorDel.setOnClickListener(cv -> {
            if (points.size() == 0) {
                return;
            }
            Marker marker = markers.get(markers.size() - 1);
            binding.map.getOverlayManager().remove(marker);
            markers.remove(marker);
            points.remove(points.size() - 1);
            polyline.setPoints(points);
            binding.map.invalidate();
        });

        // With two or more points it asks before discarding them; fewer points close at once,
        // since one point is no route.
        binding.roadEditorCancel.setOnClickListener(cv -> {
            if (points.size() > 1) {
                new MaterialAlertDialogBuilder(ActivityMain.this).setTitle("确认")
                        .setMessage("确定取消?")
                        .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                        .setPositiveButton("确定", (dialog, which) -> close.accept("")
                        ).show();
            } else {
                close.accept("");
            }
        });

        // Only routes of at least two points are saved; fewer just close the editor. The id comes
        // from System.nanoTime, and points get timestamps one second apart from now in order, so
        // three points get ts, ts+1000 and ts+2000; the constructor's last value is 0.
        binding.roadEditorSave.setOnClickListener(cv -> {
            if (points.size() > 1) {
                long id = System.nanoTime();
                Track track = new Track(id, "规划路线",
                        Text.getInstance().toPinyinLowerCase("规划路线"),
                        LocalDateTime.now().toString("yyyy'年'MM'月'dd'日'HH'点'mm'分'ss'秒'"), "规划路线",
                        ActivityColor.DefaultColorText, ActivityTrackForm.DefaultFontSize, ActivityTrackForm.DefaultLineWidth);
                long ts = System.currentTimeMillis();
                List<TrackPoint> trackPointList = new ArrayList<>();
                for (GeoPoint geoPoint : points) {
                    TrackPoint trackPoint = new TrackPoint(id, ts, geoPoint.getLongitude(), geoPoint.getLatitude(), 0d);
                    trackPointList.add(trackPoint);
                    ts += 1000;
                }
                try {
                    // The track row is written before its points. The form then opens for the new
                    // id, and its result redraws the track through onActivityResult.
                    db.trackDao().replace(track).get();
                    db.trackPointDao().batchReplace(trackPointList).get();
                    Intent intent = new Intent(getApplicationContext(), ActivityTrackForm.class);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, REQUEST_CODE_TRACK_EDIT);
                } catch (Exception e) {
                    Log.w(LOG_TAG, e);
                }
            }
            // Runs after saving, failing or skipping alike, so the editor always closes.
            close.accept("");
        });
    }

    /**
     * Each navigation action closes the menu first so it is not left open on return.
     */
    public void managePlaceTrack(View v) {
        hideMenuList();
        startActivity(new Intent(getApplicationContext(), ActivityDataBatchManage.class));
    }

    public void showSetting(View v) {
        hideMenuList();
        startActivity(new Intent(getApplicationContext(), ActivitySetting.class));
    }

    public void showAbout(View v) {
        hideMenuList();
        startActivity(new Intent(getApplicationContext(), ActivityAbout.class));
    }

    /**
     * 显示没有定位信息权限提示
     */
    private void showNoLocationPermissionTip() {
        new MaterialAlertDialogBuilder(ActivityMain.this).setTitle("注意")
                .setMessage("没有获取位置信息的权限, 位置相关功能都将无法使用!")
                .setNegativeButton("关闭", (dialog, which) -> dialog.cancel()).show();
    }

    /**
     * 获取最后位置
     *
     * @return 最后位置
     */
    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        // Returns null, after telling the user, when permission is missing or the GPS provider has
        // no cached fix; only GPS is consulted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showNoLocationPermissionTip();
            return null;
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            Toast.makeText(getApplicationContext(), "暂时没有位置信息!", Toast.LENGTH_SHORT).show();
            return null;
        }
        Log.d(LOG_TAG, String.format(Locale.CHINA, "最后位置: %s, 精度: %.1f, Lon: %.6f, Lat: %.6f, Hei: %.1f", location.getTime(), location.getAccuracy(), location.getLongitude(), location.getLatitude(), location.getAltitude()));
        return location;
    }

    /**
     * Clears the saved target and removes the line and its label, but leaves locationToPlaceID to
     * the callers, which set or clear it themselves.
     */
    private void removeLineToPlace() {
        Single<Preferences> updateResult = RxDataStore.updateDataAsync(application.getPreferencesDataStore(), p -> {
                    MutablePreferences mp = p.toMutablePreferences();
                    mp.remove(MyApplication.SETTING_LOCATION_TO_PLACE_ID);
                    return Single.just(mp);
                }
        );
        updateResult.blockingSubscribe();

        // The label is removed together with the line, since createLineToPlace sets both.
        if (locationToPlacePolyline != null) {
            binding.map.getOverlayManager().remove(locationToPlacePolyline);
            binding.map.getOverlayManager().remove(locationToPlaceTextMarker);
            binding.map.invalidate();
        }
    }

    /**
     * Saves locationToPlaceID, then draws a green line from my position to the place and a
     * distance label at my end. My position is the last GPS fix if there is one, otherwise the map
     * center. Tapping the label centers the map on the place.
     */
    private void createLineToPlace() {
        Single<Preferences> updateResult = RxDataStore.updateDataAsync(application.getPreferencesDataStore(), p -> {
                    MutablePreferences mp = p.toMutablePreferences();
                    mp.set(MyApplication.SETTING_LOCATION_TO_PLACE_ID, locationToPlaceID);
                    return Single.just(mp);
                }
        );
        updateResult.blockingSubscribe();
        try {
            // If the place cannot be loaded, the exception is logged and no line is drawn.
            Place place = db.placeDao().get(locationToPlaceID).get();
            GeoPoint placePoint = new GeoPoint(place.lat, place.lon);
            GeoPoint myPoint = new GeoPoint(binding.map.getMapCenter().getLatitude(), binding.map.getMapCenter().getLongitude());
            Location lastKnownLocation = getLastKnownLocation();
            if (lastKnownLocation != null) {
                myPoint = new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
            //添加线路
            locationToPlacePolyline = new Polyline();
            locationToPlacePolyline.getOutlinePaint().setColor(Color.GREEN);
            locationToPlacePolyline.getOutlinePaint().setStrokeWidth(20f);
            locationToPlacePolyline.setPoints(Lists.newArrayList(myPoint, placePoint));
            binding.map.getOverlayManager().add(locationToPlacePolyline);
            //添加距离Marker
            String distanceText = "距离: " + Gis.distanceToText(myPoint.distanceToAsDouble(placePoint));
            locationToPlaceTextMarker = new Marker(binding.map);
            locationToPlaceTextMarker.setPosition(myPoint);
            locationToPlaceTextMarker.setTextLabelBackgroundColor(Color.TRANSPARENT);
            locationToPlaceTextMarker.setTextLabelForegroundColor(Color.GREEN);
            locationToPlaceTextMarker.setTextLabelFontSize(80);
            locationToPlaceTextMarker.setTextIcon(distanceText);
            locationToPlaceTextMarker.setAnchor(Marker.ANCHOR_LEFT, Marker.ANCHOR_TOP);
            locationToPlaceTextMarker.setInfoWindow(null);
            locationToPlaceTextMarker.setOnMarkerClickListener((marker, mapView) -> {
                binding.map.getController().setCenter(placePoint);
                return true;
            });
            binding.map.getOverlayManager().add(locationToPlaceTextMarker);
            binding.map.invalidate();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    /**
     * Keeps the place end at index 1, puts the new position at index 0 and recomputes the distance
     * text; does nothing while no target is set.
     */
    private void updateLineToPlace(GeoPoint myPoint) {
        if (locationToPlaceID == null) {
            return;
        }
        GeoPoint placePoint = locationToPlacePolyline.getActualPoints().get(1);
        locationToPlacePolyline.setPoints(Lists.newArrayList(myPoint, placePoint));
        String distanceText = "距离: " + Gis.distanceToText(myPoint.distanceToAsDouble(placePoint));
        locationToPlaceTextMarker.setPosition(myPoint);
        locationToPlaceTextMarker.setTextIcon(distanceText);
        binding.map.invalidate();
    }

    /**
     * Created on the first fix or tap and afterwards only moved, so one marker stands for my
     * position; anchored at its bottom so the icon's tip marks the point.
     */
    private void updateMyLocationMarker(GeoPoint geoPoint) {
        if (myLocationMarker == null) {
            myLocationMarker = new Marker(binding.map);
            myLocationMarker.setPosition(geoPoint);
            myLocationMarker.setInfoWindow(null);
            myLocationMarker.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.svg_my_location));
            myLocationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            binding.map.getOverlayManager().add(myLocationMarker);
        } else {
            myLocationMarker.setPosition(geoPoint);
        }
        binding.map.invalidate();
    }

    /**
     * The icon tells plain following from offset following, and the center crosshair is hidden
     * while following because the center then tracks the fix.
     */
    private void switchMyLocationFollow(boolean isFollow) {
        if (isFollow) {
            if (followMyLocationOffsetOfLon == 0d && followMyLocationOffsetOfLat == 0d) {
                binding.imageMyLocation.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ve_my_location_follow));
            } else {
                binding.imageMyLocation.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ve_my_location_follow_offset));
            }
            binding.imageCenter.setVisibility(View.GONE);
        } else {
            binding.imageMyLocation.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_my_location));
            binding.imageCenter.setVisibility(View.VISIBLE);
        }
        isFollowMyLocation = isFollow;
    }

    /**
     * 更新记录轨迹折线
     *
     * @param add 添加的点, 为null表示没有
     */
    private void updateRecordTrackPolyline(@Nullable GeoPoint add) {
        // With no line, it rebuilds one from the temporary points in the database plus add;
        // otherwise it appends add to a copy of the current points. Called with null at startup to
        // show what was already recorded.
        try {
            List<GeoPoint> points = new ArrayList<>();
            if (recordTrackPolyline == null) {
                List<TrackPoint> tps = db.trackPointDao().findTemp().get();
                for (TrackPoint tp : tps) {
                    points.add(new GeoPoint(tp.lat, tp.lon));
                }
                if (add != null) {
                    points.add(add);
                }
                //添加线路
                recordTrackPolyline = new Polyline();
                recordTrackPolyline.getOutlinePaint().setColor(Color.RED);
                recordTrackPolyline.getOutlinePaint().setStrokeWidth(20f);
                recordTrackPolyline.setPoints(points);
                binding.map.getOverlayManager().add(recordTrackPolyline);
            } else if (add != null) {
                points.addAll(recordTrackPolyline.getActualPoints());
                points.add(add);
                recordTrackPolyline.setPoints(points);
            }
            binding.map.invalidate();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }
    }

    /**
     * Without fine location permission it asks and returns; with it, it starts GPS updates,
     * creates the record animator and restores the record switch, service, red line and line to a
     * place from the settings. The my-location button handlers are set here too, so they exist
     * only once permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {
        //权限判断
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //申请位置权限
            ActivityCompat.requestPermissions(ActivityMain.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION_LOCATION);
            return;
        }
        binding.textLocation.setText("正在获取位置信息");
        // 指定小数位
        DecimalFormat heightDecimalFormat = new DecimalFormat("#");
        // Each fix is stored for the staleness check, shown as longitude, latitude and altitude
        // rounded to whole meters, then moves my marker, the followed view and the line to a
        // place.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
                binding.textLocation.setText(String.format(Locale.CHINA, "经:%s 纬:%s 高:%s米",
                        Gis.LATLON_FORMAT.format(location.getLongitude()),
                        Gis.LATLON_FORMAT.format(location.getLatitude()),
                        heightDecimalFormat.format(location.getAltitude())
                ));
                GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                updateMyLocationMarker(geoPoint);
                // Example: a fix at lat 30.0, lon 120.0 with offsets 0.01 and -0.02 pans the map
                // to 30.01, 119.98.
                if (isFollowMyLocation) {
                    binding.map.getController().animateTo(
                            new GeoPoint(geoPoint.getLatitude() + followMyLocationOffsetOfLat, geoPoint.getLongitude() + followMyLocationOffsetOfLon)
                    );
                }
                updateLineToPlace(geoPoint);
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
                Toast.makeText(getApplicationContext(), "你已打开(定位服务)位置信息.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                new MaterialAlertDialogBuilder(ActivityMain.this).setTitle("注意")
                        .setMessage("你已关闭(定位服务)位置信息! 请在通知或设置中开启.")
                        .setNegativeButton("关闭", (dialog, which) -> dialog.cancel()).show();
            }
        };
        // GPS updates are requested with a minimum interval of 3000 ms and a minimum distance of 5
        // m; onDestroy removes them.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5f, locationListener);

        // Blinks the record icon's background from white to red once a second, repeating until
        // updateRecordTrackState cancels it.
        recordTrackAnimator = ObjectAnimator.ofArgb(binding.stateRecordTrackIcon, "backgroundColor", Color.WHITE, Color.RED);
        recordTrackAnimator.setDuration(1000);
        recordTrackAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // The switch is enabled here, after the location setup that recording depends on.
        binding.switchTrack.setEnabled(true);
        updateRecordTrackState();

        Preferences settings = RxDataStore.data(application.getPreferencesDataStore()).blockingFirst();
        Boolean recordTracking = settings.get(MyApplication.SETTING_RECORD_TRACK);
        if (recordTracking == null) {
            recordTracking = false;
        }
        // If the setting says recording but the service was not found running, the service is
        // started again and the recorded line is rebuilt.
        if (recordTracking) {
            //检查记录轨迹服务是否启动
            if (!serviceRunning) {
                Log.w(LOG_TAG, "记录轨迹开关为开, 而服务没有运行, 启动服务");
                ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
            }
            updateRecordTrackPolyline(null);
        }

        // A saved target from an earlier run brings back the line to that place.
        locationToPlaceID = RxDataStore.data(application.getPreferencesDataStore()).blockingFirst().get(MyApplication.SETTING_LOCATION_TO_PLACE_ID);
        if (locationToPlaceID != null) {
            createLineToPlace();
        }
        //我的位置项添加点击移动到位置
        binding.layoutMyLocation.setOnClickListener(v -> {
            // Tap: centers on the last fix, clears both offsets and follows.
            Location location = getLastKnownLocation();
            if (location == null) {
                return;
            }
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            updateMyLocationMarker(geoPoint);
            binding.map.getController().setCenter(geoPoint);
            followMyLocationOffsetOfLon = 0d;
            followMyLocationOffsetOfLat = 0d;
            switchMyLocationFollow(true);
        });
        //我的位置项添加长按设置偏移跟随
        binding.layoutMyLocation.setOnLongClickListener(v -> {
            // Long press keeps the current view relation: center at lat 30.02 with the fix at
            // 30.00 gives a lat offset of 0.02, so later fixes keep the map 0.02 north. Without a
            // fix it returns false and does not consume the press.
            Location location = getLastKnownLocation();
            if (location == null) {
                return false;
            }
            IGeoPoint mapCenterPoint = binding.map.getMapCenter();
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            followMyLocationOffsetOfLon = mapCenterPoint.getLongitude() - geoPoint.getLongitude();
            followMyLocationOffsetOfLat = mapCenterPoint.getLatitude() - geoPoint.getLatitude();
            switchMyLocationFollow(true);
            return true;
        });
    }

    /**
     * 地点marker信息窗口
     */
    public class PlaceMarkerInfoWindow extends BasicInfoWindow {
        /**
         * A reference back to the Marker being used by this infoWindow
         */
        Marker mMarkerRef;

        /**
         * Returns the marker of the open window, or null after onClose.
         */
        public Marker getMarkerReference() {
            return mMarkerRef;
        }

        PlaceMarkerInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
        }

        /**
         * Parses the place id back from the label's id set in showPlace. An empty title hides its
         * view, any other title scrolls; the buttons delete after confirmation, open the edit
         * form, or toggle the line to this place.
         */
        @Override
        public void onOpen(Object item) {
            super.onOpen(item);
            mMarkerRef = (Marker) item;
            long ID = Long.parseLong(mMarkerRef.getId());
            if (mView == null) {
                Log.w(IMapView.LOGTAG, "Error trapped, MarkerInfoWindow.open, mView is null!");
                return;
            }
            TextView bubble_title = mView.findViewById(R.id.bubble_title);
            if (bubble_title.getText().length() == 0) {
                bubble_title.setVisibility(View.GONE);
            } else {
                //可移动的文本
                bubble_title.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
            // The window closes before the dialog appears; deletePlace then removes the label that
            // owns this window.
            mView.findViewById(R.id.button_delete).setOnClickListener((v) -> {
                Log.d(LOG_TAG, "删除:" + ID);
                close();
                new MaterialAlertDialogBuilder(ActivityMain.this).setTitle("确认")
                        .setMessage("确定要删除?")
                        .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                        .setPositiveButton("确定", (dialog, which) -> deletePlace(ID)).show();
            });
            mView.findViewById(R.id.button_edit).setOnClickListener((v) -> {
                Log.d(LOG_TAG, "修改:" + ID);
                Intent intent = new Intent(getApplicationContext(), ActivityPlaceForm.class);
                intent.putExtra("id", ID);
                // The edit form's result comes back through onActivityResult, which redraws the
                // place.
                startActivityForResult(intent, REQUEST_CODE_PLACE_EDIT);
                close();
            });
            mView.findViewById(R.id.button_location_to_place).setOnClickListener((v) -> {
                Log.d(LOG_TAG, "连线:" + ID);
                // With no target it creates a line to this place. Otherwise it removes the current
                // line, then draws a new one if this is a different place, or leaves none if it
                // was the same place.
                if (locationToPlaceID == null) {
                    locationToPlaceID = ID;
                    //重新获取最后位置显示连接线
                    createLineToPlace();
                } else {
                    //先清除原来的连接线
                    removeLineToPlace();
                    // locationToPlaceID is unboxed here and compared by value with the long ID.
                    if (locationToPlaceID != ID) {
                        //显示新的连接线
                        locationToPlaceID = ID;
                        createLineToPlace();
                    } else {
                        locationToPlaceID = null;
                    }
                }
                close();
            });
        }

        /**
         * Drops the marker reference so a closed window does not keep its marker.
         */
        @Override
        public void onClose() {
            super.onClose();
            //清除引用
            mMarkerRef = null;
        }
    }

    /**
     * 轨迹线marker信息窗口
     */
    public class TrackMarkerInfoWindow extends BasicInfoWindow {
        /**
         * A reference back to the Marker being used by this infoWindow
         */
        Marker mMarkerRef;
        /**
         * Track length in meters from showTrack, shown in kilometers with one decimal.
         */
        private double distance;

        public Marker getMarkerReference() {
            return mMarkerRef;
        }

        TrackMarkerInfoWindow(int layoutResId, MapView mapView, double distance) {
            super(layoutResId, mapView);
            this.distance = distance;
        }

        /**
         * Same setup as the place window, plus the length text; its buttons delete, edit, or zoom
         * the map to the whole track.
         */
        @Override
        public void onOpen(Object item) {
            super.onOpen(item);
            mMarkerRef = (Marker) item;
            long ID = Long.parseLong(mMarkerRef.getId());
            if (mView == null) {
                Log.w(IMapView.LOGTAG, "Error trapped, MarkerInfoWindow.open, mView is null!");
                return;
            }
            TextView bubble_title = mView.findViewById(R.id.bubble_title);
            if (bubble_title.getText().length() == 0) {
                bubble_title.setVisibility(View.GONE);
            } else {
                //可移动的文本
                bubble_title.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
            TextView text_distance = mView.findViewById(R.id.text_distance);
            // Example: 12345 m shows as 12.3 km.
            text_distance.setText(String.format(Locale.CHINA, "线路长度：%.1f公里", distance / 1000));
            mView.findViewById(R.id.button_delete).setOnClickListener((v) -> {
                Log.d(LOG_TAG, "删除:" + ID);
                close();
                new MaterialAlertDialogBuilder(ActivityMain.this).setTitle("确认")
                        .setMessage("确定要删除?")
                        .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                        .setPositiveButton("确定", (dialog, which) -> deleteTrack(ID)).show();
            });
            mView.findViewById(R.id.button_edit).setOnClickListener((v) -> {
                Log.d(LOG_TAG, "修改:" + ID);
                Intent intent = new Intent(getApplicationContext(), ActivityTrackForm.class);
                intent.putExtra("id", ID);
                startActivityForResult(intent, REQUEST_CODE_TRACK_EDIT);
                close();
            });
            // The window closes first, then mapShowTrack fits the line and opens this label's
            // window again.
            mView.findViewById(R.id.button_view).setOnClickListener((v) -> {
                Log.d(LOG_TAG, "全看:" + ID);
                close();
                mapShowTrack(ID);
            });
        }

        @Override
        public void onClose() {
            super.onClose();
            //清除引用
            mMarkerRef = null;
        }
    }

    /**
     * 本地广播接收器
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {
        /**
         * LocalBroadcastManager delivers on the main thread, so the handlers below can touch views
         * and the map directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "ActivityMain收到广播:" + intent.getAction());
            switch (intent.getAction()) {
                case FService.LocalBroadcastActionNeedBackgroundRunPermission:
                    new MaterialAlertDialogBuilder(ActivityMain.this).setTitle("需要后台运行")
                            .setMessage("默认情况下应用进入后台或手机锁屏之后，系统会强行关闭应用，导致无法记录轨迹！允许后台运行，关闭电量优化，可以防止出现问题。")
                            .setNegativeButton("关闭", (dialog, which) -> dialog.cancel())
                            .setPositiveButton("继续", (dialog, which) -> {
                                // Opens the system screen that asks to exempt this package from
                                // battery optimization.
                                Intent nextIntent = new Intent();
                                nextIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                nextIntent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                startActivity(nextIntent);
                            }).show();
                    break;
                case FService.LocalBroadcastActionStateRunning:
                    // A missing extra counts as not running.
                    serviceRunning = intent.getBooleanExtra("running", false);
                    break;
                case FService.LocalBroadcastActionStateError:
                    new MaterialAlertDialogBuilder(ActivityMain.this).setTitle("记录轨迹出现问题")
                            .setMessage(intent.getStringExtra("text"))
                            .setNegativeButton("关闭", (dialog, which) -> dialog.cancel()).show();
                    break;
                case LocalBroadcastActionPlaceTrackChange:
                    Log.d(LOG_TAG, "地点轨迹变化, 重新加载显示");
                    // Any place or track change reloads all overlays rather than updating a single
                    // one.
                    reshowPlaceTrack();
                    break;
                case LocalBroadcastActionMapViewPlace:
                    // A missing id defaults to 0.
                    mapShowPlace(intent.getLongExtra("id", 0L));
                    break;
                case LocalBroadcastActionMapViewTrack:
                    mapShowTrack(intent.getLongExtra("id", 0L));
                    break;
                case LocalBroadcastActionRecordTrackLocationUpdate:
                    // Each recorded fix extends the red line; if the line was removed, it is
                    // rebuilt from the database before the point is added.
                    Location recordTrackLocation = intent.getParcelableExtra("location");
                    updateRecordTrackPolyline(new GeoPoint(recordTrackLocation.getLatitude(), recordTrackLocation.getLongitude()));
                    break;
            }
        }
    }
}
