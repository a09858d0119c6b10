/*
 * Lets the user pick a color with four sliders for alpha, red, green and blue, and hands it back
 * as comma-separated text. The incoming "colorText" extra, or the default, is parsed into
 * colorArray. Each slider change writes one slot and redraws the preview, and ok returns the array
 * joined back into text. Back presses and outside touches are blocked, so only cancel or ok close
 * the screen.
 */
package red.lilu.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.regex.Pattern;

import red.lilu.app.databinding.ActivityColorBinding;

public class ActivityColor extends AppCompatActivity {
    /**
     * Slots are in the order alpha, red, green, blue, so this default is alpha 150 and red 150.
     */
    public static final String DefaultColorText = "150,0,0,150";

    private static final String logTag = "调试";
    private ActivityColorBinding binding;
    /**
     * Holds alpha, red, green and blue in slots 0 to 3, and is shared by the sliders, the preview
     * and ok.
     */
    private int[] colorArray;

    public static int colorTextToColor(String color) {
        return colorArrayToColor(colorTextToArray(color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityColorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        //禁止 触摸边缘自动关闭
        setFinishOnTouchOutside(false);

        String colorText = getIntent().getStringExtra("colorText");
        if (colorText == null)
            colorText = DefaultColorText;
        colorArray = colorTextToArray(colorText);
        updatePreview();
        // The sliders get their start values before any listener is attached, so these calls do
        // not run the listeners.
        binding.sliderA.setValue(colorArray[0]);
        binding.sliderR.setValue(colorArray[1]);
        binding.sliderG.setValue(colorArray[2]);
        binding.sliderB.setValue(colorArray[3]);
        binding.sliderA.addOnChangeListener((slider, value, fromUser) -> {
            // The slider's float value is cut to an int.
            colorArray[0] = (int) value;
            updatePreview();
        });
        binding.sliderR.addOnChangeListener((slider, value, fromUser) -> {
            colorArray[1] = (int) value;
            updatePreview();
        });
        binding.sliderG.addOnChangeListener((slider, value, fromUser) -> {
            colorArray[2] = (int) value;
            updatePreview();
        });
        binding.sliderB.addOnChangeListener((slider, value, fromUser) -> {
            colorArray[3] = (int) value;
            updatePreview();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽Back
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parts fill the slots in order, so "150,0,0,150" gives {150,0,0,150}. Fewer than four parts
     * leave the remaining slots at 0, and a non-integer part throws NumberFormatException.
     */
    private static int[] colorTextToArray(String color) {
        int[] a = new int[4];
        int i = 0;
        for (String ct : color.split(Pattern.quote(","))) {
            a[i] = Integer.parseInt(ct);
            i++;
        }
        return a;
    }

    private static String colorArrayToText(int[] color) {
        LinkedList<String> t = new LinkedList<>();
        for (int c : color)
            t.add(String.valueOf(c));
        return TextUtils.join(",", t);
    }

    private static int colorArrayToColor(int[] color) {
        return Color.argb(color[0], color[1], color[2], color[3]);
    }

    private void updatePreview() {
        binding.colorPreview.setBackgroundColor(colorArrayToColor(colorArray));
    }

    /**
     * Finishes without setting a result, so the caller gets no colorText.
     */
    public void cancel(View v) {
        finish();
    }

    public void ok(View v) {
        Intent intent = new Intent();
        intent.putExtra("colorText", colorArrayToText(colorArray));
        setResult(RESULT_OK, intent);
        finish();
    }
}
