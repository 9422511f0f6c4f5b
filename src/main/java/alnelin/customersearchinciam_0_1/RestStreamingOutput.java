/*
 * Streams a REST response by running the job's request loop with a fresh map that holds the output
 * stream and request, appends any closing text the job leaves in that map, and turns any failure
 * into an HTTP 500.
 */
package alnelin.customersearchinciam_0_1;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

class RestStreamingOutput implements StreamingOutput {
    static final String KEY_REST_RESPONSE_STREAM = "restResponseStream";
    static final String KEY_REST_REQUEST = "restRequest";
    private static final String KEY_REST_RESPONSE_WRAPPING_CLOSURE = "restResponseWrappingClosure";

    final CustomerSearchInCiam.RestServiceProviderImpl4TalendJob provider;
    private final Map request;

    RestStreamingOutput(CustomerSearchInCiam.RestServiceProviderImpl4TalendJob provider, Map request) {
        this.provider = provider;
        this.request = request;
    }
    @Override
    public void write(OutputStream output) {
        // A new map for each write keeps one response's entries apart from other calls.
        Map<String, Object> globalMap = new HashMap<>();
        try {
            globalMap.put(KEY_REST_RESPONSE_STREAM, output);
            globalMap.put(KEY_REST_REQUEST, request);
            provider.populateRequestWithJobContext(globalMap, provider.job);
            provider.job.tRESTRequest_1_LoopProcess(globalMap);

            // The closure text is written after the loop's output, so it ends the response;
            // getBytes uses the platform default charset.
            if (globalMap.containsKey(KEY_REST_RESPONSE_WRAPPING_CLOSURE)) {
                output.write(((String) globalMap.get(KEY_REST_RESPONSE_WRAPPING_CLOSURE)).getBytes());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Because Throwable is caught, errors as well as exceptions surface as status 500.
            throw new WebApplicationException(t, 500);
        } finally {
            // Always release the data source connections handed to the job
            provider.closePassedDataSourceConnections(globalMap);
        }
    }
}
