/*
 * Holds one ad configuration deserialised from the web API and splits its raw strings on demand.
 * AdViewUrl packs format and address as "format:url", and the getters cut it at the first colon.
 * The last underscore-separated part of AdPlacement is the placement, and a "prestitial" prefix
 * marks a prestitial ad. clone gives a shallow field copy.
 */
package ch.cybeno.kkmobile.webservices;

public class AdConfig implements Cloneable {

    public static final String FORMAT_HTML = "html";
    public static final String FORMAT_IMAGE = "image";

    public static final String PLACEMENT_BOTTOM = "bottom";
    public static final String PLACEMENT_FULLSCREEN = "fullscreen";

    /**
     * These names are non-final statics. Each ends in bottom or fullscreen, which getPlacement
     * extracts and which match the PLACEMENT constants.
     */
    public static String AD_PRESTITIAL = "prestitial_ad_android_phone_fullscreen";
    public static String AD_FAVORITES_BOTTOM = "favorite_detail_android_phone_bottom";
    public static String AD_FAVORITES_FULLSCREEN = "favorite_detail_android_phone_fullscreen";
    public static String AD_RESULT_LIST_BOTTOM = "result_list_android_phone_bottom";
    public static String AD_RESULT_LIST_FULLSCREEN = "result_list_android_phone_fullscreen";
    public static String AD_RESULT_MAP_BOTTOM = "result_map_android_phone_bottom";
    public static String AD_RESULT_MAP_FULLSCREEN = "result_map_android_phone_fullscreen";
    public static String AD_RESULT_MAP_INSERTION_BOTTOM = "intermediate_result_list_android_phone_bottom";
    public static String AD_RESULT_MAP_INSERTION_FULLSCREEN = "intermediate_result_list_android_phone_fullscreen";
    public static String AD_RESULT_DETAIL_BOTTOM = "result_detail_android_phone_bottom";
    public static String AD_RESULT_DETAIL_FULLSCREEN = "result_detail_android_phone_fullscreen";

    // << Variables from the WebAPI

    public String AdPlacement;

    public String AdViewUrl;	 // bestimmt sowohl Format wie URL ("format:url")
    public String TargetUrl;		 // Ziel bei Klick auf Werbebanner und Prestitial-Seite
    public String TrackingImgUrl;	 // Tracking Image
    public int DisplayTime;

    // >> Custom variables

    // Flag to indicate if the prestitial has been downloaded.
    public boolean prestitialDownloaded = false;

    // Constructor for json deserialisation
    protected AdConfig()
    {
    }

    /**
     * Returns the format, i.e. the part of AdViewUrl before the first colon.
     */
    public String getFormat()
    {
        // With no colon, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        // For "image:abc" the result is "image".
        return AdViewUrl.substring(0, AdViewUrl.indexOf(":"));
    }

    public String getAdUrl()
    {
        // Only the first colon splits the string, so later colons, such as a URL scheme's, stay in
        // the result. For "html:abc" the result is "abc", and with no colon the whole string is
        // returned.
        return AdViewUrl.substring(AdViewUrl.indexOf(":") + 1);
    }

    public String getTargetUrl()
    {
        return TargetUrl.substring(TargetUrl.indexOf(":") + 1);
    }


    public String getPlacement() {
        // "result_list_android_phone_bottom" gives "bottom". A name without underscores is
        // returned unchanged.
        String[] separated = AdPlacement.split("_");
        return separated[separated.length-1];
    }

    public boolean isPrestitial() {
        return AdPlacement.startsWith("prestitial");
    }

    @Override
    public Object clone()
    {
        Object o = null;
        try
        {
            // The class implements Cloneable, so Object.clone does not throw here and the method
            // returns a shallow copy, not null.
            o = super.clone();
        }
        catch(CloneNotSupportedException e)
        {
        }
        return o;
    }

    @Override
    public String toString() {
        // The derived getters run first, so AdPlacement, AdViewUrl and TargetUrl must be non-null
        // and AdViewUrl must contain a colon.
        String s = "";
        s += "Placement: " + getPlacement();
        s += " Format: " + getFormat();
        s += " Prestitial: " + (isPrestitial() ? "yes" : "no");
        s += " Target-URL: " + getTargetUrl();
        s += " [raw: AdPlacement: " + AdPlacement;
        s += " AdViewUrl: " + AdViewUrl;
        s += " TargetUrl: " + TargetUrl;
        s += "]";
        return s;
    }
}
