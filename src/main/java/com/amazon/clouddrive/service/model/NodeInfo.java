/*
 * Holds a node's version, ETags, flags, date and link strings and a list of nested asset nodes on
 * top of the fields inherited from EditableNodeInfo, and defines equality, hashing and a total
 * ordering over all of them. compareTo is the core: it orders first by version, then walks the
 * remaining fields in a fixed sequence, returns at the first difference, and finally defers to the
 * parent class's comparison. equals delegates to compareTo, so two nodes are equal when every
 * compared field, inherited ones included, ties. hashCode combines the same fields with the
 * parent's hash.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

/**
 * The main node representation.
 */
public class NodeInfo extends EditableNodeInfo {
    //{{{ Variables
    private String eTagResponse;
    /**
     * Asset nodes are NodeInfo instances themselves, so hashing or comparing a node recurses into
     * each asset's hashCode, equals or compareTo through the List methods.
     */
    private List<NodeInfo> assets;
    /**
     * Boxed flags stay null until set; a null flag sorts before any set value in compareTo and
     * adds 0 to hashCode.
     */
    private Boolean isShared;
    private Boolean isRoot;
    private String eTagRequest;
    private Boolean exclusivelyTrashed;
    /**
     * Dates are kept as plain strings, so compareTo orders them by character, not by time: "10"
     * sorts before "9" because '1' precedes '9'.
     */
    private String createdDate;
    private Boolean recursivelyTrashed;
    private String modifiedDate;
    private String createdBy;
    private String tempLink;
    private String shareId;
    private String shareURL;
    /**
     * A primitive, so an unset version is 0 and takes part in hashing and ordering like any other
     * value; compareTo checks it before every other field.
     */
    private long version;
    //}}}

    //{{{ Getters and setters
    public long getVersion()
    {
        return version;
    }

    public void setVersion(final long version)
    {
        this.version = version;
    }

    /**
     * The ETag returned in the response.
     */
    public String getETagResponse()
    {
        return eTagResponse;
    }

    public void setETagResponse(final String eTagResponse)
    {
        this.eTagResponse = eTagResponse;
    }

    /**
     * The node's assets, each of them itself a node.
     */
    public List<NodeInfo> getAssets()
    {
        // Returns the very list passed to setAssets, so changes made through either reference
        // alter this node's hashCode and comparison results.
        return assets;
    }

    public void setAssets(final List<NodeInfo> assets)
    {
        this.assets = assets;
    }

    /**
     * Whether the node is shared.
     */
    public Boolean isShared()
    {
        // Returns null when never set; unboxing the result straight into a boolean then throws
        // NullPointerException.
        return isShared;
    }

    public void setIsShared(final Boolean isShared)
    {
        this.isShared = isShared;
    }

    /**
     * Whether the node is the root directory.
     */
    public Boolean isRoot()
    {
        return isRoot;
    }

    public void setIsRoot(final Boolean isRoot)
    {
        this.isRoot = isRoot;
    }

    /**
     * The ETag sent with the request.
     */
    public String getETagRequest()
    {
        return eTagRequest;
    }

    public void setETagRequest(final String eTagRequest)
    {
        this.eTagRequest = eTagRequest;
    }

    /**
     * Whether the node itself was trashed.
     */
    public Boolean isExclusivelyTrashed()
    {
        return exclusivelyTrashed;
    }

    public void setExclusivelyTrashed(final Boolean exclusivelyTrashed)
    {
        this.exclusivelyTrashed = exclusivelyTrashed;
    }

    /**
     * Displays when the node was created.
     */
    public String getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(final String createdDate)
    {
        this.createdDate = createdDate;
    }

    /**
     * Whether the node is trashed through a trashed parent.
     */
    public Boolean isRecursivelyTrashed()
    {
        return recursivelyTrashed;
    }

    public void setRecursivelyTrashed(final Boolean recursivelyTrashed)
    {
        this.recursivelyTrashed = recursivelyTrashed;
    }

    /**
     * Displays when properties of this node were last changed.
     */
    public String getModifiedDate()
    {
        return modifiedDate;
    }

