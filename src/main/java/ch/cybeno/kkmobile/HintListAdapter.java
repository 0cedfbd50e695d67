/*
 * Builds the list of hint titles for the current language from HTML files in the assets folder
 * named by the language string resource. Titles and asset paths are kept in two parallel lists, so
 * index i in one matches index i in the other and the adapter's row i. The index is cached per
 * language through PersistenceManager and is rebuilt by scanning the assets only when either
 * cached list is missing or empty. getHintFilename maps a tapped row back to its asset path.
 */
package ch.cybeno.kkmobile;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;

import ch.insign.tools.PersistenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HintListAdapter extends ArrayAdapter<String> {
	private static final String TAG = "HintListAdapter";

	/**
	 * Entries are added in pairs with hintTitles in createIndex, which keeps row positions aligned
	 * with paths.
	 */
	private ArrayList<String> hintFiles = new ArrayList<String>(); // Keeps asset paths of the hint files
	private ArrayList<String> hintTitles = new ArrayList<String>(); // Keeps hint titles
	
	@SuppressWarnings("unchecked")
	public HintListAdapter(Activity context) {

		// The superclass starts with an empty list; the titles are added with add() further down.
		super(context, android.R.layout.simple_list_item_1, new ArrayList<String>());

		String language = context.getString(R.string.language);
		String keyHintFiles = "hintFiles_" + language;
		String keyHintTitles = "hintTitles_" + language;

		PersistenceManager<ArrayList<String>> persistArrayLists = new PersistenceManager<ArrayList<String>>();
		// The keys include the language, so a different device language builds its own index
		// instead of reusing another language's titles.
		hintFiles = persistArrayLists.load(keyHintFiles);
		hintTitles = persistArrayLists.load(keyHintTitles);
		// If either list is missing or empty, both are rebuilt together, so a cached list is never
		// paired with a freshly built one.
		if (hintFiles == null || hintFiles.size() == 0 || hintTitles == null || hintTitles.size() == 0) {
			hintFiles = new ArrayList<String>();
			hintTitles = new ArrayList<String>();
			createIndex(context);
			Log.i(TAG, "(Re-) creating the hint index, found " + hintTitles.size() + " entries.");
			persistArrayLists.save(keyHintFiles, hintFiles);
			persistArrayLists.save(keyHintTitles, hintTitles);
		}

		if (hintTitles != null) {
			for (int i=0; i<hintTitles.size(); i++) {
				add(hintTitles.get(i));
			}
			
			notifyDataSetChanged();
		} else {
			Log.e(TAG, "Could not find hints for language: " + language);
		}


        Stats.track(Stats.VIEW_HINTLIST, context);
	}
	
	private void createIndex(Context context) {

		String content = null;
		String lang = context.getString(R.string.language);
		String[] fileNames = null;
		try {
			fileNames = context.getAssets().list(lang);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Every file in the language folder is read in the order returned by AssetManager.list;
		// files that fail to read are skipped.
		for (String name : fileNames) {
			String filePath = lang + "/" + name;
			try {
				content = getAssetContent(context, filePath);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			/*
			 * <html> <head> <title>Krankheit/Unfall</title> </head>
			 */
			int titleStart = content.indexOf("<title>");
			// A negative fromIndex searches from the start, so this finds the first closing tag.
			// For example, "<title>Krankheit/Unfall</title>" yields "Krankheit/Unfall"; if a tag
			// is missing or the tags are out of order, the title is empty.
			int titleEnd = content.indexOf("</title>", -1);
			String title = (titleStart >= 0 && titleEnd >= titleStart + 7)
					? content.substring(titleStart + 7, titleEnd) : "";
			// Html.fromHtml decodes entities in the title, so "&amp;" becomes "&".
			title = Html.fromHtml(title).toString();
			// Files without a non-empty title are left out of both lists, so they get no row.
			if (!TextUtils.isEmpty(title)) {
				hintTitles.add(title);
				hintFiles.add(filePath);
			} else {
				Log.w(TAG, "No <title> found in " + filePath);
			}
		}
	}
	
	public String getHintFilename(int position) {
		// Positions at or past the list size return null instead of throwing, and callers must
		// check for it.
		return position >= hintFiles.size() ? null : hintFiles.get(position);
	}
	
	private String getAssetContent(Context context, String assetPath) throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		InputStreamReader is = new InputStreamReader(in);
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		try {
			// Lines are joined without their line breaks, so a title split over two lines is
			// joined with no space between.
			String read = br.readLine();
			while (read != null) {
				sb.append(read);
				read = br.readLine();
			}
		} finally {
			// Closing the BufferedReader also closes the reader and asset stream it wraps.
			br.close();
		}
		return sb.toString();
	}
}
