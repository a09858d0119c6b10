/*
 * Loads every place and track from Room into two in-memory lists, builds one filter chip per
 * distinct non-empty tag, and feeds the filtered items to a checkable list adapter. Deleting goes
 * through the DAOs item by item, then trims the adapter and both lists by the ids that were
 * removed. Import and export are handed to Gis with callbacks that move back to the UI thread
 * before touching dialogs. After any data change a local broadcast tells the main screen to
 * reload. Tapping an item broadcasts its id to the main screen and closes this one.
 */
package red.lilu.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import red.lilu.app.databinding.ActivityDataBatchManageBinding;
import red.lilu.app.databinding.DialogDataExportBinding;
import red.lilu.app.databinding.DialogDataImportTipsBinding;
import red.lilu.app.room.Db;
import red.lilu.app.room.Place;
import red.lilu.app.room.TrackPoints;

/**
 * Lists every place and track with a tag filter; checked items can be deleted or exported, and
 * files can be imported.
 */
public class ActivityDataBatchManage extends AppCompatActivity {
    private static final String debugTag = "调试";
    /**
     * Ties the document picker's result from importData back to onActivityResult.
     */
    private static final int REQUEST_CODE_IMPORT_FILE = 1;
    /**
     * Static, so it is shared by every instance of this screen; each onCreate sets it again.
     */
    private static MyApplication application;
    private ActivityDataBatchManageBinding binding;
    private Db db;
    private LocalBroadcastManager localBroadcastManager;
    private RecyclerViewAdapterPlaceTrack adapter;
    /**
     * Snapshot from the last load(); showList filters it and delete trims it, so the list follows
     * the database without another query.
     */
    private List<Place> places = new ArrayList<>();
    private List<TrackPoints> tracks = new ArrayList<>();
    /**
     * null shows every item.
     */
    private String filterTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDataBatchManageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle("数据管理");
        application = (MyApplication) getApplication();
        db = application.getDb();

        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());// 创建实例

        // The click callback gets the tapped Info; type "地点" picks the place action, any other
        // type the track action, and the id travels as the "id" extra.
        adapter = new RecyclerViewAdapterPlaceTrack(application, info -> {
            // The map screen zooms to the item once it is back in front.
            Intent intent = new Intent(info.type.equals("地点") ? ActivityMain.LocalBroadcastActionMapViewPlace : ActivityMain.LocalBroadcastActionMapViewTrack);
            intent.putExtra("id", info.id);
            localBroadcastManager.sendBroadcast(intent);
            // Closing after the broadcast returns the user to the screen that receives it.
            finish();
        });
        binding.recycler.setAdapter(adapter);

        // load() blocks on the Room futures, so the list is filled before the first frame.
        load();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result for this request with a chosen Uri starts an import; a cancelled
        // pick is ignored.
        if (requestCode == REQUEST_CODE_IMPORT_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The wait dialog cannot be dismissed by the user, so both callbacks dismiss it before
            // showing their message.
            AlertDialog wait = alertWait("正在导入数据...");
            // Gis calls back on the executor's thread.
            Gis.importData(data.getData(), application,
                    error -> runOnUiThread(() -> {
                        wait.dismiss();
                        alertMessage("导入失败", error);
                    }),
                    idList -> runOnUiThread(() -> {
                        wait.dismiss();
                        // Reloading picks up tags that arrived with the imported items and resets
                        // the filter to all.
                        load();
                        localBroadcastManager.sendBroadcast(new Intent(ActivityMain.LocalBroadcastActionPlaceTrackChange));
                        // The result map is read by the keys "地点" and "轨迹"; with 3 places and 2
                        // tracks the message is "导入地点3个, 轨迹2条。".
                        alertMessage("导入完成", String.format(Locale.CHINA, "导入地点%d个, 轨迹%d条。",
                                idList.get("地点").size(), idList.get("轨迹").size()));
                    }));
        }
    }

    /**
     * Reads every place and track again, rebuilds the tag chips and shows all items.
     */
    private void load() {
        // Both reads block through Future.get(); if the track read fails after the place read,
        // places are new while tracks keep their earlier contents.
        try {
            places = db.placeDao().all().get();
            tracks = db.trackDao().all().get();
        } catch (Exception e) {
            Log.w(debugTag, e);
        }

        // Empty tags get no chip; their items are shown under "全部".
        LinkedHashSet<String> tags = new LinkedHashSet<>();
        // LinkedHashSet drops duplicates and keeps first-seen order, so place tags come before
        // track tags: places "A","B" and tracks "B","C" give chips 全部, A, B, C.
        for (Place place : places) {
            if (place.tag != null && !place.tag.isEmpty()) {
                tags.add(place.tag);
            }
        }
        for (TrackPoints trackPoints : tracks) {
            if (trackPoints.track.tag != null && !trackPoints.track.tag.isEmpty()) {
                tags.add(trackPoints.track.tag);
            }
        }
        // Old chips are removed first so repeated loads do not stack them.
        binding.chipGroupTag.removeAllViews();
        // The "全部" chip carries a null tag, so its click clears the filter; it starts checked to
        // match the filterTag reset below.
        addTagChip("全部", null).setChecked(true);
        for (String tag : tags) {
            addTagChip(tag, tag);
        }

        // The previous tag may no longer exist after a reload, so the filter goes back to all.
        filterTag = null;
        showList();
    }

    /**
     * Each chip captures its own tag; a click stores it in filterTag and redraws the list.
     */
    private Chip addTagChip(String text, String tag) {
        Chip chip = new Chip(ActivityDataBatchManage.this);
        chip.setText(text);
        chip.setCheckable(true);
        chip.setOnClickListener(v -> {
            filterTag = tag;
            showList();
        });
        binding.chipGroupTag.addView(chip);
        return chip;
    }

    /**
     * Places come before tracks; an item matches when there is no filter or its tag equals
     * filterTag exactly, so items with a null or empty tag only show under "全部".
     */
    private void showList() {
        ArrayList<RecyclerViewAdapterPlaceTrack.Info> list = new ArrayList<>();
        for (Place place : places) {
            if (filterTag == null || filterTag.equals(place.tag)) {
                list.add(new RecyclerViewAdapterPlaceTrack.Info(place.id, place.name, place.remark, "地点"));
            }
        }
        for (TrackPoints trackPoints : tracks) {
            if (filterTag == null || filterTag.equals(trackPoints.track.tag)) {
                list.add(new RecyclerViewAdapterPlaceTrack.Info(trackPoints.track.id, trackPoints.track.name, trackPoints.track.remark, "轨迹"));
            }
        }
        adapter.set(list);
        // Runs after set() because the empty text depends on the adapter's new item count.
        updateEmpty();
    }

    private void updateEmpty() {
        binding.textEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void checkAll(View v) {
        adapter.checkAll();
    }

    /**
     * The checked items are captured now; an empty selection only shows a toast, otherwise the
     * count is confirmed, for example 3 checked gives "确定要删除选中的3项?".
     */
    public void deleteChecked(View v) {
        ArrayList<RecyclerViewAdapterPlaceTrack.Info> checked = adapter.getChecked();
        if (checked.isEmpty()) {
            Toast.makeText(getApplicationContext(), "没有选择数据", Toast.LENGTH_SHORT).show();
            return;
        }
        new MaterialAlertDialogBuilder(ActivityDataBatchManage.this).setTitle("确认")
                .setMessage(String.format(Locale.CHINA, "确定要删除选中的%d项?", checked.size()))
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .setPositiveButton("确定", (dialog, which) -> delete(checked)).show();
    }

    /**
     * Each deletion blocks until Room finishes; a track removes its own row and then its points.
     * An exception ends the loop, so idList holds only the items handled before it.
     */
    private void delete(ArrayList<RecyclerViewAdapterPlaceTrack.Info> checked) {
        ArrayList<Long> idList = new ArrayList<>();
        try {
            for (RecyclerViewAdapterPlaceTrack.Info info : checked) {
                if (info.type.equals("地点")) {
                    Place place = db.placeDao().get(info.id).get();
                    db.placeDao().delete(place).get();
                } else {
                    TrackPoints trackPoints = db.trackDao().get(info.id).get();
                    db.trackDao().delete(trackPoints.track).get();
                    db.trackPointDao().delete(trackPoints.points).get();
                }
                // An id is added only after all of its deletes returned.
                idList.add(info.id);
            }
        } catch (Exception e) {
            Log.w(debugTag, e);
        }
        // Only what really left the database leaves the list.
        adapter.delete(idList);
        // Trimming the in-memory lists keeps later filtering in step with the database without
        // reloading.
        places.removeIf(place -> idList.contains(place.id));
        tracks.removeIf(trackPoints -> idList.contains(trackPoints.track.id));
        updateEmpty();
        // Sent even when nothing was deleted, so the main screen reloads in either case.
        localBroadcastManager.sendBroadcast(new Intent(ActivityMain.LocalBroadcastActionPlaceTrackChange));
    }

    public void exportData(View v) {
        DialogDataExportBinding dialogBinding = DialogDataExportBinding.inflate(getLayoutInflater());
        AlertDialog dialog = new MaterialAlertDialogBuilder(ActivityDataBatchManage.this)
                .setTitle("导出数据")
                .setView(dialogBinding.getRoot())
                .show();
        dialogBinding.buttonCancel.setOnClickListener(cv -> dialog.cancel());
        // The input dialog is closed first, then the typed name goes to Gis as entered.
        dialogBinding.buttonOk.setOnClickListener(cv -> {
            dialog.dismiss();
            String name = dialogBinding.inputLayout.getEditText().getText().toString();
            // Nothing checked exports everything.
            ArrayList<Long> placeIdList = null;
            ArrayList<Long> trackIdList = null;
            ArrayList<RecyclerViewAdapterPlaceTrack.Info> checked = adapter.getChecked();
            // With anything checked both lists are built, so a type with no checked items is sent
            // as an empty list rather than null.
            if (!checked.isEmpty()) {
                placeIdList = new ArrayList<>();
                trackIdList = new ArrayList<>();
                for (RecyclerViewAdapterPlaceTrack.Info info : checked) {
                    if (info.type.equals("地点")) {
                        placeIdList.add(info.id);
                    } else {
                        trackIdList.add(info.id);
                    }
                }
            }
            // Shown before the export starts; each callback dismisses it on the UI thread.
            AlertDialog wait = alertWait("正在导出数据...");
            // Gis calls back on the executor's thread.
            Gis.exportData(name, placeIdList, trackIdList, application,
                    error -> runOnUiThread(() -> {
                        wait.dismiss();
                        alertMessage("导出失败", error);
                    }),
                    path -> runOnUiThread(() -> {
                        wait.dismiss();
                        alertMessage("导出完成", "文件位置: " + path);
                    }));
        });
    }

    /**
     * Shows the import tips first; "继续" opens the system document picker for any MIME type, and
     * the chosen file comes back through onActivityResult.
     */
    public void importData(View v) {
        DialogDataImportTipsBinding dialogBinding = DialogDataImportTipsBinding.inflate(getLayoutInflater());
        new MaterialAlertDialogBuilder(ActivityDataBatchManage.this)
                .setTitle("导入数据")
                .setView(dialogBinding.getRoot())
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .setPositiveButton("继续", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, REQUEST_CODE_IMPORT_FILE);
                }).show();
    }

    /**
     * Cannot be dismissed by back or an outside tap; the caller must dismiss the returned dialog
     * itself.
     */
    private AlertDialog alertWait(String text) {
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(ActivityDataBatchManage.this)
                .setCancelable(false)
                .setView(R.layout.dialog_wait)
                .show();
        // Looked up after show(), because the dialog's content view is only inflated then.
        TextView text_tips = alertDialog.findViewById(R.id.text_tips);
        text_tips.setText(text);
        return alertDialog;
    }

    /**
     * A message dialog whose only button closes it.
     */
    private void alertMessage(String title, String message) {
        new MaterialAlertDialogBuilder(ActivityDataBatchManage.this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("关闭", (dialog, which) -> dialog.cancel())
                .show();
    }
}
