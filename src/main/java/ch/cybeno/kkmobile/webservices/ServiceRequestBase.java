package ch.cybeno.kkmobile.webservices;

import android.os.Build;
import android.util.Log;

import ch.cybeno.kkmobile.ConfigManager;
import ch.cybeno.kkmobile.MyApp;
import ch.cybeno.kkmobile.R;
import com.loopj.android.http.PersistentCookieStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is abstract and only intended as base for the actual service method calls.
 */
public abstract class ServiceRequestBase<ServiceResponse extends ServiceResponseBase>
{
// ------------------------------ FIELDS ------------------------------

    public static transient final String SERVICE_BASE_URL = System.getProperty("kkmobile.serviceBaseUrl",
            "https://dev.api.example/krankenkassen/webservices/feedback_v1.svc/json/");

    public static transient final String DEVICE = "Android";
    public static transient final String PLATFORM = "Android";
    /**
     * Mutable and true by default. It enables extra logging, including all http header values and
     * full responses.
     */
    public static transient boolean DEBUG = true;
    private static final transient String TAG = "WebserviceBase";

    // The header object, each request-object must have
    public ServiceRequestHeader Header;

    // AdParameters, set to an empty instance before sending if missing
    public AdParameters AdParameters;

    // Cached http headers, built on first use
    protected static transient Map<String, String> httpHeaders;

    /**
     * Gson skips transient and static fields, so only Header, AdParameters and subclass fields
     * such as Report go into requestObject.
     */
    protected transient String requestUrl;

    // Center variable holding the json data
    protected transient String requestObject;

// --------------------- GETTER / SETTER METHODS ---------------------

    // Builds the http header list once and returns the shared instance
    private static synchronized Map<String, String> getHttpHeaders()
    {
        // Built on the first call and kept for the life of the process. Later changes to language,
        // GUID or version name are not sent.
        if (httpHeaders == null)
        {
            httpHeaders = new Hashtable<String, String>();
            // Gzip responses are decompressed in makeHttpRequest only when the server answers with
            // Content-Encoding gzip.
            httpHeaders.put("Accept-Encoding", "gzip");
            httpHeaders.put("DeviceApplicationGuid", ConfigManager.getInstance().getDeviceApplicationGuid());
            httpHeaders.put("Language", MyApp.getContext().getString(R.string.language));
            httpHeaders.put("BundleVersion", MyApp.getVersionName());
            httpHeaders.put("Platform", PLATFORM);
            httpHeaders.put("PlatformVersion", Build.VERSION.RELEASE);
            httpHeaders.put("Device", DEVICE);
            httpHeaders.put("Model", Build.MODEL);
            if (DEBUG)
                Log.d(TAG, "Using these http headers: " + httpHeaders.toString());
        }

        return httpHeaders;
    }

