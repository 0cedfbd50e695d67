package ch.cybeno.kkmobile.webservices;

/**
 * Header sent with each service request.
 */
public class ServiceRequestHeader
{

    // Spracheinstellung aus dem umgebenden UI.
    public String Language;

    // Screenhöhe und -breite in Pixel auf dem Client.
    public int ScreenHeight;
    public int ScreenWidth;

    // GUID of this app installation
    public String DeviceApplicationGUID;

    // always set to 0
    public int RequestKey;

    /**
     * Protected, so instances come only from this package, from subclasses or from Gson.
     */
    protected ServiceRequestHeader()
    {
    }
}
