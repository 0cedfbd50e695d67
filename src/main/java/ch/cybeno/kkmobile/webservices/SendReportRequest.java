/*
 * Request for the sendreport service. It starts with an empty Report to be filled in, and execute
 * runs the base class's blocking call, parsing the reply as a plain response.
 */
package ch.cybeno.kkmobile.webservices;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class SendReportRequest extends ServiceRequestBase<ServiceResponseBase>
{

    // The business data of the request
    public Report Report;

    public SendReportRequest()
    {
        super();
        Report = new Report();
    }

    @Override
    public ServiceResponseBase execute() throws JsonSyntaxException, CybenoApiException, IOException
    {
        return execute(ServiceResponseBase.class);
    }

    @Override
    public String getServiceName()
    {
        return "sendreport";
    }
}
