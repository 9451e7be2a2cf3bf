/*
 * Reads two on/off preferences, auto_download and control_screen_brightness, from the app's
 * default SharedPreferences; each reads true until false is stored.
 */
package com.obdelia.reader.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class OBCUserSettings {

    public static boolean isAutoDownloadSet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_download", true);
    }

    public static boolean isControlScreenBrightnessSet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("control_screen_brightness", true);
    }

}
