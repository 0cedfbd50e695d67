/*
 * Collects a feedback message or bug report with the sender's email address and submits it off the
 * UI thread as a SendReportRequest. onCreate pre-fills the email field from a PersistenceManager
 * entry. The send handler validates both fields, stores the email under the same key, and then
 * runs an AsyncTask. That task shows a progress dialog, builds and executes the request in the
 * background, and reports the outcome in a toast. No request is made unless both checks pass.
 */
package ch.cybeno.kkmobile;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import ch.cybeno.kkmobile.webservices.ReportType;
import ch.cybeno.kkmobile.webservices.SendReportRequest;
import ch.insign.tools.PersistenceManager;

import java.util.regex.Pattern;

public class FeedbackActivity extends ParentActivity {

    private static final String TAG = "FeedbackActivity";
    /**
     * The key KEY_FEEDBACK_EMAIL links the address saved on send with the pre-fill the next time
     * this screen opens.
     */
    private PersistenceManager<String> persistentEmail;
    private static final String KEY_FEEDBACK_EMAIL = "FeedbackEmail";

    public FeedbackActivity() {
        persistentEmail = new PersistenceManager<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Pre-fill the field "Your email"
        String email = persistentEmail.load(KEY_FEEDBACK_EMAIL);
        if (!TextUtils.isEmpty(email)) {
            ((EditText) findViewById(R.id.feedback_email)).setText(email);
            ((EditText) findViewById(R.id.feedback_email)).selectAll();
        }

        Stats.track(Stats.VIEW_ABOUT_FEEDBACK, this);
    }


    /**
     * Button "send" clicked, check email address, then send the message in a background thread.
     */
    public void feedback_btn_send_onClick(View v) {

        String email = ((EditText) findViewById(R.id.feedback_email)).getText().toString();
        String message = ((EditText) findViewById(R.id.feedback_message)).getText().toString();

        boolean ok = true;

        Pattern pattern = Pattern
                .compile("^[a-z0-9,!#\\$%&'\\*\\+/=\\?\\^_`\\{\\|}~-]+(\\.[a-z0-9,!#\\$%&'\\*\\+/=\\?\\^_`\\{\\|}"
                        + "~-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.([a-z]{2,})$", Pattern.CASE_INSENSITIVE);
        // Both checks run before deciding, so each invalid field shows its own toast; ok collects
        // the combined result.
        if (!pattern.matcher(email).matches()) {
            Toast.makeText(this, R.string.feedback_invalid_email, Toast.LENGTH_LONG).show();
            ok = false;
        }

        // Messages shorter than three characters, including an empty field, are rejected.
        if (message.length() < 3) {
            Toast.makeText(this, R.string.feedback_invalid_message, Toast.LENGTH_LONG).show();
            ok = false;
        }

        if (ok) {
            // Remember the email address for later
            persistentEmail.save(KEY_FEEDBACK_EMAIL, email);

            // Send the message
            new AsyncTask<Void, Void, Boolean>() {

                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    progressDialog = ProgressDialog.show(FeedbackActivity.this, "", getString(R.string.feedback_sending));
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Void... params) {

                    // The values are read again from the views, so the request carries whatever
                    // the fields hold when the task runs.
                    String email = ((EditText) findViewById(R.id.feedback_email)).getText().toString();
                    String message = ((EditText) findViewById(R.id.feedback_message)).getText().toString();
                    RadioButton rbFeedback = (RadioButton) findViewById(R.id.feedback_type_feedback);
                    ReportType type;
                    // Unless the feedback radio button is checked, the report is sent as a bug
                    // report.
                    if (rbFeedback.isChecked()) {
                        type = ReportType.Feedback;
                    } else {
                        type = ReportType.BugReport;
                    }


                    try {
                        SendReportRequest request = new SendReportRequest();
                        request.AdParameters = null;
                        request.Report.ContactEmail = email;
                        request.Report.Message = message;
                        request.Report.ReportType = type;
                        request.execute();
                    } catch (Exception e) {
                        Log.e(TAG, "Error sending user feedback: " + e.getMessage() + " / Message: " + message);
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean sent) {
                    // Runs on the UI thread after doInBackground. The dialog opened in
                    // onPreExecute is closed before the outcome toast is shown.
                    progressDialog.dismiss();
                    Toast.makeText(FeedbackActivity.this, sent ? R.string.feedback_thankyou : R.string.feedback_error,
                            Toast.LENGTH_LONG).show();
                }
            }.execute();
        }
    }

}
