/*
 * Turns a longitude and latitude typed as degrees, minutes and seconds into signed decimal degrees
 * and returns them as text. Hemisphere flags set by the radio handlers decide the signs and
 * survive a restart through the saved state. On ok, all six fields are read and converted, and the
 * screen finishes with "lon" and "lat" extras, or shows a toast if any field can't be read.
 */
package red.lilu.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

public class ActivityCoordinateDmsForm extends AppCompatActivity {
    private static final String logTag = "调试";
    private TextInputEditText text_lon_d, text_lon_m, text_lon_s;
    private TextInputEditText text_lat_d, text_lat_m, text_lat_s;
    /**
     * Start as east and north until a hemisphere radio is clicked, and are kept across a restart
     * of the screen, as the radios are.
     */
    private boolean isWest = false;
    private boolean isNorth = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coordinate_dms_form);
        // Restores the hemisphere choices saved in onSaveInstanceState; on a first start the field
        // defaults stay.
        if (savedInstanceState != null) {
            isWest = savedInstanceState.getBoolean("isWest");
            isNorth = savedInstanceState.getBoolean("isNorth");
        }
        text_lon_d = findViewById(R.id.text_lon_d);
        text_lon_m = findViewById(R.id.text_lon_m);
        text_lon_s = findViewById(R.id.text_lon_s);
        text_lat_d = findViewById(R.id.text_lat_d);
        text_lat_m = findViewById(R.id.text_lat_m);
        text_lat_s = findViewById(R.id.text_lat_s);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Integer.valueOf throws NumberFormatException on empty or non-integer text,
                    // which the catch below turns into a toast while leaving the screen open.
                    Integer lon_d = Integer.valueOf(text_lon_d.getText().toString());
                    Integer lon_m = Integer.valueOf(text_lon_m.getText().toString());
                    Integer lon_s = Integer.valueOf(text_lon_s.getText().toString());
                    Integer lat_d = Integer.valueOf(text_lat_d.getText().toString());
                    Integer lat_m = Integer.valueOf(text_lat_m.getText().toString());
                    Integer lat_s = Integer.valueOf(text_lat_s.getText().toString());

                    // Minutes and seconds become seconds, then a fraction of a degree: 116°23'30"
                    // gives 116 + (23*60 + 30)/3600 = 116 + 1410/3600 ≈ 116.3917. The cast keeps
                    // the division from being integer division.
                    double lon = lon_d + ((double) lon_m * 60 + lon_s) / 3600;
                    if (isWest)
                        lon = -lon;
                    double lat = lat_d + ((double) lat_m * 60 + lat_s) / 3600;
                    if (!isNorth)
                        lat = -lat;
                    Log.i("转换结果", lon + "," + lat);
                    Intent i = new Intent();
                    // Both values are sent as text formatted by Gis.LATLON_FORMAT, not as doubles.
                    i.putExtra("lon", Gis.LATLON_FORMAT.format(lon));
                    i.putExtra("lat", Gis.LATLON_FORMAT.format(lat));
                    setResult(RESULT_OK, i);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "转换出错，检查输入是否正确完整！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the same keys that onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isWest", isWest);
        outState.putBoolean("isNorth", isNorth);
    }

    public void onLonRadioClick(View view) {
        // A flag changes only when the clicked button ends up checked, and ids other than the two
        // below are ignored.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.lonEast:
                if (checked)
                    isWest = false;
                break;
            case R.id.lonWest:
                if (checked)
                    isWest = true;
                break;
            default:
                break;
        }
    }

    /**
     * Same rule as onLonRadioClick, for the north and south buttons.
     */
    public void onLatRadioClick(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.latNorth:
                if (checked)
                    isNorth = true;
                break;
            case R.id.latSouth:
                if (checked)
                    isNorth = false;
                break;
            default:
                break;
        }
    }
}
