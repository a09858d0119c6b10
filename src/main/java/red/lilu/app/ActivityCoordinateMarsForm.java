/*
 * Reads a longitude and latitude as decimal text, runs them through
 * ChinaCoordinateTransformUtil.gcj02ToWgs84 and returns the result as "lon" and "lat" extras. Each
 * field is checked with notNumber first, and a bad field is marked with an error instead of
 * finishing.
 */
package red.lilu.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

public class ActivityCoordinateMarsForm extends AppCompatActivity {
    private static final String logTag = "调试";
    private TextInputEditText text_lon, text_lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coordinate_mars_form);
        text_lon = findViewById(R.id.text_lon);
        text_lat = findViewById(R.id.text_lat);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flagError = false;
                if (notNumber(text_lon.getText())) {
                    text_lon.setError("数值错误");
                    flagError = true;
                }
                if (notNumber(text_lat.getText())) {
                    text_lat.setError("数值错误");
                    flagError = true;
                }
                // Both fields are checked before returning, so both errors show at once. Empty
                // text and text such as "-" or "." are both errors.
                if (flagError)
                    return;

                // The text is parsed a second time here; the notNumber checks use the same
                // Double.valueOf, so these calls succeed. The result is read as longitude in slot
                // 0 and latitude in slot 1.
                double[] r = ChinaCoordinateTransformUtil.gcj02ToWgs84(Double.valueOf(text_lon.getText().toString()), Double.valueOf(text_lat.getText().toString()));
                Intent i = new Intent();
                // Formatted with Gis.LATLON_FORMAT, the same text form the DMS form returns.
                i.putExtra("lon", Gis.LATLON_FORMAT.format(r[0]));
                i.putExtra("lat", Gis.LATLON_FORMAT.format(r[1]));
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * True when Double.valueOf can't read the text.
     */
    private static boolean notNumber(CharSequence text) {
        try {
            // Double.valueOf also accepts forms such as "1e3", "NaN" or text padded with spaces,
            // so those pass as numbers.
            Double.valueOf(text.toString());
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
