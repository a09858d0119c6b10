package red.lilu.app;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.TypedValue;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.rxjava3.RxDataStore;
import androidx.room.Room;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;
import org.xbill.DNS.config.AndroidResolverConfigProvider;

import red.lilu.app.room.Db;

/**
 * Holds what every screen and the service share: the database, the settings store, one executor
 * and one Gson.
 */
public class MyApplication extends Application {
    private static final String LOG_TAG = "调试";
    public static final Preferences.Key<Boolean> SETTING_MAP_TILES_SCALED_TO_DPI = PreferencesKeys.booleanKey("map_tiles_scaled_to_dpi");
    public static final Preferences.Key<Double> SETTING_MAP_CENTER_LAT = PreferencesKeys.doubleKey("map_center_lat");
    public static final Preferences.Key<Double> SETTING_MAP_CENTER_LON = PreferencesKeys.doubleKey("map_center_lon");
    public static final Preferences.Key<Double> SETTING_MAP_ZOOM_LEVEL = PreferencesKeys.doubleKey("map_zoom_level");
    public static final Preferences.Key<Boolean> SETTING_FIRST_OPEN = PreferencesKeys.booleanKey("first_open");
    /**
     * "卫星影像" or "高度地形"; absent means "卫星影像".
     */
    public static final Preferences.Key<String> SETTING_MAP_LAYER = PreferencesKeys.stringKey("map_layer");
    public static final Preferences.Key<Boolean> SETTING_RECORD_TRACK = PreferencesKeys.booleanKey("record_track");
    /**
     * The place the green line from my location goes to; absent means no line.
     */
    public static final Preferences.Key<Long> SETTING_LOCATION_TO_PLACE_ID = PreferencesKeys.longKey("location_to_place_id");
    private Db db;
    private DataStore<Preferences> preferencesDataStore;
    private ExecutorService executorService;
    private Gson gson;

    public static class FileInfo {
        public String path;
        /**
         * Text after the last dot of the file name, as given; "" when there is none.
         */
        public String extension;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executorService = Executors.newCachedThreadPool();
        gson = new Gson();
        db = Room.databaseBuilder(getApplicationContext(), Db.class, "db").build();
        preferencesDataStore = PreferenceDataStoreFactory.INSTANCE.create(() -> new File(getFilesDir(), "setting.preferences_pb"));

        // The screens unbox these settings, so each gets a value on the first start. Stored values
        // are left as they are.
        Single<Preferences> updateResult = RxDataStore.updateDataAsync(preferencesDataStore, p -> {
                    MutablePreferences mp = p.toMutablePreferences();
                    if (!p.contains(SETTING_MAP_TILES_SCALED_TO_DPI)) {
                        mp.set(SETTING_MAP_TILES_SCALED_TO_DPI, false);
                    }
                    if (!p.contains(SETTING_FIRST_OPEN)) {
                        mp.set(SETTING_FIRST_OPEN, true);
                    }
                    //北京
                    if (!p.contains(SETTING_MAP_CENTER_LAT)) {
                        mp.set(SETTING_MAP_CENTER_LAT, 39.9d);
                    }
                    if (!p.contains(SETTING_MAP_CENTER_LON)) {
                        mp.set(SETTING_MAP_CENTER_LON, 116.4d);
                    }
                    if (!p.contains(SETTING_MAP_ZOOM_LEVEL)) {
                        mp.set(SETTING_MAP_ZOOM_LEVEL, 10d);
                    }
                    return Single.just(mp);
                }
        );
        updateResult.blockingSubscribe();

        // On Android dnsjava finds the system's DNS servers through this context.
        AndroidResolverConfigProvider.setContext(getApplicationContext());
    }

    public Db getDb() {
        return db;
    }

    public DataStore<Preferences> getPreferencesDataStore() {
        return preferencesDataStore;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public Gson getGson() {
        return gson;
    }

    public int getDP(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public int getStatusBarHeight() {
        return getSystemDimensionPixelSize("status_bar_height");
    }

    public int getNavigationBarHeight() {
        return getSystemDimensionPixelSize("navigation_bar_height");
    }

    /**
     * 0 when the system has no such dimension.
     */
    private int getSystemDimensionPixelSize(String name) {
        int resourceId = getResources().getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Reads the newest version name from the TXT record of domain through the system's DNS, on
     * the executor. onNewVersion is called on the main thread, only when the name differs from
     * this version. No answer is only logged.
     */
    public void updateFromDNS(String domain, Consumer<String> onNewVersion) {
        executorService.execute(() -> {
            try {
                Lookup lookup = new Lookup(Name.fromString(domain, Name.root), Type.TXT);
                // A fresh cache for each check, so an earlier answer is never reused.
                lookup.setCache(null);
                Record[] records = lookup.run();
                if (lookup.getResult() != Lookup.SUCCESSFUL || records == null) {
                    Log.w(LOG_TAG, "DNS没有查到版本信息:" + lookup.getErrorString());
                    return;
                }
                String versionName = null;
                for (Record record : records) {
                    List<String> strings = ((TXTRecord) record).getStrings();
                    if (!strings.isEmpty()) {
                        versionName = strings.get(0).trim();
                        break;
                    }
                }
                if (versionName == null || versionName.isEmpty()) {
                    Log.w(LOG_TAG, "DNS版本信息为空");
                    return;
                }
                Log.i(LOG_TAG, "DNS最新版本:" + versionName + ", 当前版本:" + BuildConfig.VERSION_NAME);
                if (!versionName.equals(BuildConfig.VERSION_NAME)) {
                    String newVersionName = versionName;
                    new Handler(Looper.getMainLooper()).post(() -> onNewVersion.accept(newVersionName));
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        });
    }

    /**
     * Removes / \ : * ? " < > | and control characters, then trims.
     */
    public static String filenameClear(String filename) {
        return filename.replaceAll("[/\\\\:*?\"<>|\\p{Cntrl}]", "").trim();
    }

    /**
     * Copies the content of uri into dir under its display name, falling back to the last path
     * segment of uri. An existing file of that name is overwritten.
     */
    public FileInfo fileFromUriToDir(Uri uri, File dir) throws IOException {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index != -1) {
                    name = cursor.getString(index);
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // The last path segment of a document Uri can hold "/" and ":".
        name = name == null ? "" : filenameClear(name);
        if (name.isEmpty()) {
            name = UUID.randomUUID().toString();
        }
        File file = new File(dir, name);
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            FileUtils.copyInputStreamToFile(in, file);
        }
        Log.d(LOG_TAG, "复制文件:" + uri + " 到 " + file.getAbsolutePath());

        FileInfo fileInfo = new FileInfo();
        fileInfo.path = file.getAbsolutePath();
        int dot = name.lastIndexOf('.');
        fileInfo.extension = dot == -1 ? "" : name.substring(dot + 1);
        return fileInfo;
    }
}
