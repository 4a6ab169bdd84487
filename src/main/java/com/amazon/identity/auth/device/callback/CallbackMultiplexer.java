package com.amazon.identity.auth.device.callback;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Groups callbacks registered under the same key so that a single keyed callback
 * delivers the result to all of them.
 */
public final class CallbackMultiplexer {
    private final Map<String, List<Callback>> pendingCallbacks = new HashMap<String, List<Callback>>();

    /**
     * Registers the callback for the given key.
     * If any previous callbacks were registered with the same key, then null will be returned.
     * If no one else is currently waiting for the callback with the given key, then it will return a keyed callback that wraps the given callback.
     */
    public final synchronized Callback register(String key, Callback callback) {
        List<Callback> pendingList = getOrCreateList(key);
        pendingList.add(callback);
        // Only the first registration for a key gets a KeyedCallback; later ones join its list and
        // get null, so a single keyed result reaches them all.
        if (pendingList.size() > 1) {
            return null;
        } else {
            return new KeyedCallback(key);
        }
    }

    final synchronized List<Callback> takePending(String key) {
        List<Callback> pendingList = getOrCreateList(key);
        // A fresh list is put in the map before delivery, so callbacks registered while results go
        // out start a new round with their own KeyedCallback. An empty list is left in place.
        if (pendingList.size() > 0) createList(key);
        return pendingList;
    }

    private synchronized List<Callback> getOrCreateList(String key) {
        List<Callback> pendingList = pendingCallbacks.get(key);
        if (pendingList == null) return createList(key);
        else return pendingList;
    }

    private synchronized List<Callback> createList(String key) {
        List<Callback> pendingList = new LinkedList<Callback>();
        pendingCallbacks.put(key, pendingList);
        return pendingList;
    }

    final class KeyedCallback implements Callback {
        private final String key;

        public KeyedCallback(String key) {
            this.key = key;
        }

        @Override
        public final void onSuccess(Bundle result) {
            // The list is already detached from the map, and delivery runs without holding the
            // multiplexer lock.
            List<Callback> pendingList = takePending(this.key);
            for (Callback callback : pendingList) {
                callback.onSuccess(result);
            }
            pendingList.clear();
        }

        @Override
        public final void onError(Bundle errorBundle) {
            List<Callback> pendingList = takePending(this.key);
            for (Callback callback : pendingList) {
                callback.onError(errorBundle);
            }
            pendingList.clear();
        }
    }
}
