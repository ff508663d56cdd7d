/*
 * Wraps one private SharedPreferences file with a typed getter and setter per key, and each method
 * reopens the file through getPrefs. Writes use apply, so they return at once and reach disk in
 * the background, while later reads in the same process already see the new value.
 * Profile.setCurrent and Profile.getCurrent rely on the msisdn and token keys here.
 */
package lt.selsalix.vodafonezambia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.query.Delete;

import lt.selsalix.vodafonezambia.models.Profile;

/**
 * Settings kept in one SharedPreferences file. logout clears only the session keys and the stored
 * profiles; the tutorial flag, the language and the database version survive it.
 */
public class PrefsUtils {
    /**
     * Changing this name points every getter at a new, empty file, so all stored settings would be
     * lost.
     */
    private static final String PREFS_NAME = "selfcare_prefs";

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_CURRENT_MSISDN = "current_msisdn";
    private static final String KEY_CURRENT_LANGUAGE = "current_language";
    private static final String KEY_DB_VERSION = "db_version";
    private static final String KEY_USER_CORPORATE = "user_corporate";
    private static final String KEY_USER_PRIVATE = "user_private";
    private static final String KEY_TEST_ACCOUNT = "test_account";
    private static final String KEY_TUTORIAL_SEEN = "tutorial_seen";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getAccessToken(Context context) {
        // Returns null when no token is stored, for example before login or after logout.
        return getPrefs(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public static void setAccessToken(Context context, String accessToken) {
        getPrefs(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public static String getCurrentMsisdn(Context context) {
        // Null means no number is current; Profile.getCurrent then returns null without querying
        // the database.
        return getPrefs(context).getString(KEY_CURRENT_MSISDN, null);
    }

    public static void setCurrentMsisdn(Context context, String msisdn) {
        // Only the key is written. Profile.setCurrent also stores the token, and getCurrent finds
        // a row only if updateOrInsert saved one for this number.
        getPrefs(context).edit().putString(KEY_CURRENT_MSISDN, msisdn).apply();
    }

    public static String getCurrentLanguage(Context context) {
        // Returns null until setCurrentLanguage has been called.
        return getPrefs(context).getString(KEY_CURRENT_LANGUAGE, null);
    }

    public static void setCurrentLanguage(Context context, String language) {
        getPrefs(context).edit().putString(KEY_CURRENT_LANGUAGE, language).apply();
    }

    /**
     * 0 until the first start stores the database version.
     */
    public static int getDbVersion(Context context) {
        return getPrefs(context).getInt(KEY_DB_VERSION, 0);
    }

    public static void setDbVersion(Context context, int version) {
        getPrefs(context).edit().putInt(KEY_DB_VERSION, version).apply();
    }

    public static boolean hasUserCorporate(Context context) {
        // Defaults to false, so a corporate account counts as present only once this has been set.
        return getPrefs(context).getBoolean(KEY_USER_CORPORATE, false);
    }

    public static void setHasUserCorporate(Context context, boolean hasCorporate) {
        getPrefs(context).edit().putBoolean(KEY_USER_CORPORATE, hasCorporate).apply();
    }

    /**
     * The private account is shown until the user switches to the corporate one.
     */
    public static boolean isUserPrivate(Context context) {
        return getPrefs(context).getBoolean(KEY_USER_PRIVATE, true);
    }

    public static void setUserPrivate(Context context, boolean isPrivate) {
        getPrefs(context).edit().putBoolean(KEY_USER_PRIVATE, isPrivate).apply();
    }

    public static boolean isTestAccount(Context context) {
        return getPrefs(context).getBoolean(KEY_TEST_ACCOUNT, false);
    }

    public static void setTestAccount(Context context, boolean testAccount) {
        getPrefs(context).edit().putBoolean(KEY_TEST_ACCOUNT, testAccount).apply();
    }

    public static boolean isTutorialSeen(Context context) {
        // Stays false until setTutorialSeen(true) is called, and logout keeps this key, so the
        // flag survives across sessions.
        return getPrefs(context).getBoolean(KEY_TUTORIAL_SEEN, false);
    }

    public static void setTutorialSeen(Context context, boolean seen) {
        getPrefs(context).edit().putBoolean(KEY_TUTORIAL_SEEN, seen).apply();
    }

    /**
     * Ends the session: token, current number, test-account flag and the private/corporate
     * choice are removed, and so are the stored profiles, which carry the ended session's token.
     */
    public static void logout(Context context) {
        // The profile table is emptied first and the session keys are removed after it. Once both
        // are done, getCurrent returns null and isUserPrivate falls back to true.
        new Delete().from(Profile.class).execute();
        // A single editor removes all five keys, and one apply writes the removals together.
        getPrefs(context).edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_CURRENT_MSISDN)
                .remove(KEY_TEST_ACCOUNT)
                .remove(KEY_USER_CORPORATE)
                .remove(KEY_USER_PRIVATE)
                .apply();
    }
}
