package ch.cybeno.kkmobile.webservices;

/**
 * A feedback or bug report sent to the webservice.
 */
public class Report {
    // An email address where we can perhaps get in touch
    public String ContactEmail;

    // User submitted text
    public String Message;

    // Classification of the report, see ReportType.
    public ReportType ReportType;

    // Constructor for json deserialisation
    protected Report()
    {
    }
}
