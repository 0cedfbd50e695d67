/*
 * Reports each view or click to Google Analytics and also sends a Webtrends GET request on a
 * background thread. The one public method builds the Webtrends URL from the view name, the device
 * GUID and the previous call's name as referrer. It then chooses a tracker, reads two session
 * cookies from the persistent cookie store and sends either an app-view hit or an event hit. The
 * referrer field is static and shared across calls, so the order of track calls decides which
 * referrer each request carries.
 */
package ch.cybeno.kkmobile;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Stats
{
    protected static final String TAG = "Stats";

    // Views:
    public static final String VIEW_COMPARE		 = "vergleiche/webview/";
    public static final String VIEW_INFOGATHER	 = "vergleiche/nativeView/";
    public static final String VIEW_ABOUT    	 = "about/";
    public static final String VIEW_ABOUT_FEEDBACK  = "about/feedback/";
    public static final String VIEW_HINTLIST     = "infosview/";
    public static final String VIEW_HINTDETAIL   = "infosview/detailview/";
    
    // Some global variables to keep the current context:
    private static String guid = ConfigManager.getInstance().getDeviceApplicationGuid();
    /**
     * Holds the name passed to the previous track call. It is null until the first call, so the
     * first request has no dcsref parameter.
     */
    private static String referrer = null;
    
    /**
     * Tracks a view or, if the name contains "event", a click event with Google Analytics
     * and sends a Webtrends tracking request in the background.
     */
    public static void track(final String viewOrEvent, Activity activity)
    {
    	// The kkmobile.statsUrl system property can replace the base URL. The name is appended
    	// unencoded to both dcsuri and WT.pi; for example, "about/" yields
    	// dcsuri=/apps/krankenkassen/android/phone/about/ with the cached guid as WT.deviceid.
    	final StringBuffer urlWebtrends = new StringBuffer(
	    	System.getProperty("kkmobile.statsUrl", "https://stats.example/DCS_ID_PLACEHOLDER/njs.gif") +
	    			"?dcsuri=/apps/krankenkassen/android/phone/" + viewOrEvent +
	    			"&WT.js=No" +
	    			"&WT.pi=/apps/krankenkassen/android/phone/" + viewOrEvent + 
	    			"&WT.deviceid=" + guid );
    	if(referrer != null)
    	{
    		urlWebtrends.append("&dcsref=/apps/krankenkassen/android/phone/" + referrer);
    	}
    	// This is set only after the URL is built, so the current request carries the previous
    	// name and this name becomes the next call's referrer. Event names become referrers too.
    	referrer = viewOrEvent;
    	
        Tracker t;
        // With no activity, a new tracker is built from the application context and property id;
        // otherwise the application's APP_TRACKER is reused.
        if(activity == null) 
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(MyApp.getContext());
            t = analytics.newTracker(MyApp.googleAnalyticsPropertyId());
        }
        else
        {
            t = ((MyApp) activity.getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        }
        
        CookieStore cookieStore = new PersistentCookieStore(MyApp.getContext());
        
        // A missing cookie yields an empty string. Any "gid=" text is removed, so "gid=abc"
        // becomes "abc".
        String userSessionID = getCookieValue(cookieStore.getCookies(), "UserSessionID", "").replace("gid=", "");
        String userTrackingID = getCookieValue(cookieStore.getCookies(), "UserTrackingID", "").replace("gid=", "");

        // Any name containing "event" is sent as a click event and every other name as a screen
        // view. Both hit types carry the same custom dimensions 1-5, 11 and 12 and the same app
        // name.
        if(!viewOrEvent.contains("event")) {
            HitBuilders.AppViewBuilder paramsBuilder = new HitBuilders.AppViewBuilder();
            paramsBuilder.setCustomDimension(1, "native");
            paramsBuilder.setCustomDimension(2, "android");
            paramsBuilder.setCustomDimension(3, "phone");
            paramsBuilder.setCustomDimension(4, "phone");
            paramsBuilder.setCustomDimension(5, "phone");
            paramsBuilder.setCustomDimension(11, userTrackingID);
            paramsBuilder.setCustomDimension(12, userSessionID);
            paramsBuilder.set("&an", "KKMobile");

            t.setScreenName(viewOrEvent);
            t.send(paramsBuilder.build());
        } else {
            // Every occurrence of "event" is removed to form the label, so "eventShare" gives the
            // label "Share".
            String event = viewOrEvent.replace("event", "");
            HitBuilders.EventBuilder eventParamsBuilder = new HitBuilders.EventBuilder();
            eventParamsBuilder.setCustomDimension(1, "native");
            eventParamsBuilder.setCustomDimension(2, "android");
            eventParamsBuilder.setCustomDimension(3, "phone");
            eventParamsBuilder.setCustomDimension(4, "phone");
            eventParamsBuilder.setCustomDimension(5, "phone");
            eventParamsBuilder.setCustomDimension(11, userTrackingID);
            eventParamsBuilder.setCustomDimension(12, userSessionID);
            eventParamsBuilder.set("&an", "KKMobile");

            eventParamsBuilder.setCategory("UIEvent");
            eventParamsBuilder.setAction("Click");
            eventParamsBuilder.setLabel(event);

            t.send(eventParamsBuilder.build());
        }

        // Perform the tracking:
    	new AsyncTask<Void, Void, Void>()
    	{
			@Override
			protected Void doInBackground(Void... params) {
		    	try
		    	{
		        	// Runs off the main thread with its own client. Attaching the persistent
		        	// cookie store sends the stored cookies and saves any cookies in the reply.
		        	HttpClient httpClient = new DefaultHttpClient();
		        	CookieStore cookieStore = new PersistentCookieStore(MyApp.getContext());
		        	HttpContext localContext = new BasicHttpContext();
		        	localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		        	HttpGet httpGet = new HttpGet(urlWebtrends.toString());
		        	httpGet.setHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android-phone)");
		        	Log.i(TAG, "Webtrends tracking request to " + urlWebtrends.toString());
		        	HttpResponse response = httpClient.execute(httpGet, localContext); 
		        	// Any status of 400 or more is only logged; nothing is retried or passed back
		        	// to the caller.
		        	if(response.getStatusLine().getStatusCode() >= 400)
		        	{
		        		Log.w(TAG, "Requesting the Webtrends url returned an error: HTTP " + response.getStatusLine().getStatusCode() + ". URL: " + urlWebtrends);
		        	}
		        	httpClient.getConnectionManager().shutdown();
		    	}
		    	catch(ClientProtocolException e)
		    	{
		    		Log.w(TAG, "Error doing the statistic tracking requests");
		    		e.printStackTrace();
		    	}
		    	catch(IOException e)
		    	{
		    		Log.w(TAG, "IO Error doing the statistic tracking requests");
		    		e.printStackTrace();
		    	}
				return null;
			}
    	}.execute();
    	
    }

    /**
     * Scans the list in order and returns the value of the first cookie whose name matches
     * exactly, or defaultValue if none matches. The parameter itself serves as the result
     * variable.
     */
    private static String getCookieValue(List<Cookie> cookies, String cookieName, String defaultValue) {
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            if (cookieName.equals(cookie.getName())) {
                defaultValue = cookie.getValue();
                break;
            }
        }
        return defaultValue;
    }
}
