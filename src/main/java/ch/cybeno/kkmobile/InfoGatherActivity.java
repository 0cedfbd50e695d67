/*
 * Asks for a four-digit postcode and birth year before the first comparison and passes them to
 * CompareActivity as the "zip" and "year" extras. Once ConfigManager reports that the personal
 * info has been used, the form is skipped: this activity forwards straight to CompareActivity and
 * finishes.
 */
package ch.cybeno.kkmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

public class InfoGatherActivity extends ParentActivity {
    public static final String TAG = "InfoGatherActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the personal info has already been used, go straight to the comparison:
        if (ConfigManager.getInstance().isInitialPersonalInfoUsed()) {
            Intent intent = new Intent(this, CompareActivity.class);
            startActivity(intent);
            // finish removes this screen, so pressing back from the comparison does not return
            // here.
            finish();
        } else {

            setContentView(R.layout.activity_info_gather);

            Stats.track(Stats.VIEW_INFOGATHER, this);
        }
    }

    public void button_onClick(View v) {
        String zip = ((EditText) findViewById(R.id.infoGatherEditZIP)).getText().toString();
        String year = ((EditText) findViewById(R.id.infoGatherEditYear)).getText().toString();

        // Only the lengths are checked here. The postcode is tested first, so each tap shows at
        // most one error.
        if (zip.length() != 4) {
            ((EditText) findViewById(R.id.infoGatherEditZIP)).setError("4-stellig");
        } else if (year.length() != 4) {
            ((EditText) findViewById(R.id.infoGatherEditYear)).setError("4-stellig");
        } else {

            // validate age
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
            // Age is the current year minus the entered year, and only 0 to 110 is accepted, so a
            // future year or one more than 110 years back is flagged.
            if (age > 110 || age < 0) {
                ((EditText) findViewById(R.id.infoGatherEditYear)).setError("ung\u221a\u00baltige Angabe");
            } else {

                // This activity is not finished here, so back from the comparison returns to the
                // filled form.
                Intent intent = new Intent(this, CompareActivity.class);
                intent.putExtra("zip", zip);
                intent.putExtra("year", year);
                startActivity(intent);
            }
        }
    }
}
