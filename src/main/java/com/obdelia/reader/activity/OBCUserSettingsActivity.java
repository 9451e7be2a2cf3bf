/*
 * Shows a settings screen. The activity sets its layout, installs the toolbar as the action bar
 * with an up arrow, and places OBCUserSettingsFragment in the settings container. The fragment
 * inflates its preferences from XML and opens AboutActivity or DeleteAppDataActivity when their
 * entries are clicked.
 */
package com.obdelia.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.obdelia.reader.R;
import com.obdelia.reader.activity.settings.DeleteAppDataActivity;

import java.util.Objects;

public class OBCUserSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_obc_user_settings);

        setUpToolbar();
        // replace removes any fragment already in settings_container before adding the new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new OBCUserSettingsFragment())
                .commit();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // requireNonNull throws NullPointerException at once if setting the toolbar produced no
        // action bar.
        final ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes the activity for any menu item, not only the up arrow, and still returns the
        // superclass result.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public static class OBCUserSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.obc_user_settings, rootKey);

            // Both lookups expect obc_user_settings to define keys about and delete_app_data; a
            // missing key gives null and the listener call below would throw NullPointerException.
            Preference about = findPreference("about");
            about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), AboutActivity.class);
                    startActivity(intent);
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            Preference deleteAppData = findPreference("delete_app_data");
            deleteAppData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getContext(), DeleteAppDataActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }
    }
}
