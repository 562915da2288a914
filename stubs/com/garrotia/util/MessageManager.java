// Stand-in for the framework's message manager, written from this project's callers; the body
// is in O (see there), which callers also use as the manager type.
package com.garrotia.util;

public class MessageManager extends O
{
    public MessageManager (String resourcePrefix)
    {
        super(resourcePrefix);
    }
}
