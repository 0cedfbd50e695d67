package ch.cybeno.kkmobile;

import android.os.Looper;
import android.widget.EditText;

import ch.cybeno.kkmobile.webservices.CybenoApiException;
import ch.cybeno.kkmobile.webservices.ServiceRequestBase;
import ch.cybeno.kkmobile.webservices.ServiceResponseBase;
import ch.insign.tools.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class WebserviceTest extends AppTestBase {

    /** A request to the given service of the webservice, with no business data of its own. */
    private static class Request extends ServiceRequestBase<ServiceResponseBase> {
        private final String serviceName;

        Request(String serviceName) {
            this.serviceName = serviceName;
        }

        @Override
        public ServiceResponseBase execute() throws CybenoApiException, IOException {
            return execute(ServiceResponseBase.class);
        }

        @Override
        public String getServiceName() {
            return serviceName;
        }
    }

    @Test
    public void feedbackReachesTheWebserviceAndTheEmailIsRemembered() throws Exception {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.feedback_email)).setText("Max@Example.ch");
        ((EditText) form.findViewById(R.id.feedback_message)).setText("Gute App");
        click(form, "Fehler melden");
        ReplacementServerProcess.clear();
        click(form, "Senden");

        assertEquals("report email=Max@Example.ch type=BugReport message=Gute App",
                ReplacementServerProcess.awaitLine("report "));
        awaitToast(form.getString(R.string.feedback_thankyou));

        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("Max@Example.ch", ((EditText) again.findViewById(R.id.feedback_email)).getText().toString());

        // A report that can't be sent is not thanked for.
        ((EditText) again.findViewById(R.id.feedback_message)).setText("Gute App");
        ReplacementServerProcess.stop();
        try {
            click(again, "Senden");
            awaitToast(again.getString(R.string.feedback_error));
        } finally {
            ReplacementServerProcess.start();
        }
    }

    private static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidFeedbackGivesItsToastAndSendsNothing() {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText email = (EditText) form.findViewById(R.id.feedback_email);
        EditText message = (EditText) form.findViewById(R.id.feedback_message);

        email.setText("max@example");
        message.setText("Gute App");
        click(form, "Senden");
        assertEquals(form.getString(R.string.feedback_invalid_email), ShadowToast.getTextOfLatestToast());

        email.setText("max@example.ch");
        message.setText("ok");
        click(form, "Senden");
        assertEquals(form.getString(R.string.feedback_invalid_message), ShadowToast.getTextOfLatestToast());

        assertNull(new PersistenceManager<String>().load("FeedbackEmail"));
    }

    @Test
    public void serverErrorRaisesCybenoApiExceptionAndTheFirstRequestCountsAStartup() throws Exception {
        int counter = ConfigManager.getInstance().getStartupCounter();
        try {
            new Request("nosuchservice").execute();
            fail("no exception");
        } catch (CybenoApiException e) {
            assertEquals(11005, e.getCode());
            assertEquals("InvalidFunctionProvided: nosuchservice", e.getMessage());
        }
        assertEquals(counter + 1, ConfigManager.getInstance().getStartupCounter());

        // An answer without a header: the tracking address answers with an empty body.
        try {
            new Request("njs.gif?dcsuri=/none/&").execute();
            fail("no exception");
        } catch (IOException expected) {
        }
        assertEquals(counter + 1, ConfigManager.getInstance().getStartupCounter());
    }

    @Test
    public void trackingSendsTheViewThenTheEventWithTheViewAsReferrer() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ReplacementServerProcess.clear();
        ShadowLog.clear();

        Stats.track("test/view/", activity);
        Stats.track("eventShare", activity);

        String event = ReplacementServerProcess.awaitLine("eventShare");
        assertTrue(event, event.contains("dcsref=/apps/krankenkassen/android/phone/test/view/"));
        // The GUID of the first ConfigManager of the run: Stats keeps it in a static field.
        assertTrue(event, event.matches(".* WT.deviceid=[0-9a-f-]{36}"));
        String hits = ShadowLog.getLogsForTag("GoogleAnalytics").toString();
        assertTrue(hits, hits.contains("screen=test/view/") && hits.contains("&t=screenview"));
        assertTrue(hits, hits.contains("&t=event") && hits.contains("&el=Share") && hits.contains("&cd1=native"));
    }
}
