/*
 * Runs a local JDK HttpServer that records the Authorization header and answers with 401 and no
 * body. It checks that HttpHelper.checkResponse turns that answer into a ServiceException whose
 * message is the Volley AuthFailureError class name. It also checks that the header arrives
 * without its trailing newline.
 */
package com.dravavik.commons.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;

public class HttpHelperTest {

    @Test
    public void refusedLoginGivesTheMessageSyncServiceChecks() throws Exception {
        // An array so the handler lambda can write the header where the test reads it.
        final String[] authorization = new String[1];
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            authorization[0] = exchange.getRequestHeaders().getFirst("Authorization");
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        try {
            // the header as the app builds it, with Base64.DEFAULT's trailing newline
            HttpURLConnection conn = HttpHelper.post("http://localhost:" + server.getAddress().getPort() + "/Categories",
                    Collections.singletonMap("title", "Work"), "Basic dXNlcjpwdw==\n");
            HttpHelper.checkResponse(conn);
            fail("no ServiceException");
        } catch (ServiceException e) {
            assertEquals("com.android.volley.AuthFailureError", e.getMessage());
            assertEquals("Basic dXNlcjpwdw==", authorization[0]);
        } finally {
            // Stops the server at once, whether or not the assertions passed.
            server.stop(0);
        }
    }
}
