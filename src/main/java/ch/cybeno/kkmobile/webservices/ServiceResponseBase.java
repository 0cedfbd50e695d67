package ch.cybeno.kkmobile.webservices;

import org.json.JSONObject;

/**
 * This class contains all common properties of a servcice response
 */
public class ServiceResponseBase
{

    /**
     * Ad configuration delivered with the response, null if none was delivered.
     */
    public AdConfig AdConfig;
    public ServiceResponseHeader Header;
    /**
     * Gson skips transient fields; invoke fills this with the parsed response.
     */
    protected transient JSONObject rawJson;

    // Constructor for json deserialisation
    protected ServiceResponseBase()
    {
    }
}
