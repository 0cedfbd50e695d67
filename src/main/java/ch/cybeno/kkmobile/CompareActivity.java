/*
 * Hosts the web-based comparison tool in a WebView. onCreate picks a subdomain from the device
 * language through MyApp.ALLOWED_LANGS and LANG_URL_MAPPING. On the first visit after
 * InfoGatherActivity it appends the zip and birth year passed as intent extras, then sets and
 * saves ConfigManager's initialPersonalInfoUsed flag so that later visits load the plain URL. Page
 * progress drives the activity progress bar, load errors show a toast, and the back key steps
 * through the WebView history before leaving the screen.
 */
package ch.cybeno.kkmobile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class CompareActivity extends ParentActivity {

	public static final String TAG = "CompareActivity";
	/**
	 * The {0} token is replaced by the subdomain for the chosen language; with the default "de" it
	 * becomes "www".
	 */
	private static String WEB_URL = "https://{0}.healthcompare.example/krankenkassen/mobile/"
		+ "mobile-vergleich.aspx?embedded=true&theme=android";
	private static String WEB_PARAMS = "&plz=%s&jahrgang=%s";

    private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare);
		webView = (WebView) findViewById(R.id.compareWebview);

        ConfigManager cfg = ConfigManager.getInstance();
        // Any device language outside ALLOWED_LANGS falls back to DEFAULT_LANG, so the mapping
        // lookup below always uses one of the four mapped keys.
        String lang = MyApp.DEFAULT_LANG;
        if (MyApp.ALLOWED_LANGS.contains(Locale.getDefault().getLanguage())) {
            lang = Locale.getDefault().getLanguage();
        }

        String localizedURL = WEB_URL.replace("{0}", MyApp.LANG_URL_MAPPING.get(lang));

        String url;
        // While the flag is still false, starting this screen without extras throws. Callers must
        // therefore pass "zip" and "year" until the first comparison has been shown.
        if (!cfg.isInitialPersonalInfoUsed()) {
            // This is when user just enters his/her personal info, we pre-populate
            // the first page of the web comparisson tool with this data:

            if (getIntent() == null || getIntent().getExtras() == null) {
                throw new IllegalStateException("Intent extra parameters missing.");
            }

            String zip = getIntent().getExtras().getString("zip");
            String year = getIntent().getExtras().getString("year");


            // Missing values become empty strings so String.format never writes "null" into the
            // query. For example, zip "8000" with no year gives "&plz=8000&jahrgang=".
            if (zip == null) { zip = ""; }
            if (year == null) { year = ""; }


            url = localizedURL + String.format(WEB_PARAMS, zip, year);

            // The flag is saved at once so the pre-filled URL is used at most once.
            // InfoGatherActivity checks the same flag to skip its form.
            cfg.setInitialPersonalInfoUsed(true);
            cfg.saveConfig();

        } else {
            // This is when user selects this function from menu, we do NOT pre-populate the first page,
            // because we do not remember the ZIP and the year.
            url = localizedURL;
        }

        webView.getSettings().setJavaScriptEnabled(true);

        // Displays progress of page load in action bar:
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebChromeClient reports 0 to 100, while Activity.setProgress expects 0 to 10000,
                // so a progress of 50 becomes 5000.
                CompareActivity.this.setProgress(progress * 100);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {


                // Every load error is reported to the user as a missing internet connection,
                // whatever errorCode says; the details go only to the log.
                Toast.makeText(CompareActivity.this, getText(R.string.error_no_internet_connection),
                        Toast.LENGTH_SHORT).show();
                Log.w(TAG, "Webview reports a problem: " + errorCode
                        + " - "
                        + description + " @ " + failingUrl);
            }
        });


		webView.loadUrl(url);
        Stats.track(Stats.VIEW_COMPARE, this);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }

        // Back is consumed only when the WebView has history to return to; otherwise the default
        // handling closes the activity.
        return handled || super.onKeyDown(keyCode, event);

    }
}
