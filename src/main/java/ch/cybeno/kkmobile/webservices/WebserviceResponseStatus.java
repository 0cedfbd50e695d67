/*
 * Holds a static table from numeric webservice status codes to readable names, filled once when
 * the class loads; get turns a code into its name or into a fallback text. Callers only read the
 * table, so it stays the same after class initialisation.
 */
package ch.cybeno.kkmobile.webservices;

import java.util.Hashtable;

/** MAPS WEBSERVICE RESPONSE STATUS CODES TO THEIR NAMES **/
public final class WebserviceResponseStatus {
	/** STATIC MEMBERS *******/
	private static Hashtable<Integer,String> codes = new Hashtable<Integer,String>();
	
	/** STATIC CONSTRUCTOR ********/
	static {
		// Codes 0 and 1 are the success values; the 11xxx and 12xxx entries name request errors
		// reported by the service.
		codes.put(0, "Success");
		codes.put(1, "SuccessWithEmptyResponse");
		codes.put(11001, "NoFunctionProvided");
		codes.put(11002, "NoSearchMethodProvided");
		codes.put(11003, "InvalidSearchMethod");
		codes.put(11004, "NoCategoryIdProvided");
		codes.put(11005, "InvalidFunctionProvided");
		codes.put(11006, "InvalidSupplierIdProvided");
		codes.put(11007, "InvalidCategoryIdProvided");
		codes.put(11008, "NoLatitudeProvided");
		codes.put(11009, "InvalidLatitudeProvided");
		codes.put(11010, "NoLongitudeProvided");
		codes.put(11011, "InvalidLongitudeProvided");
		codes.put(11012, "NoIdListParameterProvided");
		codes.put(11013, "InvalidIdListProvided");
		codes.put(11014, "InternalError");
		codes.put(11015, "NoUrlParameterProvided");
		codes.put(11016, "InvalidQueryStringProvided");
		codes.put(11017, "InvalidEANProvided");
		codes.put(11018, "TagsNotFound");
		codes.put(11019, "InvalidSearchWithoutQueryValue");
		codes.put(11020, "InvalidSearchWithInvalidGroupingValue");
		codes.put(11021, "NothingFoundForMultiSearch");
		codes.put(11022, "NoEanProvided");
		codes.put(11023, "NoSupplierIdProvided");
		codes.put(11024, "NoPushNotificationStatusPostObject");
		codes.put(11025, "NoShopRequestObjectProvided");
		codes.put(11026, "ShopRequestAreaTooLarge");
		// 11027 has no entry, so get(11027) returns the unknown-status text.
		codes.put(11028, "NoValidCoordinatesProvided");
		codes.put(11029, "NoSubcategoryIdProvided");
		codes.put(11030, "NoSearchTextProvided");
		codes.put(12000, "NoRequestObjectProvided");
		codes.put(12001, "NoRequestHeaderProvided");
		codes.put(12002, "InvalidHttpMetaTags");
	}
	
	/**
	 * Returns the name for a given status code
	 */
	public static String get(Integer statusCode) {
		// Looks the code up and builds the fallback text when it is absent, e.g. get(11014) gives
		// "InternalError" and get(99) gives "(unknown status '99')"; a null argument makes
		// Hashtable.containsKey throw NullPointerException.
		return codes.containsKey(statusCode) ? codes.get(statusCode) : "(unknown status '" + statusCode + "')";
	}
}
