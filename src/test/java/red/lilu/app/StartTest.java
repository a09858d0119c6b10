/*
 * Launches ActivityMain through AppTestSupport and checks that its application is MyApplication.
 * It then walks the window's view tree to collect the visible text and appends the message of the
 * latest dialog. The result is printed to standard output, and the test asserts that the dialog is
 * still showing.
 */
package red.lilu.app;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way the launcher does and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentOpensTheMap() {
        ActivityMain activity = AppTestSupport.startMain(false).get();
        assertTrue(activity.getApplication() instanceof MyApplication);

        StringBuilder screen = new StringBuilder("主界面:\n");
        describe(activity.getWindow().getDecorView(), screen);
        // The test expects a dialog to have been shown during startup; its message is read from
        // the standard message view.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        screen.append("对话框: ").append(((TextView) notice.findViewById(android.R.id.message)).getText()).append('\n');
        System.out.println(screen);
        assertTrue(notice.isShowing());
    }

    /**
     * Depth-first walk that skips any view not VISIBLE together with its whole subtree, since its
     * children cannot be seen either; buttons are TextViews, so their labels are included.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
