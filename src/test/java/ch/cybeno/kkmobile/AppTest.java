package ch.cybeno.kkmobile;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import ch.insign.tools.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends AppTestBase {

    private static final String COMPARE_URL = "https://en.healthcompare.example/krankenkassen/mobile/"
            + "mobile-vergleich.aspx?embedded=true&theme=android";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void startOpensTheLauncherWithThreeTabsAndCountsTheStartOnce() throws Exception {
        assertTrue(app instanceof MyApp);
        // A first start on a new device, as Android creates the application:
        app.getSharedPreferences("preferences", 0).edit().clear().commit();
        app.onCreate();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<InfoGatherActivity> launcher =
                (Class<InfoGatherActivity>) Class.forName(launch.getComponent().getClassName());

        InfoGatherActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ActionBar bar = activity.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Vergleich", bar.getTabAt(0).getText());
        assertEquals("Tipps", bar.getTabAt(1).getText());
        assertEquals("Info", bar.getTabAt(2).getText());
        assertNotNull(activity.findViewById(R.id.infoGatherEditZIP));
        assertEquals(1, ConfigManager.getInstance().getStartupCounter());
        ConfigManager.getInstance().startup();
        assertEquals(1, ConfigManager.getInstance().getStartupCounter());
    }

    @Test
    public void tabsSelectTheCurrentActivitysTabAndStartAnother() {
        InfoGatherActivity info = Robolectric.buildActivity(InfoGatherActivity.class).setup().get();
        assertEquals(InfoGatherActivity.class, info.getSupportActionBar().getSelectedTab().getTag());

        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, compareIntent()).setup().get();
        ActionBar bar = compare.getSupportActionBar();
        assertEquals(InfoGatherActivity.class, bar.getSelectedTab().getTag());

        bar.selectTab(bar.getTabAt(1));
        assertEquals(HintListActivity.class.getName(), nextStarted(compare).getComponent().getClassName());
        // The tab of the current activity starts nothing.
        bar.selectTab(bar.getTabAt(0));
        assertNull(nextStarted(compare));
    }

    @Test
    public void personalInfoIsCheckedBeforeTheComparisonOpens() {
        InfoGatherActivity activity = Robolectric.buildActivity(InfoGatherActivity.class).setup().get();
        EditText zip = (EditText) activity.findViewById(R.id.infoGatherEditZIP);
        EditText year = (EditText) activity.findViewById(R.id.infoGatherEditYear);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        assertNull(submit(activity, "800", "1980"));
        assertNotNull(zip.getError());
        assertNull(submit(activity, "8000", "198"));
        assertNotNull(year.getError());
        assertNull(submit(activity, "8000", String.valueOf(thisYear - 111)));
        assertNotNull(year.getError());
        assertNull(submit(activity, "8000", String.valueOf(thisYear + 1)));
        assertNotNull(year.getError());

        Intent intent = submit(activity, "8000", String.valueOf(thisYear - 110));
        assertEquals(CompareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8000", intent.getStringExtra("zip"));
        assertEquals(String.valueOf(thisYear - 110), intent.getStringExtra("year"));
        assertNull(zip.getError());
        assertNull(year.getError());
    }

    private Intent submit(InfoGatherActivity activity, String zip, String year) {
        EditText zipField = (EditText) activity.findViewById(R.id.infoGatherEditZIP);
        EditText yearField = (EditText) activity.findViewById(R.id.infoGatherEditYear);
        zipField.setText(zip);
        zipField.setError(null);
        yearField.setText(year);
        yearField.setError(null);
        click(activity, "Vergleichen");
        return nextStarted(activity);
    }

    @Test
    public void comparisonIsPrefilledOnlyOnTheFirstVisit() {
        CompareActivity first = Robolectric.buildActivity(CompareActivity.class, compareIntent()).setup().get();
        WebView webView = (WebView) first.findViewById(R.id.compareWebview);
        assertEquals(COMPARE_URL + "&plz=8000&jahrgang=1980", shadowOf(webView).getLastLoadedUrl());
        ConfigManager.instance = null;
        assertTrue(ConfigManager.getInstance().isInitialPersonalInfoUsed());

        // Back steps through the web history before it leaves the screen.
        shadowOf(webView).pushEntryToHistory(COMPARE_URL);
        shadowOf(webView).pushEntryToHistory(COMPARE_URL + "&step=2");
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        CompareActivity later = Robolectric.buildActivity(CompareActivity.class).setup().get();
        WebView laterView = (WebView) later.findViewById(R.id.compareWebview);
        assertEquals(COMPARE_URL, shadowOf(laterView).getLastLoadedUrl());

        InfoGatherActivity info = Robolectric.buildActivity(InfoGatherActivity.class).setup().get();
        assertEquals(CompareActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        // Back from the comparison doesn't return to an empty screen.
        assertTrue(info.isFinishing());
    }

    private Intent compareIntent() {
        return new Intent(app, CompareActivity.class).putExtra("zip", "8000").putExtra("year", "1980");
    }

    @Test
    public void aboutShowsYearAndVersionAndItsButtonsStartTheirScreens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String footer = ((TextView) about.findViewById(R.id.about_text_footer)).getText().toString();
        assertTrue(footer, footer.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertTrue(footer, footer.contains("1.0"));
        assertTrue(((TextView) about.findViewById(R.id.about_text)).getMovementMethod() instanceof LinkMovementMethod);

        click(about, "Feedback");
        assertEquals(FeedbackActivity.class.getName(), nextStarted(about).getComponent().getClassName());

        click(about, "Weitere Apps");
        Intent store = nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        click(about, "Weiterempfehlen");
        Intent chooser = nextStarted(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.recommend_app_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(about.getString(R.string.recommend_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void samsungStoreOpensOnlyInTheSamsungVersionWithAHandler() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MyApp.IS_SAMSUNG_VERSION = true;
        try {
            click(about, "Weitere Apps");
            assertEquals("market", nextStarted(about).getData().getScheme());

            Intent samsung = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
            ResolveInfo handler = new ResolveInfo();
            handler.activityInfo = new android.content.pm.ActivityInfo();
            handler.activityInfo.packageName = "store";
            handler.activityInfo.name = "store.Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(samsung, handler);
            click(about, "Weitere Apps");
            assertEquals("samsungapps", nextStarted(about).getData().getScheme());
        } finally {
            MyApp.IS_SAMSUNG_VERSION = false;
        }
    }

    @Test
    public void storedObjectsAndConfigSurviveARestart() {
        PersistenceManager<ArrayList<String>> lists = new PersistenceManager<ArrayList<String>>();
        assertTrue(lists.save("list", new ArrayList<String>(Arrays.asList("a", "b"))));
        assertEquals(Arrays.asList("a", "b"), lists.load("list"));
        PersistenceManager<String> strings = new PersistenceManager<String>();
        strings.save("text", "max@example.ch");
        assertEquals("max@example.ch", strings.load("text"));
        assertNull(strings.load("nothing"));

        ConfigManager config = ConfigManager.getInstance();
        String guid = config.getDeviceApplicationGuid();
        assertFalse(guid.isEmpty());
        config.incrementStartupCounter();
        int counter = config.getStartupCounter();

        ConfigManager.instance = null;
        assertEquals(guid, ConfigManager.getInstance().getDeviceApplicationGuid());
        assertEquals(counter, ConfigManager.getInstance().getStartupCounter());
    }
}
