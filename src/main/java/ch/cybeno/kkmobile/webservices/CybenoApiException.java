/*
 * Checked exception that carries the web service's numeric status code along with its message. The
 * request base throws it when a response header reports a non-zero status.
 */
package ch.cybeno.kkmobile.webservices;

public class CybenoApiException extends Exception {
// ------------------------------ FIELDS ------------------------------

    private static final long serialVersionUID = -1630724717735980377L;

// --------------------------- CONSTRUCTORS ---------------------------

    public CybenoApiException(int code, String message) {
        super(message);
        this.code = code;
    }

// -------------------------- OTHER METHODS --------------------------

    public final int getCode() {
        return code;
    }

// -------------------------- INSTANCE FIELDS --------------------------

    private final int code;
}
