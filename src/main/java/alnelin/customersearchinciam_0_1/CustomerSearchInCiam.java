/*
 * Serves GET /customers, streaming back each line of a CSV resource whose first comma-separated
 * field contains the email query parameter. The resource is opened into a Scanner kept in a shared
 * map under ciamAccounts. The loop method reads it, and the close method releases it when present.
 */
package alnelin.customersearchinciam_0_1;

import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;

public class CustomerSearchInCiam {
    private static final String KEY_CIAM_ACCOUNTS = "ciamAccounts";

    private final String ciamUrl;

    CustomerSearchInCiam(String ciamUrl) {
        this.ciamUrl = ciamUrl;
    }

    /**
     * Consumes the Scanner to its end, so populateRequestWithJobContext must have stored a fresh
     * one under ciamAccounts first.
     */
    void tRESTRequest_1_LoopProcess(Map<String, Object> globalMap) throws Exception {
        String email = (String) ((Map) globalMap.get(RestStreamingOutput.KEY_REST_REQUEST)).get("email");
        OutputStream output = (OutputStream) globalMap.get(RestStreamingOutput.KEY_REST_RESPONSE_STREAM);
        Scanner accounts = (Scanner) globalMap.get(KEY_CIAM_ACCOUNTS);
        while (accounts.hasNextLine()) {
            String account = accounts.nextLine();
            if (account.split(",")[0].contains(email)) {
                output.write((account + "\n").getBytes());
            }
        }
    }

    /**
     * args[0] is the server address and args[1] the URL of the accounts CSV; create() starts the
     * endpoint.
     */
    public static void main(String[] args) {
        JAXRSServerFactoryBean server = new JAXRSServerFactoryBean();
        server.setAddress(args[0]);
        server.setServiceBean(new RestServiceProviderImpl4TalendJob(new CustomerSearchInCiam(args[1])));
        server.create();
    }

    @Path("/customers")
    public static class RestServiceProviderImpl4TalendJob {
        final CustomerSearchInCiam job;

        RestServiceProviderImpl4TalendJob(CustomerSearchInCiam job) {
            this.job = job;
        }

        @GET
        public Response search(@QueryParam("email") String email) {
            return Response.ok(new RestStreamingOutput(this, Collections.singletonMap("email", email))).build();
        }

        void populateRequestWithJobContext(Map<String, Object> globalMap, CustomerSearchInCiam job) throws Exception {
            // Opens a new stream from the configured URL on every call, so each call reads the
            // resource's current contents.
            globalMap.put(KEY_CIAM_ACCOUNTS, new Scanner(new URL(job.ciamUrl).openStream()));
        }

        void closePassedDataSourceConnections(Map<String, Object> globalMap) {
            // Guarded so a map in which no Scanner was stored is left alone.
            if (globalMap.containsKey(KEY_CIAM_ACCOUNTS)) {
                ((Scanner) globalMap.get(KEY_CIAM_ACCOUNTS)).close();
            }
        }
    }
}
