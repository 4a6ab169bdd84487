/*
 * Checks MAPAuthenticatedURLConnectionFactory for one account. Before the account is registered,
 * the factory refuses to create a connection. Once it is registered, each request carries that
 * account's token as a Bearer Authorization header. A local HttpServer bound to loopback records
 * the header that arrives.
 */
package com.amazon.drive.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAPAuthenticatedURLConnectionFactoryTest {

    @Test
    public void connectionsCarryTheAccountsTokenOnlyWhileItIsRegistered() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final MAPAuthenticatedURLConnectionFactory factory = new MAPAuthenticatedURLConnectionFactory(context, "acct-2");
        // The connection hides its Authorization header, so a local server reads what is sent.
        final String[] received = new String[1];
        // Port 0 lets the system pick a free port, which getAddress reports back for building the
        // URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received[0] = exchange.getRequestHeaders().getFirst("Authorization");
                // Status 204 with a length of -1 sends no body, so the exchange ends without one.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        final URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/account");
        try {
            // The factory was built for acct-2 before that account exists, so creating a
            // connection must fail with IOException.
            factory.createHttpURLConnection(url);
            fail("account not registered");
        } catch (IOException expected) {
        }
        MAPAccountManager.preRegisterAccount(context, "acct-2");
        try {
            assertEquals(204, factory.createHttpURLConnection(url).getResponseCode());
        } finally {
            // Stopping the server in finally frees the port even when the request or its assertion
            // fails.
            server.stop(0);
        }
        // Checked after the server stops. The handler stored the header before it responded, so
        // the value is set once getResponseCode has returned.
        assertEquals("Bearer token-acct-2", received[0]);
    }
}
