/*
 * Base for responses that carry an item count and a next-page token, adding both to the equality,
 * hashing and ordering of the inherited response. compareTo orders by count, then token, then the
 * parent response comparison, and equals relies on compareTo returning 0. Being abstract, it is
 * used only through subclasses.
 */
package com.amazon.clouddrive.service.model;

/**
 * Definition of a paginated response for cloud drive.
 */
public abstract class PaginatedCloudDriveResponse extends CloudDriveResponse {
    //{{{ Variables
    private long count;
    /**
     * Stays null until set; a null token sorts before any token in compareTo and adds 0 to
     * hashCode.
     */
    private String nextToken;
    //}}}

    //{{{ Getters and setters
    /**
     * The count of items.
     */
    public long getCount()
    {
        return count;
    }

    public void setCount(final long count)
    {
        this.count = count;
    }

    /**
     * The token to be used for the next page of data.
     */
    public String getNextToken()
    {
        return nextToken;
    }

    public void setNextToken(final String nextToken)
    {
        this.nextToken = nextToken;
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
        // The cast keeps the low 32 bits of the count. With count 3 and no token the sum is 1 + 3
        // = 4, giving 31 * 4 = 124 plus the parent hash.
        result += (int)getCount();
        result += getNextToken() == null ? 0 : getNextToken().hashCode();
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
        // The check is on this abstract type, so instances of two different subclasses pass it and
        // are then judged by compareTo.
        if (!equal && object instanceof PaginatedCloudDriveResponse)
            equal = compareTo((PaginatedCloudDriveResponse)object) == 0;

        return equal;
    }
    //}}}

    //{{{ compareTo() method
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(final CloudDriveResponse object)
    {
        int result = -1;
        if (object == null)
            result = -1;
        else if (object == this)
            result = 0;
        else if (object instanceof PaginatedCloudDriveResponse)
        {
            final PaginatedCloudDriveResponse node = (PaginatedCloudDriveResponse)object;
            // A smaller count sorts first, so 10 items come before 25.
            if (getCount() < node.getCount())
                result = -1;
            else if (getCount() > node.getCount())
                result = 1;
            else
            {
                Comparable thisValue = getNextToken();
                Comparable thatValue = node.getNextToken();
                // Tokens are compared only when counts tie; identical references or both null skip
                // the check.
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

                // Count and token tie, so the parent response fields decide.
                result = super.compareTo(object);
            }
        }
        else
            result = 1;

        // Any CloudDriveResponse that is not paginated yields 1.
        return result;
    }
    //}}}
}
