/*
 * Adds an application id to the editable node fields and makes it the first key for equality,
 * hashing and ordering. compareTo checks the id and then defers to EditableNodeInfo's comparison,
 * and equals is true only for another NodeRequest whose compareTo result is 0.
 */
package com.amazon.clouddrive.service.model;

/**
 * A node request carrying an application id.
 */
public class NodeRequest extends EditableNodeInfo {
    //{{{ Variables
    /**
     * The application id.
     */
    private String applicationId;
    //}}}

    //{{{ Getters and setters
    /**
     * The application id.
     */
    public String getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(final String applicationId)
    {
        this.applicationId = applicationId;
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
        // A null id adds 0, so an unset id gives 31 * 1 plus the parent hash.
        result += getApplicationId() == null ? 0 : getApplicationId().hashCode();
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
        if (!equal && object instanceof NodeRequest)
            equal = compareTo((NodeRequest)object) == 0;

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
        else if (object instanceof NodeRequest)
        {
            final NodeRequest node = (NodeRequest)object;

            // The application id is the only key of this class, and a null id sorts before a set
            // one.
            Comparable thisValue = getApplicationId();
            Comparable thatValue = node.getApplicationId();
            if (thisValue != thatValue)
            {
                if (thisValue == null)
                    return -1;   //this < that
                if (thatValue == null)
                    return 1;   //this > that

                if (thisValue instanceof Comparable)
                {
                    // String order decides differing ids, and its signed result is returned as is.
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

            // Equal ids leave the decision to the inherited editable fields.
            result = super.compareTo(object);
        }
        else
            result = 1;

        // Any EditableNodeInfo that is not a NodeRequest yields 1.
        return result;
    }
    //}}}
}
