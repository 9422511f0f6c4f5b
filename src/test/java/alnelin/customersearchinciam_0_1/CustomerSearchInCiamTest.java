/*
 * Starts the real server against a stub CSV and checks that searching "example" returns both
 * matching lines in file order, each newline-terminated.
 */
package alnelin.customersearchinciam_0_1;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

public class CustomerSearchInCiamTest {
    @Test
    public void searchAnswersMatchingAccountsInCiamOrder() throws Exception {
        CustomerSearchInCiam.main(new String[] {"http://localhost:18088/", "file:stubs/ciam-accounts.csv"});
        assertEquals("ann@example.com,Ann\nbob@example.org,Bob\n",
                new String(new URL("http://localhost:18088/customers?email=example").openStream().readAllBytes()));
    }
}
