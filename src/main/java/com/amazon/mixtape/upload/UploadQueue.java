/*
 * Describes an upload queue identified by name and account id, carrying a priority and a read-only
 * set of the ids of queues that block it. The package-private copy constructor lets package code
 * derive a queue with a different blocker set while keeping name, account and priority. Equality
 * and hashing ignore blockers and priority, so such a copy still compares equal to the queue it
 * came from.
 */
package com.amazon.mixtape.upload;

import java.util.Collections;
import java.util.Set;

/**
 * This class represents an {@link UploadQueue} mapped to an account.
 * Each {@link UploadQueue} has an optional set of queue ids that are blockers.
 *
 */
public final class UploadQueue {

    /**
     * Shared empty set used by the public constructor when no blockers are given.
     */
    public static final Set<String> NO_BLOCKERS = Collections.emptySet();

    public final String name;
    public final String accountId;
    public final Set<String> blockers;
    public final int priority;

    public UploadQueue(final String name, final String accountId) {
        this(name, accountId, NO_BLOCKERS);
    }

    private UploadQueue(final String name, final String accountId, final Set<String> blockers) {
        this(name, accountId, 0, blockers);
    }

    UploadQueue(final UploadQueue queue, final Set<String> blockers) {
        this(queue.name, queue.accountId, queue.priority, blockers);
    }

    private UploadQueue(final String name,  final String accountId, final int priority,
            final Set<String> blockers) {
        this.name = name;
        this.accountId = accountId;
        this.priority = priority;
        // Wraps the given set read-only; the wrapper is a view, so later changes to the caller's
        // set still show through.
        this.blockers = Collections.unmodifiableSet(blockers);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals so equal queues hash alike; blockers and
        // priority are left out.
        return name.hashCode() + accountId.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (other instanceof UploadQueue) {
            final UploadQueue queue = (UploadQueue) other;
            return name.equals(queue.name) && accountId.equals(queue.accountId);
        }

        return false;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(name);
        if (blockers.isEmpty()) {
            builder.append("(No Blockers)");
        } else {
            builder.append('(');
            // The counter puts a separator before every blocker except the first, so a queue q
            // with blockers a and b prints as q(a, b).
            int count = 0;
            for (final String blocker : blockers) {
                if (count++ != 0) {
                    builder.append(", ");
                }
                builder.append(blocker);
            }
            builder.append(')');
        }

        return builder.toString();
    }
}
