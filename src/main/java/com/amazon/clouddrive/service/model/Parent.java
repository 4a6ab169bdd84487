package com.amazon.clouddrive.service.model;

/**
 * The parent values possible for use by the client.
 */
public class Parent {
    //{{{ Constructors
    private Parent()
    {
        super();
        throw new UnsupportedOperationException();
    }
    //}}}

    //{{{ ROOT variable
    /**
     * ROOT parent alias
     */
    public static final String ROOT = "ROOT";
    //}}}

    //{{{ values array
    private static final String[] values = {
        "ROOT",
    };
    //}}}

    //{{{ values() method
    public static String[] values()
    {
        // Returns the shared array itself, so a write into it is seen by every later caller.
        return values;
    }
    //}}}
}