    public void setModifiedDate(final String modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(final String createdBy)
    {
        this.createdBy = createdBy;
    }

    /**
     * The temporary link to the node.
     */
    public String getTempLink()
    {
        return tempLink;
    }

    public void setTempLink(final String tempLink)
    {
        this.tempLink = tempLink;
    }

    /**
     * The Share ID
     */
    public String getShareId()
    {
        return shareId;
    }

    public void setShareId(final String shareId)
    {
        this.shareId = shareId;
    }

    /**
     * The Share URL
     */
    public String getShareURL()
    {
        return shareURL;
    }

    public void setShareURL(final String shareURL)
    {
        this.shareURL = shareURL;
    }
    //}}}

    //{{{ hashCode() method
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Starts at 1 and adds each field's hash, with null fields adding 0; int overflow wraps
        // silently. Because the field hashes are summed rather than chained, their order does not
        // matter here.
        int result = 1;
        // The cast keeps only the low 32 bits of the version, so versions that differ by a
        // multiple of 2^32 add the same amount.
        result += (int)getVersion();
        result += getETagResponse() == null ? 0 : getETagResponse().hashCode();
        result += getAssets() == null ? 0 : getAssets().hashCode();
        result += isShared() == null ? 0 : isShared().hashCode();
        result += isRoot() == null ? 0 : isRoot().hashCode();
        result += getETagRequest() == null ? 0 : getETagRequest().hashCode();
        result += isExclusivelyTrashed() == null ? 0 : isExclusivelyTrashed().hashCode();
        result += getCreatedDate() == null ? 0 : getCreatedDate().hashCode();
        result += isRecursivelyTrashed() == null ? 0 : isRecursivelyTrashed().hashCode();
        result += getModifiedDate() == null ? 0 : getModifiedDate().hashCode();
        result += getCreatedBy() == null ? 0 : getCreatedBy().hashCode();
        result += getTempLink() == null ? 0 : getTempLink().hashCode();
        result += getShareId() == null ? 0 : getShareId().hashCode();
        result += getShareURL() == null ? 0 : getShareURL().hashCode();
        // Chains the parent's hash in after this class's sum. Worked case: version 5 and every
        // other field null gives 1 + 5 = 6, then 31 * 6 = 186 plus super.hashCode().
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
        // Identity short-cuts to true; otherwise any NodeInfo, subclasses included, is judged by
        // compareTo returning 0, while null or a non-NodeInfo object is never equal.
        boolean equal = object == this;
        if (!equal && object instanceof NodeInfo)
            equal = compareTo((NodeInfo)object) == 0;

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
        // The starting -1 is replaced on every path below; the final value comes from the null,
        // identity, version, parent-class or non-NodeInfo branches, while any field difference
        // returns immediately.
        int result = -1;
        // A null argument yields -1, placing this node before it.
        if (object == null)
            result = -1;
        else if (object == this)
            result = 0;
        else if (object instanceof NodeInfo)
        {
            final NodeInfo node = (NodeInfo)object;
            // Version decides first, and only equal versions go on to the field-by-field walk;
            // versions 3 and 7, for example, give -1 without looking at any other field.
            if (getVersion() < node.getVersion())
                result = -1;
            else if (getVersion() > node.getVersion())
                result = 1;
            else
            {
                // Each field block below follows one pattern: the same reference, both null
                // included, skips to the next field; a null on one side only sorts that side
                // first; otherwise the values' own compareTo decides and any non-zero result is
                // returned at once.
                Comparable thisValue = getETagResponse();
                Comparable thatValue = node.getETagResponse();
                // The reference check is only a shortcut; equal but distinct strings fall through
                // to compareTo, which yields 0 and lets the walk continue.
                if (thisValue != thatValue)
                {
                    if (thisValue == null)
                        return -1;   //this < that
                    if (thatValue == null)
                        return 1;   //this > that

                    if (thisValue instanceof Comparable)
                    {
                        // String.compareTo can return any signed int, not just -1 or 1: "abc"
                        // against "abd" gives 'c' - 'd' = -1, while "a" against "z" gives -25, so
                        // callers must test only the sign.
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

                // Lists are checked by reference, then for nulls, and then by compareTo only if
                // the list type itself implements Comparable.
                List thisValueList = getAssets();
                List thatValueList = node.getAssets();
                if (thisValueList != thatValueList)
                {
                    if (thisValueList == null)
                        return -1;   //this < that
                    if (thatValueList == null)
                        return 1;   //this > that

                    if (thisValueList instanceof Comparable)
                    {
                        result = ((Comparable)thisValueList).compareTo(thatValueList);
                        if (result != 0)
                            return result;
                    }
                    else if (!thisValueList.equals(thatValueList))
                    {
                        // For a non-Comparable list that differs by List.equals, the hash codes
                        // set the order; if the two hashes tie, the lists count as equal at this
                        // step and the walk moves on to isShared.
                        final int thisHash = thisValueList.hashCode();
                        final int thatHash = thatValueList.hashCode();
                        if (thisHash < thatHash)
                            return -1;   //this < that
                        if (thisHash > thatHash)
                            return 1;   //this > that
                    }
                }

                // Booleans order false before true, so a node with isShared false sorts before one
                // with true; the same rule applies to isRoot and both trash flags below.
                Boolean thisFlag = isShared();
                Boolean thatFlag = node.isShared();
                if (thisFlag != thatFlag)
                {
                    if (thisFlag == null)
                        return -1;   //this < that
                    if (thatFlag == null)
                        return 1;   //this > that

                    // Boolean implements Comparable, so differing non-null flags are decided by
                    // Boolean.compareTo.
                    if (thisFlag instanceof Comparable)
                    {
                        result = thisFlag.compareTo(thatFlag);
                        if (result != 0)
                            return result;
                    }
                    else if (!thisFlag.equals(thatFlag))
                    {
                        final int thisHash = thisFlag.hashCode();
                        final int thatHash = thatFlag.hashCode();
                        if (thisHash < thatHash)
                            return -1;   //this < that
                        if (thisHash > thatHash)
                            return 1;   //this > that
                    }
                }

                // The flag variables are reused; from here the walk runs isRoot, eTagRequest,
                // exclusivelyTrashed, createdDate, recursivelyTrashed, modifiedDate, createdBy,
                // tempLink, shareId, shareURL.
                thisFlag = isRoot();
                thatFlag = node.isRoot();
                if (thisFlag != thatFlag)
                {
                    if (thisFlag == null)
                        return -1;   //this < that
                    if (thatFlag == null)
                        return 1;   //this > that

                    if (thisFlag instanceof Comparable)
                    {
                        result = thisFlag.compareTo(thatFlag);
                        if (result != 0)
                            return result;
                    }
                    else if (!thisFlag.equals(thatFlag))
                    {
                        final int thisHash = thisFlag.hashCode();
                        final int thatHash = thatFlag.hashCode();
                        if (thisHash < thatHash)
                            return -1;   //this < that
                        if (thisHash > thatHash)
                            return 1;   //this > that
                    }
                }

                thisValue = getETagRequest();
                thatValue = node.getETagRequest();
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

                thisFlag = isExclusivelyTrashed();
                thatFlag = node.isExclusivelyTrashed();
                if (thisFlag != thatFlag)
                {
                    if (thisFlag == null)
                        return -1;   //this < that
                    if (thatFlag == null)
                        return 1;   //this > that

                    if (thisFlag instanceof Comparable)
                    {
                        result = thisFlag.compareTo(thatFlag);
                        if (result != 0)
                            return result;
                    }
                    else if (!thisFlag.equals(thatFlag))
                    {
                        final int thisHash = thisFlag.hashCode();
                        final int thatHash = thatFlag.hashCode();
                        if (thisHash < thatHash)
                            return -1;   //this < that
                        if (thisHash > thatHash)
                            return 1;   //this > that
                    }
                }

                // createdDate is compared as text, like modifiedDate and the other string fields
                // after it.
                thisValue = getCreatedDate();
                thatValue = node.getCreatedDate();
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

                thisFlag = isRecursivelyTrashed();
                thatFlag = node.isRecursivelyTrashed();
                if (thisFlag != thatFlag)
                {
                    if (thisFlag == null)
                        return -1;   //this < that
                    if (thatFlag == null)
                        return 1;   //this > that

                    if (thisFlag instanceof Comparable)
                    {
                        result = thisFlag.compareTo(thatFlag);
                        if (result != 0)
                            return result;
                    }
                    else if (!thisFlag.equals(thatFlag))
                    {
                        final int thisHash = thisFlag.hashCode();
                        final int thatHash = thatFlag.hashCode();
                        if (thisHash < thatHash)
                            return -1;   //this < that
                        if (thisHash > thatHash)
                            return 1;   //this > that
                    }
                }

                thisValue = getModifiedDate();
                thatValue = node.getModifiedDate();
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

                thisValue = getCreatedBy();
                thatValue = node.getCreatedBy();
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

                thisValue = getTempLink();
                thatValue = node.getTempLink();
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

                thisValue = getShareId();
                thatValue = node.getShareId();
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

                // shareURL is the last field of this class checked; reordering these blocks
                // changes how nodes sort.
                thisValue = getShareURL();
                thatValue = node.getShareURL();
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

                // All of this class's fields tie, so the inherited EditableNodeInfo fields settle
                // the result; the argument is passed on unchanged.
                result = super.compareTo(object);
            }
        }
        else
            result = 1;

        // An EditableNodeInfo that is not a NodeInfo yields 1, so this node sorts after it.
        return result;
    }
    //}}}
}
