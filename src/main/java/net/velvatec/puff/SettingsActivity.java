/*
 * Settings screen: it sets the layout, makes its Toolbar the action bar titled with the settings
 * string, and adds a SettingsFragment on first creation only.
 */
package net.velvatec.puff;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Shows SettingsFragment below the screen's Toolbar. Started from InfoActivity's button.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.action_settings);

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace, rather than add, keeps a single fragment in settings_container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
