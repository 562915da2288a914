// Stand-in for the maker's bounded history, written from this project's callers: keeps the last
// given number of entries added.
package com.samskivert.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecentList
{
    public RecentList (int size)
    {
        _size = size;
    }

    public synchronized void add (Object entry)
    {
        _entries.addLast(entry);
        if (_entries.size() > _size) {
            _entries.removeFirst();
        }
    }

    public synchronized List<Object> getEntries ()
    {
        return new ArrayList<Object>(_entries);
    }

    protected final int _size;
    protected final LinkedList<Object> _entries = new LinkedList<Object>();
}
