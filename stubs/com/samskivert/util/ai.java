// Short name for ResultListener used by this project's callers.
package com.samskivert.util;

public interface ai<T> extends ResultListener<T>
{
}
