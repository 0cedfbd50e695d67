package ch.cybeno.kkmobile;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one hint, the HTML asset given as the "url" extra.
 */
public class HintDetailActivity extends ParentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_detail);

        WebView webView = (WebView) findViewById(R.id.hintDetailWebview);
        webView.loadUrl(getIntent().getStringExtra("url"));

        Stats.track(Stats.VIEW_HINTDETAIL, this);
    }
}
