package ch.cybeno.kkmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class HintListActivity extends ParentActivity {

    @SuppressWarnings("unused")
	private static final String TAG = "HintListActivity";

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hint_list);

        ListView lv = (ListView) findViewById(R.id.hintList);

        final HintListAdapter hintAdapter = new HintListAdapter(this);
        lv.setAdapter(hintAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                String filePath = hintAdapter.getHintFilename(pos);
                // getHintFilename returns null for positions beyond the indexed files, and such a
                // tap is ignored.
                if (filePath!=null) {
                    Intent intent = new Intent(HintListActivity.this, HintDetailActivity.class);
                    String url = "file:///android_asset/" + filePath;
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
    }
}
