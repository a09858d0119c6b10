/*
 * Edits an existing track row and refuses to run without a track id in the launching intent. It
 * loads that track from the Room database and fills the name, remark, tag, colour, font-size and
 * line-width controls from it. The sliders and the colour picker write straight into the loaded
 * Track object as they change, while the text fields are copied in only on confirm. Confirming
 * checks that a name was entered, stores its pinyin form, replaces the row and returns the id to
 * the caller.
 */
package red.lilu.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import red.lilu.app.databinding.ActivityTrackFormBinding;
import red.lilu.app.room.Db;
import red.lilu.app.room.Track;
import red.lilu.app.room.TrackPoints;

public class ActivityTrackForm extends AppCompatActivity {
    /**
     * These defaults are also used by FService when it creates a new track from recorded points.
     */
    public static final int DefaultFontSize = 80;
    public static final int DefaultLineWidth = 20;

    private static final int REQUEST_CODE_ACTIVITY_COLOR = 11;
    private static final String debugTag = "调试";
    private static MyApplication application;
    private ActivityTrackFormBinding binding;
    private Track data;
    private Db db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTrackFormBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        Intent intent = getIntent();
        long id = intent.getLongExtra("id", 0);
        // 0 is getLongExtra's fallback, so it means no id was passed; the return stops the rest of
        // onCreate from running after finish().
        if (id == 0) {
            Toast.makeText(getApplicationContext(), "轨迹只能修改,必须传递ID!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        application = (MyApplication) getApplication();
        db = application.getDb();

        getSupportActionBar().setTitle("修改轨迹");

        try {
            // get() blocks the UI thread on the DAO's future until the row is loaded; a failure is
            // only logged.
            data = db.trackDao().get(id).get().track;
        } catch (Exception e) {
            Log.w(debugTag, e);
        }

        //输入框绑定
        binding.inputLayoutName.getEditText().setText(data.name);
        binding.inputLayoutRemark.getEditText().setText(data.remark);
        binding.inputLayoutTag.getEditText().setText(data.tag);
        //颜色设置
        binding.colorPreview.setBackgroundColor(ActivityColor.colorTextToColor(data.color));
        //字号选择绑定
        binding.sliderFontSize.setValue(data.fontSize);
        //线宽选择绑定
        binding.sliderLineWidth.setValue(data.lineWidth);

        //颜色选择器按钮点击
        binding.buttonColor.setOnClickListener(v -> {
            Intent intentColor = new Intent(getApplicationContext(), ActivityColor.class);
            intentColor.putExtra("colorText", data.color);
            // The current colour text is passed so the picker opens on it; the chosen colour comes
            // back through onActivityResult.
            startActivityForResult(intentColor, REQUEST_CODE_ACTIVITY_COLOR);
        });

        //字号选择更新
        binding.sliderFontSize.addOnChangeListener((slider, value, fromUser) -> {
            // The float slider value is truncated to int, e.g. 35.7 becomes 35; it reaches the
            // database only when ok() runs.
            data.fontSize = (int) value;
        });

        //线宽选择更新
        binding.sliderLineWidth.addOnChangeListener((slider, value, fromUser) -> {
            data.lineWidth = (int) value;
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection.
        int id = item.getItemId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.ok) {
            ok();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ACTIVITY_COLOR && resultCode == RESULT_OK && data != null) {
            // The parameter named data shadows the field, so this.data is the track being edited.
            this.data.color = data.getStringExtra("colorText");
            binding.colorPreview.setBackgroundColor(ActivityColor.colorTextToColor(this.data.color));
        }
    }

    private void ok() {
        boolean hasError = false;

        String name = binding.inputLayoutName.getEditText().getText().toString();

        // Only the name is required; an empty name marks the field with an error and returns
        // without saving.
        if (binding.inputLayoutName.getEditText().length() == 0) {
            binding.inputLayoutName.setError("必须填写");
            hasError = true;
        }

        if (hasError) {
            return;
        }

        data.name = name;
        // The pinyin form is recomputed on every save so it always matches the saved name.
        data.name_pinyin = Text.getInstance().toPinyinLowerCase(name);
        data.remark = binding.inputLayoutRemark.getEditText().getText().toString();
        data.tag = binding.inputLayoutTag.getEditText().getText().toString();

        try {
            // replace writes the whole Track, including the colour, font size and line width
            // already set by the pickers, and get() waits for the write. The id is returned so the
            // caller can find the changed track. On failure the error is logged and the screen
            // stays open.
            db.trackDao().replace(data).get();
            Log.i(debugTag, "保存轨迹:" + data.id);
            Intent intent = new Intent();
            intent.putExtra("id", data.id);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Log.w(debugTag, e);
        }
    }

}