    /**
     * Warning: the returned service response does NOT return a correct AdConfig item and must therefore be used with caution !
     *
     * @param serviceResponseBase
     * @return
     * @throws java.io.IOException
     * @throws Exception
     */
    @Deprecated
    protected ServiceResponse invoke(ServiceResponse serviceResponseBase) throws IOException, Exception
    {
        // If this call is not the "getconfig"-call, ensure the session is still alive.
        if (!getServiceName().equals("getconfig"))
            ConfigManager.getInstance().keepSessionAlive();

        // Add and send empty AdParemeters
        if (AdParameters == null) {
            AdParameters = new AdParameters();
        }

        buildURL(new GsonBuilder().create());
        if (DEBUG)
            Log.i(TAG, "invoking ws '" + requestUrl + "' with this data: " + requestObject);

        JSONObject data = getJSONObject(requestUrl);
        if (DEBUG)
            Log.i(TAG, "ws '" + requestUrl + "' returned: " + data.toString());

        // read the response, route to specific handlers
        serviceResponseBase.rawJson = data;
        Gson gson = new Gson();
        // Header is required: if it is absent, optJSONObject returns null and toString throws. A
        // missing or malformed AdConfig is caught below and leaves AdConfig null.
        String headerJson = data.optJSONObject("Header").toString();
        serviceResponseBase.Header = gson.fromJson(headerJson, ServiceResponseHeader.class);
        try
        {
            String adConfigJson = data.optJSONObject("AdConfig").toString();
            serviceResponseBase.AdConfig = gson.fromJson(adConfigJson, AdConfig.class);

        }
        catch (Exception e)
        {
            serviceResponseBase.AdConfig = null;
        }

        // If there was an error throw an exception
        if (serviceResponseBase.Header.StatusCode > 0 && serviceResponseBase.Header.StatusCode != 2010)
        {
            // Unlike execute, this accepts 2010 and all codes of zero or below, and it throws a
            // plain Exception.
            String errorMsg = "Server returned an error: " + serviceResponseBase.Header.StatusCode + " - " + WebserviceResponseStatus.get(serviceResponseBase.Header.StatusCode)
                    + " - Message: " + serviceResponseBase.Header.Message;
            Log.e(TAG, errorMsg);
            throw new Exception(errorMsg);
        }
        return serviceResponseBase;
    }

    /**
     * Must be overriden in the base classes
     */
    public abstract String getServiceName();

    /**
     * Must be implemented, so that only the blocking version 'execute(Class<ServiceResponse> responseClass)' is called.
     */
    public abstract ServiceResponse execute() throws JsonSyntaxException, CybenoApiException, IOException;

// ------------------------ CANONICAL METHODS ------------------------

    /**
     * Build the URL to the service
     */
    protected String buildURL(Gson gson)
    {
        // Header must be set before serialization so that it is included in the JSON.
        Header = getServiceRequestHeader(0);
        requestObject = gson.toJson(this);
        // The whole request JSON travels in one query parameter, for example
        // "sendreport?requestObject=%7B...". The one-argument encode uses the platform default
        // charset.
        requestUrl = SERVICE_BASE_URL + getServiceName() + "?requestObject=" + URLEncoder.encode(requestObject);

        Log.i(TAG, "using ws url: " + requestUrl);
        return requestUrl;
    }

    private static ServiceRequestHeader getServiceRequestHeader(int requestKey)
    {
        ServiceRequestHeader header = new ServiceRequestHeader();
        header.Language = ConfigManager.getInstance().getLanguage();
        header.ScreenHeight = ConfigManager.getInstance().getScreenY();
        header.ScreenWidth = ConfigManager.getInstance().getScreenX();
        header.DeviceApplicationGUID = ConfigManager.getInstance().getDeviceApplicationGuid();
        header.RequestKey = 0;
        return header;
    }

    /**
     * Executes a http get and returns the raw data string
     */
    protected String makeHttpRequest(String url) throws IOException
    {
        // here we will store all the "Set-Cookie"
        CookieStore cookieStore = new PersistentCookieStore(MyApp.getContext());

        // create a local instance of cookie store
        HttpContext localContext = new BasicHttpContext();
        // Cookies set by the server are collected in this store through the context.
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        HttpClient httpClient = new DefaultHttpClient();
        // Fire the request

        HttpGet httpRequest = new HttpGet(url);
        // Every header from the shared map is added again for each request.
        for (String header : getHttpHeaders().keySet())
        {
            httpRequest.addHeader(header, getHttpHeaders().get(header));
        }
        BufferedReader reader;
        try
        {
            // A ClientProtocolException from here becomes an IOException with the no-connection
            // message. Other IOExceptions, including read errors, propagate unchanged.
            HttpResponse httpResponse = httpClient.execute(httpRequest, localContext);
            HttpEntity entity = httpResponse.getEntity();

            if (entity != null)
            {
                InputStream instream = entity.getContent();
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                {
                    instream = new GZIPInputStream(instream);
                }

                // Decodes with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null)
                {
                    // Line breaks are normalized to "\n", and a non-empty body always ends with
                    // one.
                    sb.append(line + "\n");
                }

                return sb.toString();
            }
            else
            {
                // No entity in the response, treat it like a missing connection
                throw new IOException((String) MyApp.getContext().getText(R.string.error_no_internet_connection));
            }
        }
        catch (ClientProtocolException e)
        {
            // Report protocol problems as IOException with the no-connection message
            throw new IOException((String) MyApp.getContext().getText(R.string.error_no_internet_connection));
        }
        finally
        {
            // Runs on every path, after the body has been fully read on success, and releases the
            // connection.
            httpRequest.abort();
        }
    }

