// Short name, used by this project's callers, for something that can say whether its settings
// are valid.
package com.garrotia.util;

public interface aa
{
    boolean isValid ();
}
