// Short name for Logger used by this project's callers (Y = getLogger).
package com.samskivert.util;

public class U extends Logger
{
    public static U Y (String name)
    {
        return new U(name);
    }

    protected U (String name)
    {
        super(name);
    }
}
