// Stand-in for the cloud storage service: the node calls (list, get, create, update, move, bulk
// children, trash, changes). Callers hold the store's lock.
package standin.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NodeCalls {
    private static final int PAGE = 200;

    private final StorageStandIn mServer;
    private final Store mStore;

    NodeCalls(final StorageStandIn server) {
        mServer = server;
        mStore = server.mStore;
    }

    /** The node's JSON as the client reads it. */
    Map<String, Object> json(final Store.Node node, final boolean tempLink) {
        final Map<String, Object> map = Json.map("id", node.mId, "name", node.mName, "kind", node.mKind,
                "status", node.mStatus, "parents", new ArrayList<String>(node.mParents),
                "labels", new ArrayList<String>(node.mLabels),
                "settings", Json.map("favorite", node.mFavorite, "hidden", node.mHidden),
                "createdDate", node.mCreatedDate, "modifiedDate", node.mModifiedDate, "version", node.mVersion,
                "isRoot", node.mRoot, "isShared", Store.SHARED_COLLECTION.equals(node.mKind), "restricted", node.mRestricted);
        if (node.mDescription != null) {
            map.put("description", node.mDescription);
        }
        if (node.mAccessRuleId != null) {
            map.put("accessRuleId", node.mAccessRuleId);
        }
        if (!node.mTransforms.isEmpty()) {
            map.put("transforms", new ArrayList<String>(node.mTransforms.keySet()));
        }
        if (node.mBytes != null) {
            map.put("contentProperties", Json.map("size", (long) node.mBytes.length, "md5", node.mMd5,
                    "contentType", node.mContentType, "extension", node.mExtension,
                    "contentDate", node.mContentDate == null ? node.mCreatedDate : node.mContentDate,
                    "version", node.mContentVersion));
            if (tempLink) {
                map.put("tempLink", mServer.baseUrl() + "templink/" + node.mId);
            }
        }
        if (Store.SHARED_COLLECTION.equals(node.mKind)) {
            map.put("shareURL", mServer.baseUrl() + "share/" + node.mId);
        }
        map.put("location", mServer.baseUrl() + "nodes/" + node.mId);
        return map;
    }

    StorageStandIn.Res node(final int status, final Store.Node node) {
        return StorageStandIn.Res.json(status, json(node, false));
    }

    static StorageStandIn.Res conflict(final Store.Conflict c) {
        return StorageStandIn.Res.json(409, Json.map("nodeId", c.mNodeId, "message", c.getMessage()));
    }

    StorageStandIn.Res serve(final StorageStandIn.Req req) throws IOException {
        final String first = req.seg(0);
        final String id = req.seg(1);
        final String sub = req.seg(2);
        final int n = req.mSegments.size();
        final String m = req.mMethod;
        try {
            if ("nodes".equals(first)) {
                if (n == 1 && "GET".equals(m)) {
                    return list(req, mStore.all());
                } else if (n == 1 && "POST".equals(m)) {
                    return create(Json.parseObject(req.mBody));
                }
                final Store.Node node = mStore.get(id);
                if (node == null) {
                    return StorageStandIn.Res.error(404, "No node " + id);
                }
                if (n == 2 && "GET".equals(m)) {
                    return StorageStandIn.Res.ok(json(node, "true".equals(req.q("tempLink"))));
                } else if (n == 2 && ("PATCH".equals(m) || "PUT".equals(m))) {
                    return update(node, Json.parseObject(req.mBody));
                } else if (n == 3 && "children".equals(sub)) {
                    if ("GET".equals(m)) {
                        return list(req, mStore.children(node.mId));
                    } else if ("POST".equals(m)) {
                        return move(node, Json.parseObject(req.mBody));
                    } else if ("PATCH".equals(m)) {
                        return bulk(node, Json.parseObject(req.mBody));
                    }
                } else if (n == 4 && "children".equals(sub)) {
                    final Store.Node child = mStore.get(req.seg(3));
                    if (child == null) {
                        return StorageStandIn.Res.error(404, "No node " + req.seg(3));
                    }
                    if ("PUT".equals(m)) {
                        addParent(child, node);
                        return node(200, child);
                    } else if ("DELETE".equals(m)) {
                        removeParent(child, node);
                        return node(200, child);
                    }
                }
            } else if ("trash".equals(first) && n == 2 && "PUT".equals(m)) {
                final Store.Node node = mStore.get(id);
                if (node == null) {
                    return StorageStandIn.Res.error(404, "No node " + id);
                }
                final Object recurse = req.mBody.length > 0 ? Json.parseObject(req.mBody).get("recurse") : null;
                mStore.trash(node, "true".equals(req.q("recurse")) || "true".equals(String.valueOf(recurse)));
                return node(200, node);
            } else if ("changes".equals(first) && "POST".equals(m)) {
                return changes(Json.parseObject(req.mBody));
            }
        } catch (final Store.Conflict c) {
            return conflict(c);
        }
        return StorageStandIn.Res.error(404, "Not served: " + m + " " + req.mRawPath);
    }

    /** Filters (AVAILABLE only unless the filter names a status) and pages by startToken/limit. */
    private StorageStandIn.Res list(final StorageStandIn.Req req, final List<Store.Node> nodes) {
        final String filters = req.q("filters");
        final boolean anyStatus = filters != null && filters.contains("status:");
        final List<Store.Node> found = new ArrayList<Store.Node>();
        for (final Store.Node node : nodes) {
            if ((anyStatus || Store.AVAILABLE.equals(node.mStatus)) && Store.matches(node, filters)) {
                found.add(node);
            }
        }
        int start = 0;
        int limit = PAGE;
        try {
            if (req.q("startToken") != null && !req.q("startToken").isEmpty()) {
                start = Integer.parseInt(req.q("startToken"));
            }
            if (req.q("limit") != null && !req.q("limit").isEmpty()) {
                limit = Math.max(1, Integer.parseInt(req.q("limit")));
            }
        } catch (final NumberFormatException e) {
            return StorageStandIn.Res.error(400, "Bad startToken or limit");
        }
        final boolean tempLink = "true".equals(req.q("tempLink"));
        final List<Object> data = new ArrayList<Object>();
        final int end = Math.min(found.size(), start + limit);
        for (int i = start; i < end; i++) {
            data.add(json(found.get(i), tempLink));
        }
        return StorageStandIn.Res.ok(Json.map("data", data,
                "nextToken", end < found.size() ? Integer.toString(end) : null, "count", (long) data.size()));
    }

    private StorageStandIn.Res create(final Map<String, Object> body) throws Store.Conflict {
        final String kind = Json.str(body, "kind");
        final String name = Json.str(body, "name");
        if (!Store.FOLDER.equals(kind) && !Store.SHARED_COLLECTION.equals(kind)) {
            return StorageStandIn.Res.error(400, "Only FOLDER and SHARED_COLLECTION are created without content");
        }
        if (name == null || name.isEmpty()) {
            return StorageStandIn.Res.error(400, "A name is needed");
        }
        final List<String> parents = Json.strings(body.get("parents"));
        for (final String parent : parents) {
            if (mStore.get(parent) == null) {
                return StorageStandIn.Res.error(400, "No parent " + parent);
            }
        }
        if (Store.FOLDER.equals(kind)) {
            mStore.checkClash(parents, name, null);
        }
        final Store.Node node = mStore.newNode(name, kind, parents);
        node.mDescription = Json.str(body, "description");
        node.mLabels.addAll(Json.strings(body.get("labels")));
        return node(201, node);
    }

    @SuppressWarnings("unchecked")
    private StorageStandIn.Res update(final Store.Node node, final Map<String, Object> body) throws Store.Conflict {
        final String name = Json.str(body, "name");
        final boolean moved = !Json.strings(body.get("parents")).isEmpty();
        final List<String> parents = moved ? Json.strings(body.get("parents")) : node.mParents;
        if (name != null || moved) {
            final String newName = name != null ? name : node.mName;
            if (Store.FILE.equals(node.mKind) || Store.FOLDER.equals(node.mKind)) {
                mStore.checkClash(parents, newName, node.mId);
            }
            node.mName = newName;
        }
        if (parents != node.mParents) {
            node.mParents.clear();
            node.mParents.addAll(parents);
        }
        if (body.containsKey("description")) {
            node.mDescription = Json.str(body, "description");
        }
        if (body.get("labels") instanceof List) {
            node.mLabels.clear();
            node.mLabels.addAll(Json.strings(body.get("labels")));
        }
        if (body.get("settings") instanceof Map) {
            final Map<String, Object> settings = (Map<String, Object>) body.get("settings");
            if (settings.get("favorite") != null) {
                node.mFavorite = Boolean.parseBoolean(settings.get("favorite").toString());
            }
            if (settings.get("hidden") != null) {
                node.mHidden = Boolean.parseBoolean(settings.get("hidden").toString());
            }
        }
        mStore.touch(node);
        return node(200, node);
    }

    private StorageStandIn.Res move(final Store.Node to, final Map<String, Object> body) throws Store.Conflict {
        final Store.Node child = mStore.get(Json.str(body, "childId"));
        final String from = Json.str(body, "fromParentId");
        if (child == null) {
            return StorageStandIn.Res.error(404, "No node " + Json.str(body, "childId"));
        }
        if (from != null && !child.mParents.contains(from)) {
            return StorageStandIn.Res.error(400, "The node is not in " + from);
        }
        final List<String> target = new ArrayList<String>();
        target.add(to.mId);
        mStore.checkClash(target, child.mName, child.mId);
        if (from != null) {
            child.mParents.remove(from);
        }
        if (!child.mParents.contains(to.mId)) {
            child.mParents.add(to.mId);
        }
        mStore.touch(child);
        return node(200, child);
    }

    private StorageStandIn.Res bulk(final Store.Node parent, final Map<String, Object> body) {
        final String op = Json.str(body, "op");
        final List<String> ids = Json.strings(body.containsKey("value") ? body.get("value") : body.get("nodeIds"));
        if (ids.size() > 25) {
            return StorageStandIn.Res.error(400, "At most 25 nodes are added or removed at once");
        }
        final Map<String, Object> errors = new LinkedHashMap<String, Object>();
        for (final String id : ids) {
            final Store.Node child = mStore.get(id);
            if (child == null) {
                errors.put(id, 404L);
            } else if ("add".equals(op)) {
                addParent(child, parent);
            } else if ("remove".equals(op)) {
                removeParent(child, parent);
            } else {
                errors.put(id, 400L);
            }
        }
        return StorageStandIn.Res.ok(Json.map("errorMap", errors, "message", ""));
    }

    private void addParent(final Store.Node child, final Store.Node parent) {
        if (!child.mParents.contains(parent.mId)) {
            child.mParents.add(parent.mId);
            mStore.touch(child);
        }
    }

    private void removeParent(final Store.Node child, final Store.Node parent) {
        if (child.mParents.remove(parent.mId)) {
            mStore.touch(child);
        }
    }

    /**
     * Nodes changed after the checkpoint, in change order, at most maxNodes; a null or unknown
     * checkpoint starts again from the first change with "reset":true.
     */
    private StorageStandIn.Res changes(final Map<String, Object> body) {
        final String checkpoint = Json.str(body, "checkpoint");
        long since = -1;
        try {
            since = checkpoint == null ? -1 : Long.parseLong(checkpoint);
        } catch (final NumberFormatException e) {
            since = -1;
        }
        final boolean reset = since < 0 || since > mStore.checkpoint();
        if (reset) {
            since = 0;
        }
        int max = Integer.MAX_VALUE;
        final Object maxNodes = body.get("maxNodes");
        if (maxNodes != null) {
            max = Math.max(1, Integer.parseInt(maxNodes.toString()));
        }
        final List<Store.Node> changed = new ArrayList<Store.Node>();
        for (final Store.Node node : mStore.all()) {
            if (node.mChange > since) {
                changed.add(node);
            }
        }
        Collections.sort(changed, new Comparator<Store.Node>() {
            @Override
            public int compare(final Store.Node a, final Store.Node b) {
                return Long.compare(a.mChange, b.mChange);
            }
        });
        final List<Object> nodes = new ArrayList<Object>();
        long last = mStore.checkpoint();
        for (int i = 0; i < changed.size() && i < max; i++) {
            nodes.add(json(changed.get(i), false));
            if (i == max - 1 && changed.size() > max) {
                last = changed.get(i).mChange;
            }
        }
        return StorageStandIn.Res.ok(Json.map("checkpoint", Long.toString(last), "reset", reset, "nodes", nodes));
    }
}
