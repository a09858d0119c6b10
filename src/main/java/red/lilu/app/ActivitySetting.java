/*
 * Shows the settings screen and keeps one preference, the map-tiles-scaled-to-DPI flag, in step
 * with a switch. The stored preferences are read once, synchronously, when the activity is
 * created. Each toggle is written back to the application's preferences DataStore, and the code
 * waits for that write before telling the user a restart is needed. The cache-map entry only opens
 * an informational dialog, and the toolbar's cancel item closes the screen.
 */
package red.lilu.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.rxjava3.RxDataStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.reactivex.rxjava3.core.Single;

import red.lilu.app.databinding.ActivitySettingBinding;

public class ActivitySetting extends AppCompatActivity {
    private static final String debugTag = "调试";
    /**
     * Static, so it is shared by every instance of this activity and reassigned in each onCreate.
     */
    private static MyApplication application;
    private ActivitySettingBinding binding;


    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        application = (MyApplication) getApplication();

        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());// 创建实例

        // blockingFirst waits on the UI thread for the DataStore's first snapshot, so the switch
        // below is set from stored values before the screen appears.
        Preferences preferences = RxDataStore.data(application.getPreferencesDataStore()).blockingFirst();

        Boolean tilesScaledToDpi = preferences.get(MyApplication.SETTING_MAP_TILES_SCALED_TO_DPI);
        // The value is set before the listener is attached, so this initial state triggers neither
        // a write nor the restart dialog.
        binding.switchMapTilesScaledToDpi.setChecked(tilesScaledToDpi);
        binding.switchMapTilesScaledToDpi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The lambda receives the current snapshot, copies it to a mutable form and sets
                // only this key, so other keys carry over unchanged into the new stored state.
                Single<Preferences> updateResult = RxDataStore.updateDataAsync(
                        application.getPreferencesDataStore(),
                        p -> {
                            MutablePreferences mutablePreferences = p.toMutablePreferences();
                            mutablePreferences.set(MyApplication.SETTING_MAP_TILES_SCALED_TO_DPI, isChecked);
                            return Single.just(mutablePreferences);
                        }
                );
                // Blocks until the write completes, so the restart message appears only after the
                // value is persisted.
                updateResult.blockingSubscribe();
                alertMessage("已经调整地图放大开关", "需要重启应用, 设置才会生效!");
            }
        });

        binding.textCacheMap.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(ActivitySetting.this)
                    .setTitle("暂未开放")
                    .setMessage("还在评估要不要在手机上开放此功能。")
                    .setNegativeButton("关闭", (dialog, which) -> dialog.cancel())
                    .show();
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection.
        int id = item.getItemId();
        if (id == R.id.cancel) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The dialog cannot be cancelled by the user and is returned so the caller can dismiss it;
     * findViewById runs after show() because the dialog's content view is inflated when it is
     * shown.
     */
    private AlertDialog alertWait(String text) {
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(ActivitySetting.this)
                .setCancelable(false)
                .setView(R.layout.dialog_wait)
                .show();
        TextView text_tips = alertDialog.findViewById(R.id.text_tips);
        text_tips.setText(text);
        return alertDialog;
    }

    private void alertMessage(String title, String message) {
        new MaterialAlertDialogBuilder(ActivitySetting.this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("关闭", (dialog, which) -> dialog.cancel())
                .show();
    }
}
