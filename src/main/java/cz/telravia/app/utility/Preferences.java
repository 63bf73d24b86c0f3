/*
 * Wraps one private SharedPreferences file named "sharedpref" behind a lazily created shared
 * instance and a set of static helpers. The file handle is a static field set by the constructor.
 * The static get and set methods therefore work only after getPrefInstance or the constructor has
 * run once; before that the field is null. Most writers open a fresh editor and apply it
 * asynchronously, while Commit and clearAllSharedPrefernce commit synchronously through the stored
 * prefsEditor.
 */
package cz.telravia.app.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    static private Preferences appSharedPreference;
    /**
     * Static so the static helpers can reach it; every constructor call overwrites it.
     */
    private static SharedPreferences appSharedPrefs;
    /**
     * Most instance setters replace this with the editor they just used, so Commit writes through
     * whichever editor was opened last.
     */
    private SharedPreferences.Editor prefsEditor;
    private Context mContext;

    public static final String ACCESS_TOKEN = "access_token";
    public static final String SAVED_EMAIL = "saved_email";
    public static final String SAVED_PASSWORD = "saved_password";
    public static final String TEMP_REG = "temp_reg";
    public static final String PROFILE_ID = "profile_id";
    public static final String VIDEO_CLIENT_ID = "video_client_id";
    public static final String CHAT_ROOM_HASH = "chat_room_hash";
    public static final String SIGN_LANGUAGE_MODE_SELECTED = "sign_text";
    public static final String PREFERENCES_DIALOG_SHOWN = "preferences_dialog_shown";
    public Preferences(Context context) {
        this.mContext = context;
        appSharedPrefs = mContext.getSharedPreferences("sharedpref"
                , Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * The first caller's context is kept for the rest of the process, and contexts passed later
     * are ignored.
     */
    public static Preferences getPrefInstance(Context context) {
        if (appSharedPreference == null) {
            appSharedPreference = new Preferences(context);
        }
        return appSharedPreference;
    }
    public SharedPreferences getAppSharedPrefs() {
        return appSharedPrefs;
    }
    public void setAppSharedPrefs(SharedPreferences prefs) {
        appSharedPrefs = prefs;
    }

    public SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }

    public void Commit() {
        prefsEditor.commit();
    }

    /**
     * Keeps the remembered login across a wipe. Both values are read, everything is cleared and
     * committed, and then both are written back through setString, which applies asynchronously. A
     * key that was never stored reads as the empty default and is then written back as a stored
     * empty string.
     */
    public void clearAllSharedPrefernce(){
//        saving values of saved_email and saved_password
        String email = getStringValue(SAVED_EMAIL);
        String password = getStringValue(SAVED_PASSWORD);
        prefsEditor.clear();
        prefsEditor.commit();
// restoring previous values of saved_email and saved_password back in sharedpreferences
        setString(SAVED_EMAIL, email);
        setString(SAVED_PASSWORD, password);
        prefsEditor.commit();
    }

    /**
     * Each instance setter opens a new editor, keeps it in prefsEditor and applies it. The write
     * therefore reaches memory at once and reaches disk in the background.
     */
    public void setTempSession(Boolean value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean("session", value);
        prefsEditor.apply();
    }


    /**
     * Returns false until setTempSession stores a value.
     */
    public Boolean getSession() {
        return appSharedPrefs.getBoolean("session", false);
    }

    public void setName(String value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString("name", value);
        prefsEditor.apply();
    }

    public String getName() {
        return appSharedPrefs.getString("name", "");
    }

    public void setEmail(String value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString("email", value);
        prefsEditor.apply();

    }

    public String getEmail() {
        return appSharedPrefs.getString("email", "");
    }

    public void setImage(String value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString("image", value);
        prefsEditor.apply();

    }

    public String getImage() {
        return appSharedPrefs.getString("image", "");
    }

    public void setuserId(String value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString("userId", value);
        prefsEditor.apply();

    }

    public String getuserId() {
        return appSharedPrefs.getString("userId", "");
    }

    /**
     * Read as an int with a default of 0; it can be written with setInt(PROFILE_ID, ...).
     */
    public int getProfileId() {
        return appSharedPrefs.getInt(PROFILE_ID,0);
    }

    public void setFbid(String value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString("fbid", value);
        prefsEditor.apply();
    }

    public String getFbid() {
        return appSharedPrefs.getString("fbid", "");
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor prefsEditor = appSharedPrefs
                .edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();

    }

    /**
     * A missing key reads as the empty string, the same as a stored empty value.
     */
    public static String getStringValue(String key) {
        return appSharedPrefs.getString(key, "");
    }

    public static void setBooleanVal(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = appSharedPrefs
                .edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();

    }

    public static boolean getBooleanVal(String key) {
        return appSharedPrefs.getBoolean(key, false);
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor prefsEditor = appSharedPrefs
                .edit();
        prefsEditor.putInt(key, value);
        prefsEditor.apply();

    }

    public static int getInt(String key) {
        return appSharedPrefs.getInt(key, 0);
    }

    /**
     * Stores the value under whatever key the caller passes, just as setString does.
     */
    public void setclientId(String key, String value) {
        SharedPreferences.Editor prefsEditor = appSharedPrefs
                .edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();

    }
}
