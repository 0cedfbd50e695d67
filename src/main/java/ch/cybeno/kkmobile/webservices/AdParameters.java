package ch.cybeno.kkmobile.webservices;

import java.util.Hashtable;

/**
 * Ad parameters sent along with each service request.
 */
public class AdParameters
{
    // Die Ad-Placements dieses Requests.
    public String[] AdPlacementList;

    public Hashtable<String, String> AdTargeting;

    /**
     * With no arguments, the list is an empty array, not null. The passed array is kept as is.
     */
    public AdParameters(String... AdPlacements)
    {
        AdPlacementList = AdPlacements;
    }
}
