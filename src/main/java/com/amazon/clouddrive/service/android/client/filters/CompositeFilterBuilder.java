/*
 * Combines several node filter builders into one filter query by joining their queries with " AND
 * ". Building starts with with(), which adds the first builder, and each and() call appends
 * another in call order. Every builder is asked for its query only when buildFilterQuery runs, so
 * later changes to a builder still show up.
 */
package com.amazon.clouddrive.service.android.client.filters;

import java.util.ArrayList;
import java.util.List;

public class CompositeFilterBuilder implements NodeFilterBuilder {

    private static final String AND = " AND ";

    private List<NodeFilterBuilder> mNodeFilterBuilders = new ArrayList<NodeFilterBuilder>();

    private CompositeFilterBuilder(){
        //Private constructor
    }

    public static CompositeFilterBuilder with(NodeFilterBuilder nodeFilterBuilder) {
        CompositeFilterBuilder compositeFilterBuilder = new CompositeFilterBuilder();
        compositeFilterBuilder.mNodeFilterBuilders.add(nodeFilterBuilder);

        return compositeFilterBuilder;
    }

    public CompositeFilterBuilder and(NodeFilterBuilder nodeFilterBuilder) {
        mNodeFilterBuilders.add(nodeFilterBuilder);

        return this;
    }

    @Override
    public String buildFilterQuery() {
        // A lone builder's query is returned unchanged, the same text the loop below would give.
        if (mNodeFilterBuilders.size() == 1) {
            return mNodeFilterBuilders.get(0).buildFilterQuery();
        }

        StringBuilder compositeFilter = new StringBuilder();
        boolean firstIteration = true;
        for (NodeFilterBuilder nodeFilterBuilder : mNodeFilterBuilders) {
            // The separator goes before every query but the first, so builders a and b give "a AND
            // b" with no trailing separator.
            if (firstIteration) {
                firstIteration = false;
            } else {
                compositeFilter.append(AND);
            }
            compositeFilter.append(nodeFilterBuilder.buildFilterQuery());
        }

        return compositeFilter.toString();
    }
}
