package ch.cybeno.kkmobile.webservices;

/**
 * Classification of a report.
 */
public enum ReportType {
    /**
     * Gson sends these by constant name, so renaming a constant changes the value sent.
     */
    Feedback,
    BugReport
}