    /**
     * Executes this.makeHttpRequest() AND parses the retunred data as a JSONObject
     */
    protected JSONObject getJSONObject(String url) throws IOException
    {
        JSONObject response = null;

        try
        {
            // A body that is not valid JSON is reported the same way as a missing connection.
            response = new JSONObject(makeHttpRequest(url));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Sonderfall:
            // JSON Objekt in Response kann nicht erzeugt werden -> Keine Verbindung ins Internet?
            throw new IOException((String) MyApp.getContext().getText(R.string.error_no_internet_connection));
        }
        return response;
    }

    /**
     * Excecutes the service request.
     *
     * @param featureToExclude currently unused
     * @return ServiceResponse Data or thrown an exception
     * @throws com.google.gson.JsonSyntaxException
     * @throws CybenoApiException
     * @throws java.io.IOException
     */
    protected ServiceResponse execute(Class<ServiceResponse> clazz, String... featureToExclude) throws JsonSyntaxException, CybenoApiException, IOException
    {
        // If this call is not the "getconfig"-call, ensure the session is still alive.
        if (!getServiceName().equals("getconfig"))
            ConfigManager.getInstance().keepSessionAlive();

        // Add and send empty AdParemeters
        if (AdParameters == null) {
            AdParameters = new AdParameters();
        }

        String result;
        ServiceResponse response;

        Gson gson = new GsonBuilder().create();
        // buildURL sets Header and serializes this object, so AdParameters has to be assigned
        // before this call.
        String url = buildURL(gson);
        Log.d("ImmoApp", "Request: " + getServiceName());
        Log.d("ImmoApp", "Data: " + gson.toJson(this));
        result = makeHttpRequest(url);
        Log.i("ImmoApp", "Result: " + result);

        // Malformed JSON throws JsonSyntaxException. An empty body gives null, which is handled
        // below as an IOException.
        response = gson.fromJson(result, clazz);

        if (DEBUG)
            Log.i("ImmoApp", gson.toJson(response));

        // let's decide about the response object
        if (response != null && response.Header != null)
        {
            // If there was an error throw an exception
            if (response.Header.StatusCode != 0)
            {
                String errorMsg = "Server returned an error: " + response.Header.StatusCode + " - " + WebserviceResponseStatus.get(response.Header.StatusCode)
                        + " - Message: " + response.Header.Message;
                if (DEBUG)
                    Log.e("ImmoApp", errorMsg);
                // The exception carries the server code and message. The lookup via
                // WebserviceResponseStatus is only used for logging.
                throw new CybenoApiException(response.Header.StatusCode, response.Header.Message);
            }
            else
            {
                if (response.AdConfig != null)
                    Log.i("ImmoApp", "AdConfig: " + response.AdConfig.toString());
                return response;
            }
        }
        else
        {
            if (DEBUG)
                Log.e("ImmoApp", "No response or response. Header returned");
            // A missing response or header raises an IOException without a message.
            throw new IOException();
        }
    }

// ------------------------ NOT-SERVICE CODE ------------------------

    protected ServiceResponse execute(Class<ServiceResponse> clazz) throws JsonSyntaxException, CybenoApiException,
            IOException
    {
        // Delegates with an empty feature list.
        return execute(clazz, new String[]{});
    }
}
