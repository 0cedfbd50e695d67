package ch.cybeno.kkmobile.webservices;

/**
 * This class contains all provided properties of the servicereponse header.
 */
public class ServiceResponseHeader {
    // The repsonse requestKey corresponding to the requestKey set in the requestHeader.
    public int RequestKey;

    /**
     * The status code of the response.
     *
     * Only on success the status code is 0.
     */
    public int StatusCode;

    // A message accompanying the status code.
    public String Message;

    // The typename of the response object.
    public String ResponseType;

    // Constructor for json deserialisation
    protected ServiceResponseHeader()
    {
    }
}
