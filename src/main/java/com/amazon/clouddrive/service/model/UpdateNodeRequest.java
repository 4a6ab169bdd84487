/*
 * Holds one partial node update: the ID of the target node plus optional new values for name,
 * description, label IDs, parent IDs and settings. Each optional field starts as
 * Optional.absent(), and its setter wraps the given value with Optional.of, so callers can tell a
 * field that was never set from one that was set. No method here turns a field back to absent.
 * Hashing and ordering walk the same six fields, and equals is defined through compareTo.
 */
package com.amazon.clouddrive.service.model;

import com.amazon.clouddrive.utils.Optional;

import java.util.List;

/**
 * Model object used in an update node request.
 * This model contains the new node info that will replace whatever the existing node has. Any attribute that is not set here
 * will be ignored in the update operation.
 */
public class UpdateNodeRequest implements Comparable<UpdateNodeRequest>
{
    /** ID of the node to update */
    private String mId;

    /** Value to set as the new name of the node */
    private Optional<String> mName = Optional.<String>absent();

    /** Value to set as the new description of the node */
    private Optional<String> mDescription = Optional.<String>absent();

    /** Value to set as the new set of label IDs on the node */
    private Optional<List<String>> mLabels = Optional.<List<String>>absent();

    /** Value to set as the new settings on the node */
    private Optional<Settings> mSettings = Optional.<Settings>absent();

    /** Value to set as the new set of parent IDs on the node */
    private Optional<List<String>> mParents = Optional.<List<String>>absent();

    public Optional<String> getName() {
        return mName;
    }

    /**
     * Replaces any earlier name; the getter returns the Optional itself, not the unwrapped string.
     */
    public void setName(String name) {
        mName = Optional.<String>of(name);
    }

    public Optional<String> getDescription() {
        return mDescription;
    }

