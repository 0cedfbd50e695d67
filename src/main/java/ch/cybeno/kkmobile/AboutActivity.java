/*
 * Shows the about screen. Two HTML string resources are rendered into text views with tappable
 * links, and the footer gets the current year and the package version name filled in first. Three
 * button handlers open the feedback screen, open a store listing, or offer a share chooser. Each
 * handler takes the clicked View and builds its own Intent, and no state is kept between them.
 */
package ch.cybeno.kkmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class AboutActivity extends ParentActivity {

    private static final String CYBENO_GOOGLE_PLAY_URL = "market://search?q=pub:healthcompare.example";
    private static final String CYBENO_SAMSUNG_APPS_URL = "samsungapps://SellerDetail/SELLER_ID";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Display the description of this app:
        TextView aboutText = (TextView) findViewById(R.id.about_text);
        String htmlText = getString(R.string.about_html_above);
        aboutText.setText(Html.fromHtml(htmlText));
        // LinkMovementMethod is what makes the anchors produced by Html.fromHtml respond to taps;
        // without it the links show but do nothing.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        // Display the footer with the current year and app version
        TextView aboutTextFooter = (TextView) findViewById(R.id.about_text_footer);
        String htmlTextFooter = getString(R.string.about_html_below);
        // The tokens are replaced in the raw string before Html.fromHtml parses it, so they may
        // sit inside markup such as link targets. The version name comes from
        // MyApp.getVersionName, which reads package info on first use.
        htmlTextFooter = htmlTextFooter.replace("%year%", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        aboutTextFooter.setText(Html.fromHtml(htmlTextFooter.replace("%version%", MyApp.getVersionName())));
        aboutTextFooter.setMovementMethod(LinkMovementMethod.getInstance());

        Stats.track(Stats.VIEW_ABOUT, this);
    }

    public void btn_feedback_onClick(View v) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void btn_moreapps_onClick(View v) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CYBENO_SAMSUNG_APPS_URL));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // CYBENO_SAMSUNG_APPS_URL is used only when IS_SAMSUNG_VERSION is set and at least one
        // installed activity can handle it. With an empty query result startActivity would throw
        // ActivityNotFoundException, so the market: URI is the fallback in every other case.
        if (MyApp.IS_SAMSUNG_VERSION &&
                this.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        } else {
            // Otherwise: open google play app!
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CYBENO_GOOGLE_PLAY_URL));
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
        }
    }

    public void btn_recommend_onClick(View v) {
        String subject = getString(R.string.recommend_app_subject);
        String text = getString(R.string.recommend_app_text);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);

        // createChooser makes the system show the app picker each time, titled with
        // recommend_app_title, instead of reusing a default share target.
        startActivity(Intent.createChooser(i, getString(R.string.recommend_app_title)));
    }
}
