/*
 * Edits one Place: onCreate either loads it by id or builds a new one at the given coordinates,
 * then fills the inputs from it. Colour and font size are written into the held Place as soon as
 * they change, while name, coordinates, remark and tag are read from the inputs only when ok()
 * saves. The coordinate helper screens return lon and lat text that replaces the inputs. Saving
 * replaces the row by id and hands the id back to the caller as the result.
 */
package red.lilu.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import red.lilu.app.databinding.ActivityPlaceFormBinding;
import red.lilu.app.room.Db;
import red.lilu.app.room.Place;

public class ActivityPlaceForm extends AppCompatActivity {
    /**
     * These request codes tell onActivityResult which child screen answered.
     */
    private static final int REQUEST_CODE_ACTIVITY_COLOR = 11;
    private static final int REQUEST_CODE_ACTIVITY_COORDINATE_DMS = 12;
    private static final int REQUEST_CODE_ACTIVITY_COORDINATE_MARS = 13;
    private static final String debugTag = "调试";
    /**
     * Static, so it is shared by every instance; each onCreate sets it again.
     */
    private static MyApplication application;
    private ActivityPlaceFormBinding binding;
    /**
     * The Place being edited; colour and font size land here at once, the other fields only in
     * ok().
     */
    private Place data;
    private Db db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPlaceFormBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        application = (MyApplication) getApplication();
        db = application.getDb();

        Intent intent = getIntent();
        // With an "id" an existing place is edited; without it a new place is made at "lon", "lat".
        long id = intent.getLongExtra("id", 0);
        // 0 is the default of getLongExtra, so a missing id or an id of 0 both mean a new place.
        if (id == 0) {
            getSupportActionBar().setTitle("添加地点");
            // A new place takes System.nanoTime() as its id and empty name, pinyin, remark and
            // tag; missing lon or lat extras become 0.
            data = new Place(System.nanoTime(), "", "",
                    intent.getDoubleExtra("lon", 0), intent.getDoubleExtra("lat", 0),
                    "", "", ActivityColor.DefaultColorText, ActivityTrackForm.DefaultFontSize);
        } else {
            getSupportActionBar().setTitle("修改地点");
            try {
                // Blocks the main thread until Room returns the row.
                data = db.placeDao().get(id).get();
            } catch (Exception e) {
                Log.w(debugTag, e);
            }
        }

        //输入框绑定
        binding.inputLayoutName.getEditText().setText(data.name);
        // Coordinates are shown through Gis.LATLON_FORMAT, so the inputs hold that formatted text
        // rather than the raw double.
        binding.inputLayoutLon.getEditText().setText(Gis.LATLON_FORMAT.format(data.lon));
        binding.inputLayoutLat.getEditText().setText(Gis.LATLON_FORMAT.format(data.lat));
        binding.inputLayoutRemark.getEditText().setText(data.remark);
        binding.inputLayoutTag.getEditText().setText(data.tag);
        //颜色设置
        binding.colorPreview.setBackgroundColor(ActivityColor.colorTextToColor(data.color));
        //字号选择绑定
        binding.sliderFontSize.setValue(data.fontSize);

        //颜色选择器按钮点击
        binding.buttonColor.setOnClickListener(v -> {
            Intent intentColor = new Intent(getApplicationContext(), ActivityColor.class);
            intentColor.putExtra("colorText", data.color);
            startActivityForResult(intentColor, REQUEST_CODE_ACTIVITY_COLOR);
        });

        //度分秒坐标输入
        binding.buttonDms.setOnClickListener(v -> startActivityForResult(
                new Intent(getApplicationContext(), ActivityCoordinateDmsForm.class),
                REQUEST_CODE_ACTIVITY_COORDINATE_DMS));

        //火星坐标输入
        binding.buttonMars.setOnClickListener(v -> startActivityForResult(
                new Intent(getApplicationContext(), ActivityCoordinateMarsForm.class),
                REQUEST_CODE_ACTIVITY_COORDINATE_MARS));

        //字号选择更新
        binding.sliderFontSize.addOnChangeListener((slider, value, fromUser) -> {
            // The slider's float is cut to an int, for example 14.0 becomes 14.
            data.fontSize = (int) value;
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
        // A cancelled child screen or an empty result leaves the form as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_ACTIVITY_COLOR) {
            // The parameter named data hides the field, so the Place is reached through this.data.
            this.data.color = data.getStringExtra("colorText");
            binding.colorPreview.setBackgroundColor(ActivityColor.colorTextToColor(this.data.color));
        } else if (requestCode == REQUEST_CODE_ACTIVITY_COORDINATE_DMS || requestCode == REQUEST_CODE_ACTIVITY_COORDINATE_MARS) {
            // Both coordinate screens return "lon" and "lat" as text; ok() parses them later like
            // typed input.
            binding.inputLayoutLon.getEditText().setText(data.getStringExtra("lon"));
            binding.inputLayoutLat.getEditText().setText(data.getStringExtra("lat"));
        }
    }

    /**
     * All three checks run before returning, so every wrong field shows its error at once.
     */
    private void ok() {
        boolean hasError = false;

        String name = binding.inputLayoutName.getEditText().getText().toString();

        // Only an empty name fails; a name of spaces passes.
        if (binding.inputLayoutName.getEditText().length() == 0) {
            binding.inputLayoutName.setError("必须填写");
            hasError = true;
        }

        double lon = 0, lat = 0;
        try {
            lon = Double.parseDouble(binding.inputLayoutLon.getEditText().getText().toString());
        } catch (NumberFormatException e) {
            binding.inputLayoutLon.setError("数值错误");
            hasError = true;
        }
        try {
            lat = Double.parseDouble(binding.inputLayoutLat.getEditText().getText().toString());
        } catch (NumberFormatException e) {
            binding.inputLayoutLat.setError("数值错误");
            hasError = true;
        }

        if (hasError) {
            return;
        }

        data.name = name;
        // The pinyin copy is rebuilt from the name on each save, for example "北京" gives "beijing".
        data.name_pinyin = Text.getInstance().toPinyinLowerCase(name);
        data.lon = lon;
        data.lat = lat;
        data.remark = binding.inputLayoutRemark.getEditText().getText().toString();
        data.tag = binding.inputLayoutTag.getEditText().getText().toString();

        try {
            // replace() inserts or overwrites the row with this id; on failure the form stays open
            // and the error is only logged.
            db.placeDao().replace(data).get();
            Log.i(debugTag, "保存地点:" + data.id);
            Intent intent = new Intent();
            intent.putExtra("id", data.id);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Log.w(debugTag, e);
        }
    }

}