    /**
     * Unlike the other fields, the ID is a plain String, so it is null until setId is called;
     * hashCode and compareTo handle that null case.
     */
    public String getId() {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public void setDescription(String description) {
        mDescription = Optional.<String>of(description);
    }

    public Optional<List<String>> getLabels() {
        return mLabels;
    }

    public void setLabels(List<String> labels) {
        mLabels = Optional.<List<String>>of(labels);
    }
    
    public Optional<List<String>> getParents() {
        return mParents;
    }

    public void setParents(List<String> parents) {
        mParents = Optional.<List<String>>of(parents);
    }


    public Optional<Settings> getSettings() {
        return mSettings;
    }

    public void setSettings(Settings settings) {
        mSettings = Optional.<Settings>of(settings);
    }

    
    @Override
    public int hashCode()
    {
        // Starts at 1 and adds each part's hash, with a null part adding 0; for example, parts
        // whose hashes sum to 9 give (1 + 9) * 31 = 310, and larger sums wrap on int overflow.
        int h = 1;
        h += (getName() == null) ? 0 : getName().hashCode();
        h += (getDescription() == null) ? 0 : getDescription().hashCode();
        h += (getId() == null) ? 0 : getId().hashCode();
        h += (getLabels() == null) ? 0 : getLabels().hashCode();
        h += (getParents() == null) ? 0 : getParents().hashCode();
        h += (getSettings() == null) ? 0 : getSettings().hashCode();

        // The multiply comes after the sum, so it scales the whole total rather than any single
        // field.
        return h * 31;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two requests are equal exactly when compareTo returns 0, so equals inherits compareTo's
        // field order and its hash-based tie rule.
        return (obj == this) ? true : (obj instanceof UpdateNodeRequest) ? (compareTo((UpdateNodeRequest)obj) == 0) : false;
    }

    public int compareTo(UpdateNodeRequest obj)
    {
        int r;

        // A null argument returns -1, so this request orders before null.
        if (obj == null)
            return -1;
        else if (obj == this)
            return 0;
        else if (!(obj instanceof UpdateNodeRequest))
            return 1;

        UpdateNodeRequest that = (UpdateNodeRequest) obj;
        int hc1;
        int hc2;
        Object c1;
        Object c2;
        Comparable<?> cc1;

        // Fields are compared in the fixed order name, description, ID, labels, parents, settings,
        // and the first field that differs decides the result.
        c1 = getName();
        c2 = that.getName();
        // The same reference, or both values null, counts as a tie and moves on to the next field.
        if (c1 != c2)
        {
            // A null value on this side orders first with -1; a null value on the other side gives
            // 1.
            if (c1 == null)
                return -1;
            else if (c2 == null)
                return 1;
            else if (c1 instanceof Comparable<?>)
            {
                cc1 = (Comparable<?>) c1;
                // The raw cast lets compareTo be called on a value whose type parameter is unknown
                // here; it is used only when the value implements Comparable.
                @SuppressWarnings({ "unchecked", "rawtypes" })
                int tempVar = ((Comparable) cc1).compareTo(c2);
                r = tempVar;
                if (r != 0)
                    return r;
            }
            else if (!c1.equals(c2))
            {
                // Values that are not Comparable and not equal are ordered by hash code; if the
                // two hashes match, the field counts as a tie and the next field is checked.
                hc1 = c1.hashCode();
                hc2 = c2.hashCode();

                if (hc1 < hc2)
                    return -1;
                else if (hc1 > hc2)
                    return 1;
            }
        }

        c1 = getDescription();
        c2 = that.getDescription();
        if (c1 != c2)
        {
            if (c1 == null)
                return -1;
            else if (c2 == null)
                return 1;
            else if (c1 instanceof Comparable<?>)
            {
                cc1 = (Comparable<?>) c1;
                @SuppressWarnings({ "unchecked", "rawtypes" })
                int tempVar2 = ((Comparable) cc1).compareTo(c2);
                r = tempVar2;
                if (r != 0)
                    return r;
            }
            else if (!c1.equals(c2))
            {
                hc1 = c1.hashCode();
                hc2 = c2.hashCode();

                if (hc1 < hc2)
                    return -1;
                else if (hc1 > hc2)
                    return 1;
            }
        }

        // A String ID takes the Comparable branch, so IDs order lexicographically; for example,
        // "a" against "b" returns a negative number.
        c1 = getId();
        c2 = that.getId();
        if (c1 != c2)
        {
            if (c1 == null)
                return -1;
            else if (c2 == null)
                return 1;
            else if (c1 instanceof Comparable<?>)
            {
                cc1 = (Comparable<?>) c1;
                @SuppressWarnings({ "unchecked", "rawtypes" })
                int tempVar3 = ((Comparable) cc1).compareTo(c2);
                r = tempVar3;
                if (r != 0)
                    return r;
            }
            else if (!c1.equals(c2))
            {
                hc1 = c1.hashCode();
                hc2 = c2.hashCode();

                if (hc1 < hc2)
                    return -1;
                else if (hc1 > hc2)
                    return 1;
            }
        }

        c1 = getLabels();
        c2 = that.getLabels();
        if (c1 != c2)
        {
            if (c1 == null)
                return -1;
            else if (c2 == null)
                return 1;
            else if (c1 instanceof Comparable<?>)
            {
                cc1 = (Comparable<?>) c1;
                @SuppressWarnings({ "unchecked", "rawtypes" })
                int tempVar4 = ((Comparable) cc1).compareTo(c2);
                r = tempVar4;
                if (r != 0)
                    return r;
            }
            else if (!c1.equals(c2))
            {
                hc1 = c1.hashCode();
                hc2 = c2.hashCode();

                if (hc1 < hc2)
                    return -1;
                else if (hc1 > hc2)
                    return 1;
            }
        }

        c1 = getParents();
        c2 = that.getParents();
        if (c1 != c2)
        {
            if (c1 == null)
                return -1;
            else if (c2 == null)
                return 1;
            else if (c1 instanceof Comparable<?>)
            {
                cc1 = (Comparable<?>) c1;
                @SuppressWarnings({ "unchecked", "rawtypes" })
                int tempVar5 = ((Comparable) cc1).compareTo(c2);
                r = tempVar5;
                if (r != 0)
                    return r;
            }
            else if (!c1.equals(c2))
            {
                hc1 = c1.hashCode();
                hc2 = c2.hashCode();

                if (hc1 < hc2)
                    return -1;
                else if (hc1 > hc2)
                    return 1;
            }
        }

        c1 = getSettings();
        c2 = that.getSettings();
        if (c1 != c2)
        {
            if (c1 == null)
                return -1;
            else if (c2 == null)
                return 1;
            else if (c1 instanceof Comparable<?>)
            {
                cc1 = (Comparable<?>) c1;
                @SuppressWarnings({ "unchecked", "rawtypes" })
                int tempVar6 = ((Comparable) cc1).compareTo(c2);
                r = tempVar6;
                if (r != 0)
                    return r;
            }
            else if (!c1.equals(c2))
            {
                hc1 = c1.hashCode();
                hc2 = c2.hashCode();

                if (hc1 < hc2)
                    return -1;
                else if (hc1 > hc2)
                    return 1;
            }
        }

        // Reached only when all six fields tie under the rules above.
        return 0;
    }
}
