// Stand-in for the cloud storage service: routes the app's http(s) calls to other web hosts to the
// stand-in server, as a device's network would reach them.
package standin.storage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Once installed, a request for http(s)://host/path?query with a host other than localhost or
 * 127.0.0.1 goes to http://127.0.0.1:PORT/_host/host/path?query, PORT being System property
 * "standin.port" at the time of the call. Loopback URLs keep the JDK's own handlers.
 */
public final class HostRouting {
    private static boolean sInstalled;
    /** URLs made before the factory is set keep the JDK's default handlers; new URLs inherit them. */
    private static URL sHttp;
    private static URL sHttps;

    private HostRouting() {
    }

    /** Installs the routing once per JVM; does nothing when a factory is already set. */
    public static synchronized void install() {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        try {
            sHttp = new URL("http://127.0.0.1/");
            sHttps = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(final String protocol) {
                    if ("http".equals(protocol)) {
                        return new Handler(80);
                    }
                    return "https".equals(protocol) ? new Handler(443) : null;
                }
            });
        } catch (final MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (final Error e) {
            // Another factory is already set; it decides where URLs go.
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final int mDefaultPort;

        Handler(final int defaultPort) {
            mDefaultPort = defaultPort;
        }

        @Override
        protected URLConnection openConnection(final URL url) throws IOException {
            return target(url).openConnection();
        }

        @Override
        protected URLConnection openConnection(final URL url, final Proxy proxy) throws IOException {
            return target(url).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return mDefaultPort;
        }
    }

    /** The URL to open, carrying the JDK's default handler. */
    static URL target(final URL url) throws MalformedURLException {
        final String host = url.getHost();
        if (host == null || host.isEmpty() || "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host)) {
            return new URL("https".equals(url.getProtocol()) ? sHttps : sHttp, url.toExternalForm());
        }
        final String port = System.getProperty("standin.port", "8421");
        final String query = url.getQuery();
        return new URL(sHttp, "http://127.0.0.1:" + port + "/_host/" + host + url.getPath()
                + (query == null ? "" : "?" + query));
    }
}
