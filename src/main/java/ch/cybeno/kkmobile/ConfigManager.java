/*
 * Lazily created singleton holding app-wide settings stored in the "preferences" SharedPreferences
 * file: a random UUID per installation, a startup counter, and the flag marking that the
 * pre-filled comparison has been shown. The constructor loads these values and reads the display
 * size. setInitialPersonalInfoUsed changes memory only, so callers must call saveConfig
 * afterwards, while incrementStartupCounter saves by itself. keepSessionAlive counts an extra
 * startup whenever more than thirty minutes pass between calls. Everything relies on
 * MyApp.getContext, so the instance can be created only once the Application object exists.
 */
package ch.cybeno.kkmobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.util.UUID;

public class ConfigManager {

	protected static ConfigManager instance = null;
	private static final String TAG = "ConfigManager";

	private static final String PREF_DEVICE_GUID = "device-guid";
    private static final String PREF_INITIAL_DATA_USED = "initial personal data used";


	private boolean isInitialized = false;

	private String deviceApplicationGuid;
	private boolean initialPersonalInfoUsed;

    private int screenX, screenY;

	private final String PREFNAME = "preferences";
	private final String PREF_STARTUP_COUNTER = "startup_counter";

	// Startup counter, increased by startup() and whenever a session times out.
	private int startupCounter;
	private SharedPreferences sharedPrefs;

    // Number of seconds after the session expires, we'll count a new startup signal.
    private int sessionDuration = 60 * 30;
    private long lastWsRequestTime = 0;

	private ConfigManager() {
		loadConfig();
        updateDisplaySize();
	}

	/**
	 * The first call creates the instance, which reads SharedPreferences and the display; later
	 * calls return that same object.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

    /**
     * Takes the default display's width and height in pixels at the moment of the call. The screen
     * getters call this each time, so a rotation is reflected.
     */
    private void updateDisplaySize() {

        WindowManager wm = (WindowManager) MyApp.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenX = display.getWidth();
        screenY = display.getHeight();
    }

	public void saveConfig() {
		if (sharedPrefs == null) {
			sharedPrefs = MyApp.getContext().getSharedPreferences(PREFNAME, Activity.MODE_PRIVATE);
		}
		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
		prefsEditor.putInt(PREF_STARTUP_COUNTER, startupCounter);
		prefsEditor.putString(PREF_DEVICE_GUID, this.deviceApplicationGuid);
        prefsEditor.putBoolean(PREF_INITIAL_DATA_USED, this.initialPersonalInfoUsed);
		// commit writes synchronously and returns only once the preferences have been stored.
		prefsEditor.commit();
	}

	public void loadConfig() {
		if (sharedPrefs == null) {
			sharedPrefs = MyApp.getContext().getSharedPreferences(PREFNAME, Activity.MODE_PRIVATE);
		}
		// load from shared preferences or set to default value
		this.startupCounter = sharedPrefs.getInt(PREF_STARTUP_COUNTER, 0);
		this.deviceApplicationGuid = sharedPrefs.getString(PREF_DEVICE_GUID, "");
        this.initialPersonalInfoUsed = sharedPrefs.getBoolean(PREF_INITIAL_DATA_USED, false);
		// An empty stored GUID means nothing has been saved yet. The generated UUID is saved right
		// away so it stays the same on later launches.
		if (this.deviceApplicationGuid.equals("")) {
			// create a fresh GUID for the device/app-installation
			this.deviceApplicationGuid = UUID.randomUUID().toString();
			this.saveConfig();
		}
	}

	/**
	 * isInitialized lives only in memory, so the counter rises once per process start however
	 * often startup is called; MyApp.onCreate calls it.
	 */
	public void startup() throws IOException, Exception {
		if (!this.isInitialized()) {
			this.incrementStartupCounter();
			this.isInitialized = true;
		}
	}

	public boolean isInitialized() {
		return this.isInitialized;
	}

	public String getDeviceApplicationGuid() {
		return this.deviceApplicationGuid;
	}

	public void incrementStartupCounter() {
		this.startupCounter++;
		this.saveConfig();
	}

	public int getStartupCounter() {
		return this.startupCounter;
	}

    public int getScreenX() {
        updateDisplaySize();
        return screenX;
    }

    public int getScreenY() {
        updateDisplaySize();
        return screenY;
    }

	public String getLanguage() {
		String language;
		try {
			// getText returns a CharSequence that is cast to String. Any exception here, including
			// a missing resource or a failed cast, gives "en".
			language = (String) MyApp.getContext().getText(R.string.language);
		} catch (Exception e) {
			Log.e(TAG, "Could not fetch language from strings.xml file, using 'en'!");
			language = "en"; // default language
		}
		return language;
	}

    public boolean isInitialPersonalInfoUsed() {
        return initialPersonalInfoUsed;
    }

    public void setInitialPersonalInfoUsed(boolean initialPersonalInfoUsed) {
        this.initialPersonalInfoUsed = initialPersonalInfoUsed;
    }

    public void keepSessionAlive() {

        long timestamp = System.currentTimeMillis() / 1000;

        // Times are in seconds. Because lastWsRequestTime starts at 0, the first call always
        // counts as expired. After that, a call at 2000 following one at 100 exceeds 100 + 1800
        // and counts a new startup.
        if (lastWsRequestTime + sessionDuration < timestamp) {
            // session expired!

            // we send a fake startup signal.
            incrementStartupCounter();
            Log.i(TAG, "Session timed out, sending a fake startup signal. Startup counter:" + startupCounter);

            // Background task meant for a session ping; it currently does nothing.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // TODO: provide a service method ("ping") to call here
                    return null;
                }
            }.execute();

            // short pause before the calling code continues
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The timestamp is updated on every call, so the thirty-minute window runs from the most
        // recent call, not from the last expiry.
        lastWsRequestTime = timestamp;
    }
}
