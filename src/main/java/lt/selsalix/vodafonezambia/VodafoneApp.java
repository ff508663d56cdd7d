/*
 * Application singleton that sets up app-wide services once per process and holds shared date
 * formats. onCreate stores the instance first, creates the Api, and initializes ActiveAndroid,
 * rebuilding local tables when the database version rose. It then sets up crash reporting, fonts,
 * formats, AdWords conversion reporting and OneSignal push. BaseActivity calls setupFormats again
 * after switching locale, so the formats follow the locale set there.
 */
package lt.selsalix.vodafonezambia;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Configuration;
import com.activeandroid.TableInfo;
import com.activeandroid.app.Application;
import com.activeandroid.util.SQLiteUtils;
import com.crashlytics.android.Crashlytics;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Locale;

import lt.selsalix.vodafonezambia.models.Contact;
import lt.selsalix.vodafonezambia.models.MySettings;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TypefaceUtils;
import lt.selsalix.vodafonezambia.webservice.Api;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class VodafoneApp extends Application {
    /**
     * Set in onCreate, so getInstance returns null before then.
     */
    private static VodafoneApp instance;

    private Tracker mTracker;
    private Configuration config;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat dateHourFormat;

    public static VodafoneApp getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker, built lazily from
     * R.xml.app_tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.app_tracker);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Api.create(getApplicationContext());

        config = new Configuration.Builder(this).create();

        // Check if database version has changed?
        if (config.getDatabaseVersion() > PrefsUtils.getDbVersion(this)) {
            // Restart db for all users
            ActiveAndroid.initialize(config);
            upgradeDb();
        } else {
            ActiveAndroid.initialize(config);
        }
        PrefsUtils.setDbVersion(this, config.getDatabaseVersion());

        Fabric.with(this, new Crashlytics());

        // Default font configuration for Calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/VodafoneRg.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        TypefaceUtils.overrideFont(this, "SERIF", "fonts/VodafoneRg.ttf");
        TypefaceUtils.overrideFont(this, "MONOSPACE", "fonts/VodafoneRgBd.ttf");
        setupFormats();

        // Adwords tracking
        String adWordsConversionId = getString(R.string.config_adWords_conversionId);
        String adWordsConversionIdLabel = getString(R.string.config_adWords_conversionIdLabel);
        // Reports the conversion, with value "0.00", only when both configured strings are
        // non-empty.
        if(!adWordsConversionId.isEmpty() && !adWordsConversionIdLabel.isEmpty()) {
            AdWordsConversionReporter.reportWithConversionId(
                    this, adWordsConversionId, adWordsConversionIdLabel, "0.00", false);
        }

        // Pushes arriving while the app is in focus show as notifications, and the device
        // unsubscribes when the user disables notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate runs code that may live in secondary dex
        // files.
        MultiDex.install(VodafoneApp.this);
    }

    /**
     * Public so BaseActivity can rebuild the formats after switching locale; each pattern comes
     * from string resources and takes Locale.getDefault() at call time.
     */
    public void setupFormats() {
        dateFormat = new SimpleDateFormat(getString(R.string.format_date), Locale.getDefault());
        hourFormat = new SimpleDateFormat(getString(R.string.format_hours), Locale.getDefault());
        dateHourFormat =
                new SimpleDateFormat(getString(R.string.format_date_hours), Locale.getDefault());
    }

    private void upgradeDb() {
        // Dropping all three tables discards stored settings, profile and contacts; they are
        // recreated empty from the current model definitions.
        SQLiteUtils.execSql("DROP TABLE IF EXISTS mySettings");
        SQLiteUtils.execSql("DROP TABLE IF EXISTS profile");
        SQLiteUtils.execSql("DROP TABLE IF EXISTS contact");

        TableInfo tableInfo = Cache.getTableInfo(MySettings.class);
        SQLiteUtils.execSql(SQLiteUtils.createTableDefinition(tableInfo));

        tableInfo = Cache.getTableInfo(Profile.class);
        SQLiteUtils.execSql(SQLiteUtils.createTableDefinition(tableInfo));

        tableInfo = Cache.getTableInfo(Contact.class);
        SQLiteUtils.execSql(SQLiteUtils.createTableDefinition(tableInfo));
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public SimpleDateFormat getHourFormat() {
        return hourFormat;
    }

    public SimpleDateFormat getDateHourFormat() {
        return dateHourFormat;
    }
}
