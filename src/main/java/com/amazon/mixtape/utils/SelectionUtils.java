package com.amazon.mixtape.utils;

import com.amazon.mixtape.upload.UploadRequest;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Delegate methods concerning our upload database's "WHERE"-clause.
 */
public final class SelectionUtils {

    /** Fetches a string value from an object of a given type. */
    public interface Fetcher<T> {
        String fetch(T obj);
    }
    /**
     * Matches upload rows by their mId, not by local or node ids.
     */
    public static final Fetcher<UploadRequest> REQUEST_FETCHER = new Fetcher<UploadRequest>() {
        @Override
        public String fetch(final UploadRequest uploadRequest) {
            return Integer.toString(uploadRequest.mId);
        }
    };
    public static final Fetcher<String> STRING_FETCHER = new Fetcher<String>() {
        @Override
        public String fetch(final String id) {
            return id;
        }
    };
    public static final Fetcher<Integer> INTEGER_FETCHER  = new Fetcher<Integer>() {
        @Override
        public String fetch(final Integer id) {
            return id.toString();
        }
    };

    /**
     * Build an {@code OR} clause that matches any of the given items.
     * @param idField Name of the column in the database.
     * @param ids Items to match.
     * @param selectionArgs Ongoing list of arguments for the query.
     * @param fetcher Method for retrieving strings from objects.
     * @return Any number of {@code "X == ?"} clauses combined using {@code OR} operators.
     *         Wraps the statement in parentheses iff there is more than one item.
     */
    public static <T> StringBuilder createOrSelection(
            final String idField,
            final Collection<T> ids,
            final ArrayList<String> selectionArgs,
            final Fetcher<T> fetcher) {
        final StringBuilder sb = new StringBuilder();
        // Parentheses appear only for two or more items, so the clause can be joined with AND
        // safely. An empty collection gives an empty string and adds no arguments.
        final boolean emitParentheses = ids.size() > 1;
        if (emitParentheses) sb.append('(');
        boolean first = true;
        for (final T id: ids) {
            if (!first) sb.append(' ').append("OR").append(' ');
            sb.append(idField).append(' ').append("==").
                    append(" ?");
            // Arguments are appended in placeholder order, e.g. ids 3 and 7 on "_id" give "(_id ==
            // ? OR _id == ?)" with "3" and "7".
            selectionArgs.add(fetcher.fetch(id));
            first = false;
        }
        if (emitParentheses) sb.append(')');
        return sb;
    }

}
