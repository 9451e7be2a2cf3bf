/*
 * Keeps the signed-in user's id, username, email, birthday and key in one shared instance that
 * mirrors a private SharedPreferences file. getInstance builds it once and loads each stored
 * string. setSession and unsetSession replace every field and write them all back, while
 * updateEditableSessionValues saves only username, email and birthday after callers change the
 * public fields directly. A user counts as signed in when userId is positive, and age is derived
 * from the stored yyyy-MM-dd birthday with Joda-Time.
 */
package com.obdelia.reader.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdelia.reader.utils.extensions.Md5Helper;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class Session {

    private static final String SharedPreferencesName = 	"UserPreferences";
    private static final String SessionUserId = 			"user_id";
    private static final String SessionUsername = 			"username";
    private static final String SessionEmail = 				"email";
    private static final String SessionUserBirthday = 		"user_birthday";
    private static final String SessionUserKey = 			"user_key";
    public static final String BROADCAST_ACTION_LOGOUT =    "com.obdelia.reader.BROADCAST_ACTION_LOGOUT";

    public long userId;
    public String username;
    public String email;
    public String userBirthday;
    public String userKey;

    private final SharedPreferences sharedPreferences;

    /**
     * Holds the single instance; getInstance creates it only while this is null, so the context
     * from that first call decides which preferences are kept.
     */
    public static Session session = null;

    /**
     * Every value defaults to an empty string, so a fresh install gives userId 0 and
     * doesSessionExist returns false.
     */
    private Session(Context context) {

        // Setup Shared Preferences.
        sharedPreferences = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);

        // Retrieve the Values.
        userId = getLongValueForString(sharedPreferences.getString(SessionUserId, ""));
        username = sharedPreferences.getString(SessionUsername, "");
        email = sharedPreferences.getString(SessionEmail, "");
        userBirthday = sharedPreferences.getString(SessionUserBirthday, "");
        // The fallback key reads the username field, so this must run after username is loaded; an
        // empty stored username gives an empty key.
        userKey = sharedPreferences.getString(SessionUserKey, getUserKeySoUserBeForceToLogoutToRefreshKey());
    }

    public static Session getInstance(Context context) {
        if (session == null) {
            session = new Session(context);
        }
        return session;
    }

    public void setSession(String userId, String username,
                           String email, String userBirthday,
                           String key) {

        Timber.d("setSession userId: " + userId
                + ", username: " + username
                + ", email: " + email
                + ", userBirthday: " + userBirthday);

        // Stored as a long: an empty string gives 0, and text that is not a number makes
        // Long.parseLong throw NumberFormatException.
        this.userId = getLongValueForString(userId);
        this.username = username;
        this.email = email;
        this.userBirthday = userBirthday;
        this.userKey = key;

        storeSessionValues();
    }

    public void unsetSession() {

        // A zero id makes doesSessionExist return false, and the emptied strings overwrite the
        // stored ones.
        this.userId = 0;
        this.username = "";
        this.email = "";
        this.userBirthday = "";
        this.userKey = "";

        storeSessionValues();
    }

    /**
     * Leaves the stored user id and key untouched, so callers assign the public fields first and
     * then call this.
     */
    public void updateEditableSessionValues() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SessionUsername, username);
        editor.putString(SessionEmail, email);
        editor.putString(SessionUserBirthday, userBirthday);
        editor.commit();
    }

    private void storeSessionValues() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SessionUserId, String.valueOf(userId));
        editor.putString(SessionUsername, username);
        editor.putString(SessionEmail, email);
        editor.putString(SessionUserBirthday, userBirthday);
        editor.putString(SessionUserKey, userKey);
        editor.commit();
    }

    public boolean doesSessionExist() {
        return userId > 0;
    }

    private long getLongValueForString(String value) {
        if (value.length() == 0) return 0;
        return Long.parseLong(value);
    }

    public boolean isUserBirthdaySet() {
        return userBirthday.length() > 0;
    }

    public boolean isUserOver18() {
        Timber.d("isUserOver18");
        Timber.d("userBirthday: %s", userBirthday);

        // Check the userBirthday.
        int age = getUserAge();
        // An unset birthday yields age 0, so this returns false.
        return age >= 18;
    }

    public int getUserAge() {
        int age = 0;

        if (isUserBirthdaySet()) {
            try {
                DateTime now = new DateTime();
                DateTime birthday = Session.getDateTime(userBirthday);

                // Counts completed years only, so the day before the eighteenth birthday still
                // gives 17; any exception in this block leaves age at 0.
                Years years = Years.yearsBetween(birthday, now);
                age = years.getYears();
            } catch (Exception e) {
            }
        }

        return age;
    }

    /**
     * Any parse failure, including a null or wrongly shaped string, returns null instead of
     * throwing.
     */
    public static DateTime getDateTime(String strDateTime) {
        try {
            return DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(strDateTime);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key is the MD5 hex of the username, so a changed username changes the expected key; an
     * empty username gives an empty key.
     */
    public String getUserKeySoUserBeForceToLogoutToRefreshKey() {
        String userKey = "";
        // Use username for the key.
        // This should help to force someone who has just updated their username to logout to refresh their userKey.
        if (username.length() > 0) {
            userKey = Md5Helper.md5Hex(username);
        }
        return userKey;
    }

}
