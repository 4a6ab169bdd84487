/*
 * Starts a loopback HTTP server that answers the endpoint, source-setup and node calls, then
 * drives MixtapePersistClient against it with in-memory endpoint and source caches held in the
 * test's fields. On the first call both caches are empty, so the client fetches the endpoints from
 * the master endpoint and sets up the source before sending the create. The list that follows
 * reuses the cached values. The handler records every request line and fails the first create with
 * 503, so the recorded order, the stored headers and body, and the metric events all show the
 * retry.
 */
package com.amazon.mixtape.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.configuration.Endpoints;
import com.amazon.clouddrive.configuration.EndpointsCache;
import com.amazon.clouddrive.configuration.SourceInfoCache;
import com.amazon.clouddrive.extended.model.CreateNodeExtendedResponse;
import com.amazon.clouddrive.extended.model.ListNodesExtendedResponse;
import com.amazon.clouddrive.internal.BasicSourceInfo;
import com.amazon.clouddrive.metrics.MetricEvent;
import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.model.CreateNodeRequest;
import com.amazon.clouddrive.model.ListNodesRequest;
import com.amazon.clouddrive.model.SetupSourceRequest;
import com.amazon.clouddrive.service.android.client.AuthenticatedURLConnectionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls made through the client reach a loopback server with the right verb, path, headers and
 * JSON; the account's endpoints and source are set up once, and a 5xx answer is retried.
 */
public class MixtapePersistClientTest {
    /**
     * Holds every request as "VERB /path?query" in arrival order. The handler runs on the server's
     * thread, hence the lock around the add.
     */
    private final List<String> mRequests = new ArrayList<String>();
    /**
     * Events from the metric listener; the create's event is read as the second to last.
     */
    private final List<MetricEvent> mEvents = new ArrayList<MetricEvent>();
    /**
     * Authorization, Content-Type and User-Agent of the last create, joined with "|".
     */
    private String mCreateHeaders;
    private String mCreateBody;
    /**
     * Number of create requests seen so far; the first gets 503 and later ones get 201.
     */
    private int mCreateCalls;
    private HttpServer mServer;
    /**
     * Backing fields of the endpoint and source caches. Both start null, which makes the client
     * fetch them.
     */
    private Endpoints mCachedEndpoints;
    private BasicSourceInfo mCachedSource;

    @After
    public void tearDown() {
        // Stops with no delay, so a later test can bind its own server.
        mServer.stop(0);
    }

