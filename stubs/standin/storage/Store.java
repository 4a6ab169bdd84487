// Stand-in for the cloud storage service: the nodes and file bytes it keeps in memory.
package standin.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The account's node tree. Every change bumps a global counter; a node remembers the counter of
 * its last change, which is what the changes feed pages by. Callers synchronize on the store.
 */
final class Store {
    static final String FILE = "FILE";
    static final String FOLDER = "FOLDER";
    static final String SHARED_COLLECTION = "SHARED_COLLECTION";
    static final String AVAILABLE = "AVAILABLE";
    static final String TRASH = "TRASH";

    /** A name clash with a node that is already there. */
    static final class Conflict extends Exception {
        final String mNodeId;

        Conflict(final String nodeId) {
            super("A node with this name already exists in the parent: " + nodeId);
            mNodeId = nodeId;
        }
    }

    static final class Node implements Serializable {
        private static final long serialVersionUID = 1L;
        final String mId;
        String mName;
        String mKind;
        String mStatus = AVAILABLE;
        String mDescription;
        final List<String> mParents = new ArrayList<String>();
        final List<String> mLabels = new ArrayList<String>();
        boolean mFavorite;
        boolean mHidden;
        /** A protected folder, such as a connected external drive. */
        boolean mRestricted;
        String mAccessRuleId;
        /** The output of each transform the service has made of the content, by transform name. */
        final Map<String, byte[]> mTransforms = new LinkedHashMap<String, byte[]>();
        boolean mRoot;
        byte[] mBytes;
        String mMd5;
        String mContentType;
        String mExtension;
        String mContentDate;
        long mContentVersion;
        String mCreatedDate;
        String mModifiedDate;
        long mVersion;
        long mChange;

        Node(final String id) {
            mId = id;
        }
    }

    private static final String STATE_FILE = "nodes.ser";

    private final Map<String, Node> mNodes = new LinkedHashMap<String, Node>();
    private long mChangeCounter;
    private long mNextId = 1;
    final String mRootId;

    Store() {
        final Node root = newNode(null, FOLDER, new ArrayList<String>());
        root.mRoot = true;
        mRootId = root.mId;
    }

    /** Reads the nodes saved in the folder, if it holds any. */
    @SuppressWarnings("unchecked")
    void load(final File folder) throws IOException {
        final File file = new File(folder, STATE_FILE);
        if (!file.isFile()) {
            return;
        }
        final ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            mChangeCounter = in.readLong();
            mNextId = in.readLong();
            mNodes.clear();
            for (final Node node : (List<Node>) in.readObject()) {
                mNodes.put(node.mId, node);
            }
        } catch (final ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    /** Writes the nodes and their bytes to the folder, replacing what it held. */
    void save(final File folder) throws IOException {
        final File temp = new File(folder, STATE_FILE + ".tmp");
        final ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
        try {
            out.writeLong(mChangeCounter);
            out.writeLong(mNextId);
            out.writeObject(new ArrayList<Node>(mNodes.values()));
        } finally {
            out.close();
        }
        if (!temp.renameTo(new File(folder, STATE_FILE))) {
            throw new IOException("Could not write " + STATE_FILE + " in " + folder);
        }
    }

    Node get(final String id) {
        return id == null ? null : mNodes.get(id);
    }

    List<Node> all() {
        return new ArrayList<Node>(mNodes.values());
    }

    long usedBytes() {
        long used = 0;
        for (final Node node : mNodes.values()) {
            if (node.mBytes != null && AVAILABLE.equals(node.mStatus)) {
                used += node.mBytes.length;
            }
        }
        return used;
    }

    /** Creates a node with a fresh id and records it as changed. */
    Node newNode(final String name, final String kind, final List<String> parents) {
        final Node node = pending(name, kind, parents);
        publish(node);
        return node;
    }

    /** Creates a node with a fresh id that is not in the tree yet (an upload in progress). */
    Node pending(final String name, final String kind, final List<String> parents) {
        final Node node = new Node("n" + Long.toString(36 * 36 * 36 + mNextId++, 36));
        node.mName = name;
        node.mKind = kind;
        node.mParents.addAll(parents);
        node.mCreatedDate = now();
        return node;
    }

    /** Puts a node into the tree and records it as changed. */
    void publish(final Node node) {
        mNodes.put(node.mId, node);
        touch(node);
    }

    /** Records a change of the node. */
    void touch(final Node node) {
        node.mChange = ++mChangeCounter;
        node.mVersion++;
        node.mModifiedDate = now();
    }

    long checkpoint() {
        return mChangeCounter;
    }

    /**
     * @return the id of a node other than except, not trashed, of kind FILE or FOLDER, in one of the
     *         parents, whose name equals name ignoring case; or null
     */
    String clash(final List<String> parents, final String name, final String except) {
        if (name == null) {
            return null;
        }
        for (final Node node : mNodes.values()) {
            if (node.mId.equals(except) || !AVAILABLE.equals(node.mStatus) || node.mName == null
                    || !(FILE.equals(node.mKind) || FOLDER.equals(node.mKind))) {
                continue;
            }
            for (final String parent : parents) {
                if (node.mParents.contains(parent) && node.mName.equalsIgnoreCase(name)) {
                    return node.mId;
                }
            }
        }
        return null;
    }

    void checkClash(final List<String> parents, final String name, final String except) throws Conflict {
        final String existing = clash(parents, name, except);
        if (existing != null) {
            throw new Conflict(existing);
        }
    }

    /** Picks "name (1).ext", "name (2).ext", ... until the name is free in the parents. */
    String freeName(final List<String> parents, final String name) {
        if (clash(parents, name, null) == null) {
            return name;
        }
        final int dot = name.lastIndexOf('.');
        final String stem = dot > 0 ? name.substring(0, dot) : name;
        final String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1;; i++) {
            final String candidate = stem + " (" + i + ")" + ext;
            if (clash(parents, candidate, null) == null) {
                return candidate;
            }
        }
    }

