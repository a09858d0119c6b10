/*
 * Runs as a foreground service that records a GPS track while it is alive. onCreate posts the
 * ongoing notification, takes a partial wake lock and warns listeners if battery optimisation is
 * not ignored. init() then checks location permission and registers a GPS listener that saves each
 * fix as a temporary TrackPoint and rebroadcasts the Location. Running and error states reach the
 * UI through local broadcasts, and errors also raise their own notifications. On destruction,
 * stop() turns the temporary points into a new Track, or discards them when fewer than two exist,
 * before the wake lock and notification are released.
 */
package red.lilu.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.joda.time.LocalDateTime;

import red.lilu.app.room.Db;
import red.lilu.app.room.Track;
import red.lilu.app.room.TrackPoint;

/**
 * 后台服务
 */
public class FService extends Service {
    /**
     * Local broadcast actions for receivers in the same process; the running state carries a
     * boolean extra named running, and the error state carries a text extra named text.
     */
    public static final String LocalBroadcastActionNeedBackgroundRunPermission = "FService-LocalBroadcastActionNeedBackgroundRunPermission";
    public static final String LocalBroadcastActionStateRunning = "FService-LocalBroadcastActionStateRunning";
    public static final String LocalBroadcastActionStateError = "FService-LocalBroadcastActionStateError";
    public static final String NOTIFICATION_CHANNEL_FOREGROUND_ID = "前台服务";
    public static final int NOTIFICATION_FOREGROUND_ID = 1;
    private static final String debugTag = "调试";
    /**
     * stateError pre-increments this counter, so the first error uses id 101 and each later error
     * gets a new id. Earlier error notifications therefore stay visible and never collide with
     * NOTIFICATION_FOREGROUND_ID.
     */
    public static int notificationIdBase = 100;
    private MyApplication application;
    private Db db;
    private LocalBroadcastManager localBroadcastManager;
    private LocationManager locationManager;
    private PowerManager.WakeLock wakeLock;
    private LocationListener locationListener;
    private NotificationManager notificationManager;
    private PendingIntent mainActivityPendingIntent;
    public FService() {
    }

