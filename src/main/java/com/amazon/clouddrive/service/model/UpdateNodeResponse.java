/*
 * Adds no fields to NodeInfoResponse; it overrides hashing, equality and ordering so that they
 * take this subclass's type into account.
 */
package com.amazon.clouddrive.service.model;

/**
 * Model object returned as the result to an update node call.
 */
public class UpdateNodeResponse extends NodeInfoResponse
{
    @Override
    public int hashCode()
    {
        return super.hashCode() + 31;
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj == this) ? true : (obj instanceof UpdateNodeResponse) ? (compareTo((UpdateNodeResponse)obj) == 0) : false;
    }

    @Override
    public int compareTo(EditableNodeInfo obj)
    {
       // Any other EditableNodeInfo type orders after it.
       return (obj == null) ? -1 : (obj == this) ? 0 : (!(obj instanceof UpdateNodeResponse)) ? 1 : super.compareTo(obj);
    }
}