    @Test
    public void createAndListReachTheServer() throws Exception {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                final String body = read(exchange.getRequestBody());
                final String path = exchange.getRequestURI().toString();
                synchronized (mRequests) {
                    mRequests.add(exchange.getRequestMethod() + " " + path);
                }
                int status = 200;
                String answer = "{}";
                if (path.equals("/account/endpoint")) {
                    // The returned content and metadata URLs point back at this server under
                    // /content/ and /meta/, so every later call also lands in this handler.
                    answer = "{\"customerExists\":true,\"contentUrl\":\"" + base + "content/\",\"metadataUrl\":\""
                            + base + "meta/\"}";
                } else if (path.equals("/meta/account/source")) {
                    answer = "{\"sourceId\":\"s-1\",\"device\":{\"deviceId\":\"d-1\"}}";
                } else if (path.startsWith("/meta/nodes?") && exchange.getRequestMethod().equals("POST")) {
                    mCreateHeaders = exchange.getRequestHeaders().getFirst("Authorization") + "|"
                            + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                            + exchange.getRequestHeaders().getFirst("User-Agent");
                    mCreateBody = body;
                    // This is a post-increment: the first create sees 0 and gets 503, and the
                    // second sees 1 and gets 201.
                    status = mCreateCalls++ == 0 ? 503 : 201;
                    answer = "{\"id\":\"n-9\",\"name\":\"Docs\",\"kind\":\"FOLDER\"}";
                } else if (path.startsWith("/meta/nodes?")) {
                    answer = "{\"data\":[{\"id\":\"root\",\"kind\":\"FOLDER\",\"isRoot\":true}],\"count\":1}";
                }
                // sendResponseHeaders needs the length in bytes, so the answer is encoded first.
                final byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        mServer.start();

        final ClientConfiguration clientConfiguration = new ClientConfiguration("test-agent");
        // Points the account lookup at the loopback server, which is why the first recorded
        // request is GET /account/endpoint.
        clientConfiguration.mMasterEndpoint = base;
        clientConfiguration.mMetricListener = new MetricListener() {
            @Override
            public void onMetricEvent(final MetricEvent event) {
                mEvents.add(event);
            }
        };
        // The connection factory stamps a fixed bearer token on every connection. The caches read
        // and write the test's fields, so the test can check what the client stored.
        final MixtapePersistClient client = new MixtapePersistClient(
                new AccountConfiguration(new AuthenticatedURLConnectionFactory() {
                    @Override
                    public HttpURLConnection createHttpURLConnection(final URL url) throws IOException {
                        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Authorization", "Bearer token-A");
                        return connection;
                    }
                }, new EndpointsCache() {
                    @Override
                    public Endpoints getEndpoints() {
                        return mCachedEndpoints;
                    }

                    @Override
                    public void cacheEndpoints(final Endpoints endpoints) {
                        mCachedEndpoints = endpoints;
                    }
                }, new SourceInfoCache() {
                    @Override
                    public boolean isSourceInfoCached() {
                        return mCachedSource != null;
                    }

                    @Override
                    public BasicSourceInfo getSourceInfo() {
                        return mCachedSource;
                    }

                    @Override
                    public SetupSourceRequest getSetupSourceRequest() {
                        // The source-setup request the client sends when no source is cached.
                        return new SetupSourceRequest("app", "1.0", "MOBILE", "ANDROID");
                    }

                    @Override
                    public void cacheSourceInfo(final BasicSourceInfo sourceInfo) {
                        mCachedSource = sourceInfo;
                    }
                }), clientConfiguration, null, "A", "authority");

        final CreateNodeExtendedResponse created = client.createNodeExtended(new CreateNodeRequest("Docs", "FOLDER"));
        final ListNodesRequest listRequest = new ListNodesRequest();
        listRequest.filters = "isRoot:true";
        final ListNodesExtendedResponse listed = client.listNodesExtended(listRequest);

        assertEquals("n-9", created.id);
        assertEquals("root", listed.mData.get(0).id);
        assertEquals(base + "meta/", mCachedEndpoints.mMetadataEndpoint);
        assertEquals("d-1", mCachedSource.mDeviceId);
        // The endpoint lookup and source setup run once each, the create runs twice (503, then
        // 201), and then the list runs with its filter URL-encoded, ':' becoming %3A.
        assertEquals("[GET /account/endpoint, POST /meta/account/source, POST /meta/nodes?resourceVersion=V2, "
                + "POST /meta/nodes?resourceVersion=V2, GET /meta/nodes?resourceVersion=V2&filters=isRoot%3Atrue]",
                mRequests.toString());
        assertEquals("Bearer token-A|application/x-www-form-urlencoded|test-agent", mCreateHeaders);
        assertTrue(mCreateBody, mCreateBody.contains("\"name\":\"Docs\"") && mCreateBody.contains("\"kind\":\"FOLDER\""));
        // The list adds the last event, so the create's event is the one before it. A retry count
        // of 1 and no exception mean the 503 was retried once and then succeeded.
        final MetricEvent createEvent = mEvents.get(mEvents.size() - 2);
        assertEquals("createNode", createEvent.mOperationName);
        assertEquals(1, createEvent.mRetryCount);
        assertNull(createEvent.mException);
    }

    /**
     * Reads the whole request body as UTF-8. read returns -1 at the end of the stream, which ends
     * the loop.
     */
    private static String read(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
