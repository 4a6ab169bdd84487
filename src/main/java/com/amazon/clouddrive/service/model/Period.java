/*
 * Value type for a span written as an interval name plus a count of those intervals, ordered by
 * interval text first and count second. equals holds exactly when compareTo returns 0, and
 * hashCode adds the same two values, so periods that compare equal hash alike.
 */
package com.amazon.clouddrive.service.model;

/**
 * Definition of a period of time as a time interval and a number of intervals.
 */
public class Period implements Comparable<Period> {
    //{{{ Variables
    private String timeInterval;
    /**
     * Primitive, so an unset count is 0.
     */
    private long numberOfIntervals;
    //}}}

    //{{{ Getters and setters
    /**
     * Time interval of the period.
     */
    public String getTimeInterval()
    {
        return timeInterval;
    }

    public void setTimeInterval(final String timeInterval)
    {
        this.timeInterval = timeInterval;
    }

    /**
     * Number of intervals in the period.
     */
    public long getNumberOfIntervals()
    {
        return numberOfIntervals;
    }

    public void setNumberOfIntervals(final long numberOfIntervals)
    {
        this.numberOfIntervals = numberOfIntervals;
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
        result += getTimeInterval() == null ? 0 : getTimeInterval().hashCode();
        // Truncated to the low 32 bits; a null interval with count 7 hashes to 1 + 0 + 7 = 8.
        result += (int)getNumberOfIntervals();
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
        if (!equal && object instanceof Period)
            equal = compareTo((Period)object) == 0;

        return equal;
    }
    //}}}

    //{{{ compareTo() method
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(final Period object)
    {
        int result = -1;
        if (object == null)
            result = -1;
        else if (object == this)
            result = 0;
        else
        {
            final Period node = (Period)object;

            // The interval text is the primary key, so ("DAY", 5) sorts before ("WEEK", 1):
            // "DAY".compareTo("WEEK") returns 'D' - 'W' = -19, which is returned unchanged.
            Comparable thisValue = getTimeInterval();
            Comparable thatValue = node.getTimeInterval();
            if (thisValue != thatValue)
            {
                // A null interval sorts before any set one.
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

            // Only with equal intervals does the count decide, giving -1, 1 or 0.
            if (getNumberOfIntervals() < node.getNumberOfIntervals())
                result = -1;
            else if (getNumberOfIntervals() > node.getNumberOfIntervals())
                result = 1;
            else
                result = 0;
        }

        return result;
    }
    //}}}
}