    List<Node> children(final String parentId) {
        final List<Node> children = new ArrayList<Node>();
        for (final Node node : mNodes.values()) {
            if (node.mParents.contains(parentId)) {
                children.add(node);
            }
        }
        return children;
    }

    /** Trashes the node and, recursively, its children. */
    void trash(final Node node, final boolean recurse) {
        if (!TRASH.equals(node.mStatus)) {
            node.mStatus = TRASH;
            touch(node);
        }
        if (recurse) {
            for (final Node child : children(node.mId)) {
                if (!SHARED_COLLECTION.equals(node.mKind)) {
                    trash(child, true);
                }
            }
        }
    }

    /** Sets a file's bytes and the content properties derived from them and its name. */
    void setContent(final Node node, final byte[] bytes) {
        node.mBytes = bytes;
        node.mMd5 = md5(bytes);
        node.mContentVersion++;
        final String name = node.mName == null ? "" : node.mName;
        final int dot = name.lastIndexOf('.');
        node.mExtension = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
        node.mContentType = contentType(node.mExtension);
        touch(node);
    }

    static String contentType(final String extension) {
        final String[][] types = {
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"heic", "image/heic"}, {"mp4", "video/mp4"},
            {"mov", "video/quicktime"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"},
            {"mp3", "audio/mpeg"}, {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"html", "text/html"},
            {"doc", "application/msword"}, {"zip", "application/zip"}, {"json", "application/json"},
        };
        for (final String[] type : types) {
            if (type[0].equals(extension)) {
                return type[1];
            }
        }
        return "application/octet-stream";
    }

    static String md5(final byte[] bytes) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            final StringBuilder sb = new StringBuilder();
            for (final byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return iso(new Date());
    }

    static String iso(final Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Whether the node passes a filter in the service's query syntax: terms "key:value" joined
     * with AND (parentheses ignored), keys isRoot, kind, name, parents, status, id, labels.
     */
    static boolean matches(final Node node, final String filters) {
        if (filters == null || filters.trim().isEmpty()) {
            return true;
        }
        for (String term : filters.split("(?i)\\s+AND\\s+")) {
            term = term.trim();
            while (term.startsWith("(")) {
                term = term.substring(1).trim();
            }
            while (term.endsWith(")") && !term.endsWith("\\)")) {
                term = term.substring(0, term.length() - 1).trim();
            }
            final int colon = term.indexOf(':');
            if (colon < 0) {
                continue;
            }
            final String key = term.substring(0, colon).trim();
            String value = term.substring(colon + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            value = value.replaceAll("\\\\(.)", "$1");
            if (!matchesTerm(node, key, value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesTerm(final Node node, final String key, final String value) {
        if ("isRoot".equals(key)) {
            return Boolean.parseBoolean(value) == node.mRoot;
        } else if ("kind".equals(key)) {
            return value.equalsIgnoreCase(node.mKind);
        } else if ("name".equals(key)) {
            return value.equalsIgnoreCase(node.mName);
        } else if ("parents".equals(key)) {
            return node.mParents.contains(value);
        } else if ("status".equals(key)) {
            return value.equalsIgnoreCase(node.mStatus);
        } else if ("id".equals(key)) {
            return value.equals(node.mId);
        } else if ("labels".equals(key)) {
            return node.mLabels.contains(value);
        }
        return true;
    }
}
