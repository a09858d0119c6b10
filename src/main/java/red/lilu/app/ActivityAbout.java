/*
 * Shows the about screen with the version name taken from the build config, under a toolbar whose
 * one menu action closes the screen.
 */
package red.lilu.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The toolbar becomes the support action bar here because getSupportActionBar() is used
        // right after to set the title.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("关于");

        TextView text_version = findViewById(R.id.text_version);
        text_version.setText("版本: " + BuildConfig.VERSION_NAME);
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
        // Cancel only finishes the screen; the item still goes on to the superclass, whose return
        // value is passed back.
        if (id == R.id.cancel) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
