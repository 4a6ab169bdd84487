package com.amazon.clouddrive.service.model;

/**
 * Model object containing the amount of space that a given type of file takes up as well as the total number of that file.
 * 
 */
public class UsageDetail implements Comparable<UsageDetail>
{
    private long bytes;
    private long count;

    /**
     * Total number of bytes of a given type of file in a User's account.
     */
    public long getBytes()
    {
        return bytes;
    }

    public void setBytes(long bytes)
    {
        this.bytes = bytes;
    }

    /**
     * Total number of a given type of file in a User's account.
     */
    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }
    
    @Override
    public int hashCode()
    {
        // Each long is cast to int, keeping only its low 32 bits. For example, 4294967297 bytes
        // adds 1, the same as 1 byte.
        int h = 1;
        h += (int)getBytes();
        h += (int)getCount();
        return h;
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj == this) ? true : (obj instanceof UsageDetail) ? (compareTo((UsageDetail)obj) == 0) : false;
    }

    /**
     * Instances are ordered by bytes first, then by count. The result starts at -1, so a null
     * argument or a smaller value returns -1.
     */
    public int compareTo(UsageDetail obj)
    {
        int r = -1;

        if (obj != null)
        {
            if (obj == this)
                r = 0;
            else
            {
                UsageDetail that = (UsageDetail)obj;

                if (getBytes() >= that.getBytes())
                {
                    if (getBytes() > that.getBytes())
                        r = 1;
                    else if (getCount() >= that.getCount())
                    {
                        if (getCount() > that.getCount())
                            r = 1;
                        else
                            r = 0;
                    }
                }
            }
        }
        
        return r;
    }
}
