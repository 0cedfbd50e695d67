package ch.cybeno.kkmobile;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.insign.tools.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HintsTest extends AppTestBase {

    private static final String KRANKHEIT_URL = "file:///android_asset/de/krankheit_unfall.html";

    @Test
    public void hintListShowsTheShippedTitlesAndATapOpensTheHint() {
        HintListActivity activity = Robolectric.buildActivity(HintListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.hintList);
        List<String> titles = titles(list.getAdapter());
        assertEquals(3, titles.size());
        int position = titles.indexOf("Krankheit/Unfall");
        assertTrue(titles.toString(), position >= 0);

        shadowOf(list).performItemClick(position);
        Intent intent = nextStarted(activity);
        assertEquals(HintDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(KRANKHEIT_URL, intent.getStringExtra("url"));
    }

    @Test
    public void hintDetailLoadsTheGivenPageUnderTheHintsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HintDetailActivity.class)
                .putExtra("url", KRANKHEIT_URL);
        HintDetailActivity activity = Robolectric.buildActivity(HintDetailActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.hintDetailWebview);
        assertEquals(KRANKHEIT_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(HintListActivity.class, activity.getSupportActionBar().getSelectedTab().getTag());
    }

    @Test
    public void hintIndexIsReadFromTheCacheUnlessTheCacheIsEmpty() {
        HintListActivity activity = Robolectric.buildActivity(HintListActivity.class).setup().get();
        PersistenceManager<ArrayList<String>> cache = new PersistenceManager<ArrayList<String>>();
        cache.save("hintFiles_de", new ArrayList<String>(Arrays.asList("de/cached.html")));
        cache.save("hintTitles_de", new ArrayList<String>(Arrays.asList("Cached")));
        HintListAdapter cached = new HintListAdapter(activity);
        assertEquals(Arrays.asList("Cached"), titles(cached));
        assertEquals("de/cached.html", cached.getHintFilename(0));

        cache.save("hintTitles_de", new ArrayList<String>());
        assertEquals(3, titles(new HintListAdapter(activity)).size());
        assertEquals(3, cache.load("hintTitles_de").size());
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }
}
