/*
 * Extends a node with an HTTP status code and a location string, and folds both into equality,
 * hashing and ordering ahead of the inherited node fields. compareTo sorts by status code, then
 * location, then hands the same argument to NodeInfo's comparison; hashCode chains the inherited
 * node hash after the two new values.
 */
package com.amazon.clouddrive.service.model;

/**
 * A node together with the status and location of the response.
 */
public class NodeInfoResponse extends NodeInfo {
    //{{{ Variables
    /**
     * The HTTP Status code
     */
    private int statusCode;

    /**
     * The location of the node
     */
    private String location;
    //}}}

    //{{{ Getters and setters
    /**
     * The HTTP Status code
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * The location of the node
     */
    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }
    //}}}

    //{{{ hashCode() method
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        int result = 1;
        // Status and location hash are added to 1; for status 200 and a null location the sum is
        // 201, and the result is 31 * 201 = 6231 plus the NodeInfo hash.
        result += getStatusCode();
        result += getLocation() == null ? 0 : getLocation().hashCode();
        result = 31 * result + super.hashCode();
        return result;
    }
    //}}}

    //{{{ equals() method
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object object)
    {
        boolean equal = object == this;
        // Only another NodeInfoResponse can be equal; a plain NodeInfo with matching fields is
        // not.
        if (!equal && object instanceof NodeInfoResponse)
            equal = compareTo((NodeInfoResponse)object) == 0;

        return equal;
    }
    //}}}

    //{{{ compareTo() method
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(final EditableNodeInfo object)
    {
        int result = -1;
        if (object == null)
            result = -1;
        else if (object == this)
            result = 0;
        else if (object instanceof NodeInfoResponse)
        {
            final NodeInfoResponse node = (NodeInfoResponse)object;
            // A lower status code sorts first, for example 200 before 404, before location is
            // examined.
            if (getStatusCode() < node.getStatusCode())
                result = -1;
            else if (getStatusCode() > node.getStatusCode())
                result = 1;
            else
            {
                Comparable thisValue = getLocation();
                Comparable thatValue = node.getLocation();
                // Location follows the same pattern as the node fields: identical references skip,
                // a lone null sorts first, otherwise String order decides.
                if (thisValue != thatValue)
                {
                    if (thisValue == null)
                        return -1;   //this < that
                    if (thatValue == null)
                        return 1;   //this > that

                    if (thisValue instanceof Comparable)
                    {
                        result = thisValue.compareTo(thatValue);
                        if (result != 0)
                            return result;
                    }
                    else if (!thisValue.equals(thatValue))
                    {
                        final int thisHash = thisValue.hashCode();
                        final int thatHash = thatValue.hashCode();
                        if (thisHash < thatHash)
                            return -1;   //this < that
                        if (thisHash > thatHash)
                            return 1;   //this > that
                    }
                }

                // With status and location tied, NodeInfo.compareTo compares the version and every
                // node field.
                result = super.compareTo(object);
            }
        }
        else
            result = 1;

        // A node that is not a NodeInfoResponse yields 1, so this response sorts after it.
        return result;
    }
    //}}}
}
