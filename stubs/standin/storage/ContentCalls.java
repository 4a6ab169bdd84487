// Stand-in for the cloud storage service: the content calls (multipart upload, upload progress and
// resume, overwrite, download, temp links).
package standin.storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ContentCalls {
    /** What the server knows of an upload named by the client's localId. */
    private static final class Upload {
        Store.Node mNode;
        String mExpectedMd5;
        String mState;
    }

    private final StorageStandIn mServer;
    private final Store mStore;
    private final NodeCalls mNodeCalls;
    /** Uploads by localId, and by node id for resuming. */
    private final Map<String, Upload> mUploads = new HashMap<String, Upload>();
    private final Map<String, Upload> mByNode = new HashMap<String, Upload>();

    ContentCalls(final StorageStandIn server, final NodeCalls nodeCalls) {
        mServer = server;
        mStore = server.mStore;
        mNodeCalls = nodeCalls;
    }

    /** Whether the request is an upload, a content write or a download. */
    boolean handles(final StorageStandIn.Req req) {
        if (!"nodes".equals(req.seg(0))) {
            return false;
        }
        final int n = req.mSegments.size();
        final String type = req.mHeaders.getFirst("Content-Type");
        if (n == 1) {
            return "POST".equals(req.mMethod) && type != null && type.startsWith("multipart/");
        }
        if (n == 2) {
            // The system download manager asks for {content}//nodes//{id} with x-amz-access-token.
            return "GET".equals(req.mMethod) && (req.q("download") != null
                    || (req.mHeaders.getFirst("Authorization") == null
                    && req.mHeaders.getFirst("x-amz-access-token") != null));
        }
        return "content".equals(req.seg(2)) || "alt".equals(req.seg(2));
    }

    StorageStandIn.Res serve(final StorageStandIn.Req req) throws IOException {
        synchronized (mStore) {
            if ("upload".equals(req.seg(0))) {
                return progress(req.q("localId"));
            }
            if (req.mSegments.size() == 1) {
                return upload(req);
            }
            final Store.Node node = mStore.get(req.seg(1));
            if ("PUT".equals(req.mMethod) && "content".equals(req.seg(2))) {
                return req.q("offset") != null ? resume(req) : overwrite(req, node);
            }
            if (!"GET".equals(req.mMethod)) {
                return StorageStandIn.Res.error(405, "Not served: " + req.mMethod + " " + req.mRawPath);
            }
            return "alt".equals(req.seg(2)) ? transform(node, req.seg(3)) : download(node);
        }
    }

    /** GET templink/{id}: the bytes, without auth; templink/{id}/alt/video_transcode: the transcode. */
    StorageStandIn.Res tempLink(final StorageStandIn.Req req) {
        synchronized (mStore) {
            // The link is answered for as long as the node exists, with no expiry check; the
            // service's own temp links stop working after a limited time.
            final Store.Node node = mStore.get(req.seg(1));
            return "alt".equals(req.seg(2)) ? transform(node, req.seg(3)) : download(node);
        }
    }

    /** The output of the transform that an alt path names (pdf, video_transcode), or 404 if the node has none. */
    private StorageStandIn.Res transform(final Store.Node node, final String alt) {
        final String transform = "pdf".equals(alt) ? "DOCUMENT_CONVERSION"
                : "video_transcode".equals(alt) ? "VIDEO_TRANSCODE" : null;
        final byte[] output = node == null ? null : node.mTransforms.get(transform);
        if (output == null || !Store.AVAILABLE.equals(node.mStatus)) {
            return StorageStandIn.Res.error(404, "No transform " + alt);
        }
        return new StorageStandIn.Res(200, Store.contentType("pdf".equals(alt) ? "pdf" : "mp4"), output.clone());
    }

    private StorageStandIn.Res download(final Store.Node node) {
        if (node == null || node.mBytes == null || !Store.AVAILABLE.equals(node.mStatus)) {
            return StorageStandIn.Res.error(404, "No content");
        }
        return new StorageStandIn.Res(200, node.mContentType, node.mBytes.clone());
    }

    private StorageStandIn.Res progress(final String localId) {
        final Upload upload = localId == null ? null : mUploads.get(localId);
        if (upload == null) {
            return StorageStandIn.Res.error(404, "No upload " + localId);
        }
        return StorageStandIn.Res.ok(Json.map("progressAvailable", true, "resumeState", upload.mState,
                "nodeId", upload.mNode.mId, "bytesReceived", (long) upload.mNode.mBytes.length,
                "expectedMd5", upload.mExpectedMd5));
    }

    @SuppressWarnings("unchecked")
    private StorageStandIn.Res upload(final StorageStandIn.Req req) throws IOException {
        final Map<String, Part> parts = parts(req);
        final Part metadataPart = parts.get("metadata");
        final Part content = parts.get("content");
        if (metadataPart == null || content == null) {
            return StorageStandIn.Res.error(400, "An upload needs the parts metadata and content");
        }
        final Map<String, Object> metadata = Json.parseObject(metadataPart.mBytes);
        String name = Json.str(metadata, "name");
        if (name == null || name.isEmpty()) {
            return StorageStandIn.Res.error(400, "A name is needed");
        }
        final List<String> parents = Json.strings(metadata.get("parents"));
        if (parents.isEmpty()) {
            parents.add(mStore.mRootId);
        }
        for (final String parent : parents) {
            if (mStore.get(parent) == null) {
                return StorageStandIn.Res.error(400, "No parent " + parent);
            }
        }
        if ("RENAME".equals(req.q("conflictResolution"))) {
            name = mStore.freeName(parents, name);
        } else {
            final String existing = mStore.clash(parents, name, null);
            if (existing != null) {
                return NodeCalls.conflict(new Store.Conflict(existing));
            }
        }
        final Object properties = metadata.get("contentProperties");
        final Map<String, Object> contentProperties = properties instanceof Map
                ? (Map<String, Object>) properties : new HashMap<String, Object>();
        final Store.Node node = mStore.pending(name, Store.FILE, parents);
        node.mContentDate = Json.str(contentProperties, "contentDate");
        node.mBytes = content.mBytes;
        final Upload upload = new Upload();
        upload.mNode = node;
        upload.mExpectedMd5 = Json.str(contentProperties, "md5");
        if (req.q("localId") != null) {
            mUploads.put(req.q("localId"), upload);
        }
        mByNode.put(node.mId, upload);
        return finish(upload, content.mComplete);
    }

    /** PUT nodes/{id}/content?offset=N: appends to an upload that broke off, from the bytes it holds. */
    private StorageStandIn.Res resume(final StorageStandIn.Req req) throws IOException {
        final Upload upload = mByNode.get(req.seg(1));
        if (upload == null || "COMPLETED".equals(upload.mState)) {
            return StorageStandIn.Res.error(404, "No upload to resume for " + req.seg(1));
        }
        final long offset;
        try {
            offset = Long.parseLong(req.q("offset"));
        } catch (final NumberFormatException e) {
            return StorageStandIn.Res.error(400, "Bad offset");
        }
        if (offset != upload.mNode.mBytes.length) {
            return StorageStandIn.Res.error(412, "The server holds " + upload.mNode.mBytes.length + " bytes");
        }
        final Part content = parts(req).get("content");
        if (content == null) {
            return StorageStandIn.Res.error(400, "A resume needs the part content");
        }
        final ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(upload.mNode.mBytes);
        joined.write(content.mBytes);
        upload.mNode.mBytes = joined.toByteArray();
        return finish(upload, content.mComplete);
    }

    /**
     * A complete body ends the upload: COMPLETED (the node joins the tree) unless the bytes miss
     * the expected md5 (FAILED, 400). A broken-off body leaves it IN_PROGRESS.
     */
    private StorageStandIn.Res finish(final Upload upload, final boolean complete) {
        final Store.Node node = upload.mNode;
        if (!complete) {
            upload.mState = "IN_PROGRESS";
            return StorageStandIn.Res.error(400, "The body broke off after " + node.mBytes.length + " bytes");
        }
        final String md5 = Store.md5(node.mBytes);
        if (upload.mExpectedMd5 != null && !upload.mExpectedMd5.equalsIgnoreCase(md5)) {
            upload.mState = "FAILED";
            mByNode.remove(node.mId);
            return StorageStandIn.Res.error(400, "The content's md5 " + md5 + " is not " + upload.mExpectedMd5);
        }
        if (mStore.get(node.mId) == null) {
            final String existing = mStore.clash(node.mParents, node.mName, null);
            if (existing != null) {
                upload.mState = "FAILED";
                return NodeCalls.conflict(new Store.Conflict(existing));
            }
            mStore.publish(node);
        }
        mStore.setContent(node, node.mBytes);
        upload.mState = "COMPLETED";
        if (upload.mExpectedMd5 == null) {
            upload.mExpectedMd5 = md5;
        }
        return mNodeCalls.node(201, node);
    }

    /** PUT nodes/{id}/content: replaces a file's bytes. */
    private StorageStandIn.Res overwrite(final StorageStandIn.Req req, final Store.Node node) throws IOException {
        if (node == null || !Store.FILE.equals(node.mKind)) {
            return StorageStandIn.Res.error(404, "No file " + req.seg(1));
        }
        final Part content = parts(req).get("content");
        if (content == null || !content.mComplete) {
            return StorageStandIn.Res.error(400, "An overwrite needs the whole part content");
        }
        mStore.setContent(node, content.mBytes);
        return mNodeCalls.node(200, node);
    }

    /** One part of a multipart body; mComplete is false when the body broke off inside it. */
    private static final class Part {
        byte[] mBytes;
        boolean mComplete;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    private static Map<String, Part> parts(final StorageStandIn.Req req) throws IOException {
        final Map<String, Part> parts = new HashMap<String, Part>();
        final String type = req.mHeaders.getFirst("Content-Type");
        final int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).trim();
        if (boundary.indexOf(';') >= 0) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        final byte[] body = req.mBody;
        final byte[] delimiter = ("--" + boundary).getBytes("US-ASCII");
        final byte[] next = ("\r\n--" + boundary).getBytes("US-ASCII");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            final int headersStart = pos + delimiter.length;
            if (headersStart + 2 <= body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            final int headersEnd = indexOf(body, "\r\n\r\n".getBytes("US-ASCII"), headersStart);
            if (headersEnd < 0) {
                break;
            }
            final String headers = new String(body, headersStart, headersEnd - headersStart, "UTF-8");
            final int start = headersEnd + 4;
            final int end = indexOf(body, next, start);
            final Part part = new Part();
            part.mComplete = end >= 0;
            part.mBytes = copy(body, start, end >= 0 ? end : body.length);
            final String name = partName(headers);
            if (name != null) {
                parts.put(name, part);
            }
            pos = end >= 0 ? end + 2 : -1;
        }
        return parts;
    }

    private static String partName(final String headers) {
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"")
                .matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] copy(final byte[] body, final int start, final int end) {
        final byte[] bytes = new byte[Math.max(0, end - start)];
        System.arraycopy(body, start, bytes, 0, bytes.length);
        return bytes;
    }

    private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
