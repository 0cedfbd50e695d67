/*
 * Status code constants: 0 means success, and the others report a missing platform, platform
 * version, model or bundle version.
 */
package ch.cybeno.kkmobile.webservices;

/**
 * The possible status codes
 */
public class ImmoApiStatus {
    public static final int SUCCESS = 0; // no error
    public static final int PLATFORM_NOT_SET = 20506;
    public static final int PLATFORM_VERSION_NOT_SET = 20507;
    public static final int MODEL_NOT_SET = 20508;
    public static final int BUNDLE_VERSION_NOT_SET = 20509;
}