    @SuppressLint("WakelockTimeout")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(debugTag, "服务创建");
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        Intent mainActivityIntent = new Intent(getApplicationContext(), ActivityMain.class);
        //回到已有的主界面,不重复创建
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code before
        // this one is created.
        mainActivityPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        //获取通知管理器
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建通知通道
            NotificationChannel foregroundNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_FOREGROUND_ID, NOTIFICATION_CHANNEL_FOREGROUND_ID, NotificationManager.IMPORTANCE_DEFAULT);
            foregroundNotificationChannel.setDescription("用于说明后台服务运行状态");
            foregroundNotificationChannel.enableLights(true);
            foregroundNotificationChannel.setLightColor(Color.YELLOW);
            notificationManager.createNotificationChannel(foregroundNotificationChannel);
        }

        //创建通知
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_FOREGROUND_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(NOTIFICATION_CHANNEL_FOREGROUND_ID)
                .setContentText("服务启动中")
                .setContentIntent(mainActivityPendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();

        //设置为前台服务
        startForeground(NOTIFICATION_FOREGROUND_ID, notification);

        //需要配置AndroidManifest.xml 添加"android.permission.WAKE_LOCK"权限
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            //PARTIAL_WAKE_LOCK - 保持CPU运行,   ON_AFTER_RELEASE - 释放后确保屏幕打开一段时间。
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "app:wakelock");
            // The lock has no timeout and is held until onDestroy releases it.
            wakeLock.acquire();

            //判断程序是否在后台运行时,是否忽略的电池优化
            if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                Log.w(debugTag, "需要后台运行权限!");
                Intent intent = new Intent(LocalBroadcastActionNeedBackgroundRunPermission);
                localBroadcastManager.sendBroadcast(intent);
            }
        }


        application = (MyApplication) getApplication();

        //获取位置服务
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //数据库
        db = application.getDb();

        // init() runs last because its listener uses db, locationManager and
        // localBroadcastManager, all assigned above.
        init();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(debugTag, "服务启动命令");
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(debugTag, "服务销毁");
        // The listener is removed first so no new point is written while stop() counts and re-tags
        // the points. If init() stopped early the listener is null, but stop() still runs.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        stop();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        notificationManager.cancel(NOTIFICATION_FOREGROUND_ID);
        stateRunning(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void updateForegroundNotification(String text) {
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_FOREGROUND_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(NOTIFICATION_CHANNEL_FOREGROUND_ID)
                .setContentText(text)
                .setContentIntent(mainActivityPendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        // Reusing NOTIFICATION_FOREGROUND_ID replaces the foreground notification's text, and
        // setOnlyAlertOnce keeps updates from alerting again.
        notificationManager.notify(NOTIFICATION_FOREGROUND_ID, notification);
    }

    private void stateError(String text) {
        Intent intent = new Intent(LocalBroadcastActionStateError);
        intent.putExtra("text", text);
        localBroadcastManager.sendBroadcast(intent);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_FOREGROUND_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("错误")
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ERROR)
                .setLights(Color.RED, 100, 100)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(++notificationIdBase, notification);
    }

    private void stateRunning(boolean running) {
        Intent intent = new Intent(LocalBroadcastActionStateRunning);
        intent.putExtra("running", running);
        localBroadcastManager.sendBroadcast(intent);
    }

    @SuppressLint("MissingPermission")
    private void init() {
        int checkResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location permission the service reports an error and stops itself; stopSelf
        // leads to onDestroy, where stop() still handles any temporary points already stored.
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            stateError("没有位置信息权限");
            stopSelf();
            return;
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix is stored with 0 as the first argument; stop() counts these temporary
                // points, then deletes them with deleteByTrackID(0) or moves them to the new
                // track's id.
                TrackPoint trackPoint = new TrackPoint(
                        0,
                        location.getTime(),
                        location.getLongitude(),
                        location.getLatitude(),
                        location.getAltitude()
                );
                db.trackPointDao().replace(trackPoint);
                Intent intent = new Intent(ActivityMain.LocalBroadcastActionRecordTrackLocationUpdate);
                intent.putExtra("location", location);
                localBroadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
                Toast.makeText(getApplicationContext(), "你已打开(定位服务)位置信息.", Toast.LENGTH_LONG).show();
                updateForegroundNotification("正在记录轨迹");
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                updateForegroundNotification("你已关闭(定位服务)位置信息! 请在通知或设置中开启.");
            }
        };
        //GPS定位, 间隔3000毫秒, 移动不足5米不更新
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5, locationListener);
        updateForegroundNotification("正在记录轨迹");
        stateRunning(true);
    }

    @SuppressLint("WakelockTimeout")
    private void stop() {
        try {
            Long tempCount = db.trackPointDao().getTempCount().get();
            // At least two points are needed: e.g. a count of 1 deletes that one point, a count of
            // 0 deletes nothing, and both report an error without creating a track.
            if (tempCount < 2L) {
                if (tempCount > 0) {
                    db.trackPointDao().deleteByTrackID(0).get();
                }
                stateError("没有记录任何轨迹！一般是因为无法获取位置信息，或是位置信息没有更新(没有移动)。");
                return;
            }
            // System.nanoTime() serves as the new track's id. The fourth argument is the current
            // local time formatted with Chinese date units, and colour, font size and line width
            // take the ActivityColor and ActivityTrackForm defaults.
            long id = System.nanoTime();
            //新的轨迹对象
            Track track = new Track(
                    id,
                    "轨迹",
                    Text.getInstance().toPinyinLowerCase("轨迹"),
                    LocalDateTime.now().toString("yyyy'年'MM'月'dd'日'HH'点'mm'分'ss'秒'"),
                    "轨迹",
                    ActivityColor.DefaultColorText,
                    ActivityTrackForm.DefaultFontSize,
                    ActivityTrackForm.DefaultLineWidth);

            // The track row is written and awaited before setTempTrackID moves the temporary
            // points to its id; each get() blocks until the database call finishes.
            db.trackDao().replace(track).get();
            db.trackPointDao().setTempTrackID(id).get();
            Log.i(debugTag, "正在记录轨迹已经保存(点数):" + tempCount);
            Intent intent = new Intent(ActivityMain.LocalBroadcastActionPlaceTrackChange);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            Log.w(debugTag, e);
            // Any failure while counting or saving is logged and reported through stateError with
            // the exception message.
            stateError(e.getMessage());
        }
    }
}
