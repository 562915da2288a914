// Short name for Queue used by this project's callers (al = append).
package com.samskivert.util;

public class ab<T> extends Queue<T>
{
    public void al (T item)
    {
        append(item);
    }
}
