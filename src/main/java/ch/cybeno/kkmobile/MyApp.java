/*
 * Application subclass that shares process-wide state through static members. The instance stored
 * in the constructor backs getContext, which ConfigManager and the adapters use without an
 * Activity. onCreate counts the app start through ConfigManager. Version code and name are read
 * from PackageManager on first request and then cached, a signature comparison decides
 * isDebugBuild, and Analytics trackers are created lazily for each TrackerName. It also holds the
 * language settings that choose the comparison site's subdomain.
 */
package ch.cybeno.kkmobile;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MyApp extends Application {

    private static final String TAG = "Application class";
    public static final String DEFAULT_LANG = "de";

    /**
     * Compared against each Signature.hashCode value in isDebugBuild.
     */
    private static final int DEBUG_SIGNATURE_HASH = 2132218082;
    private static int appVersionCode = 0;

    private static String appVersionName = "";
    private static MyApp instance;

    /**
     * Here is where we SET whether this is a Samsung version or not.
     */
    public static boolean IS_SAMSUNG_VERSION = false;

    /**
     * Null means not yet checked; isDebugBuild stores its first answer here.
     */
    private static Boolean _isDebugBuild = null;


    public static String googleAnalyticsPropertyId() {
        return "UA-XXXXXXXX-X";
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    public static final List<String> ALLOWED_LANGS = Arrays.asList("de", "en", "fr", "it");
    /**
     * The keys must cover every entry in ALLOWED_LANGS, because CompareActivity passes the lookup
     * result straight to String.replace.
     */
    public static HashMap<String,String> LANG_URL_MAPPING = new HashMap<String, String>();
    static {
        LANG_URL_MAPPING.put("de", "www");
        LANG_URL_MAPPING.put("en", "en");
        LANG_URL_MAPPING.put("fr", "fr");
        LANG_URL_MAPPING.put("it", "it");
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public MyApp() {
        super();
        // getContext reads this static field, so it works only after the framework has created
        // this object.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each app start is counted once.
        try {
            // startup declares checked exceptions, so any failure is caught here and only logged,
            // and app start continues.
            ConfigManager.getInstance().startup();
        } catch (Exception e) {
            Log.e(TAG, "Could not count the app start!");
            e.printStackTrace();
        }
    }

    /**
     * Fetch version information from application package.
     */
    private static void initAppInfo() {
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo != null) {
            MyApp.appVersionCode = packageInfo.versionCode;
            MyApp.appVersionName = packageInfo.versionName;
        }
    }

    /**
     * @return the main application's (application UI) context
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Fetch package info object from this application's package manager
     *
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MyApp.getContext().getPackageManager()
                    .getPackageInfo(MyApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not optain PackageInfo!");
            e.printStackTrace();
            // just use 0/null for version info:
        }

        return packageInfo;
    }

    // Application version:
    public static int getVersionCode() {
        // 0 and "" mean "not loaded yet". If the package lookup fails they keep those values, and
        // each later call tries again.
        if (MyApp.appVersionCode == 0) {
            MyApp.initAppInfo();
        }
        return MyApp.appVersionCode;
    }

    public static String getVersionName() {
        if (MyApp.appVersionName.equals("")) {
            MyApp.initAppInfo();
        }
        return MyApp.appVersionName;
    }

    /**
     * Checks whether this app is signed using a debug certificate.
     */
    public static Boolean isDebugBuild(Context context) {
        if ( _isDebugBuild == null ) {
            try {
                // Set to false before the lookup so that a NameNotFoundException still leaves a
                // cached answer of false.
                _isDebugBuild = false;

                Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                // A single signature matching the stored hash marks the build as debug, and the
                // loop stops at the first match.
                for(int i=0; i<sigs.length; i++) {
                    if (sigs[i].hashCode() == DEBUG_SIGNATURE_HASH ) {
                        Log.d(TAG, "isDebugBuild(): yes!");
                        _isDebugBuild = true;
                        break;
                    }
                    Log.d(TAG, "isDebugBuild(): Signature hash: " + sigs[i].hashCode() + " (not regged as debug hash)");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return _isDebugBuild;
    }

    /**
     * Gets the default app tracker.
     */
    synchronized public Tracker getTracker (TrackerName trackerId) {
        // Each TrackerName gets at most one Tracker, created on first request; synchronized stops
        // two concurrent first calls from both creating one.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                String propertyId = googleAnalyticsPropertyId();
                t = analytics.newTracker(propertyId);
                mTrackers.put(trackerId, t);
            }
        }

        return mTrackers.get(trackerId);
    }


}
