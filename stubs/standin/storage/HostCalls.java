// Stand-in for the cloud storage service: the other web hosts the app calls by name (kill-switch
// configuration, log upload, business metrics, profile API), reached as /_host/<host>/<path>.
package standin.storage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class HostCalls {
    private final StorageStandIn mServer;
    /** Bodies posted, by host, oldest first. */
    private final Map<String, List<String>> mPosted = new HashMap<String, List<String>>();

    HostCalls(final StorageStandIn server) {
        mServer = server;
    }

    synchronized List<String> posted(final String host) {
        final List<String> bodies = mPosted.get(host);
        return bodies == null ? new ArrayList<String>() : new ArrayList<String>(bodies);
    }

    StorageStandIn.Res serve(final StorageStandIn.Req req) throws UnsupportedEncodingException {
        final String host = req.seg(1);
        final StringBuilder path = new StringBuilder();
        for (int i = 2; i < req.mSegments.size(); i++) {
            path.append('/').append(req.mSegments.get(i));
        }
        if ("POST".equals(req.mMethod) || "PUT".equals(req.mMethod)) {
            synchronized (this) {
                List<String> bodies = mPosted.get(host);
                if (bodies == null) {
                    bodies = new ArrayList<String>();
                    mPosted.put(host, bodies);
                }
                bodies.add(new String(req.mBody, "UTF-8"));
            }
            return new StorageStandIn.Res(204, "text/plain", new byte[0]);
        }
        if (path.indexOf("/app-kill-switch/") == 0) {
            // 200 tells the app it is killed; 404 that it is not.
            return mServer.mKilled ? new StorageStandIn.Res(200, "text/plain", new byte[0])
                    : StorageStandIn.Res.error(404, "Not killed");
        }
        if ("/user/profile".equals(path.toString())) {
            // Any token that starts with token- passes here, with the user id cut from the rest of
            // its text and the server's fixed email; a real profile service looks the token up and
            // refuses unknown ones.
            final String token = req.q("access_token");
            if (token == null || !token.startsWith("token-")) {
                return StorageStandIn.Res.error(401, "A token starting with \"token-\" is needed");
            }
            return StorageStandIn.Res.ok(Json.map("user_id", token.substring("token-".length()),
                    "email", mServer.mEmail));
        }
        return StorageStandIn.Res.error(404, "Not served: " + req.mMethod + " " + host + path);
    }
}
