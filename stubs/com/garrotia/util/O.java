// Short name for MessageManager used by this project's callers.
package com.garrotia.util;

public class O extends MessageManager
{
    public O (String resourcePrefix)
    {
        super(resourcePrefix);
    }
}
