// Stand-in for a distributed list of object ids, written from this project's callers.
package com.garrotia.presents.dobj;

import java.util.Arrays;

import com.garrotia.io.Streamable;

public class OidList implements Streamable
{
    public int size ()
    {
        return _size;
    }

    public int get (int index)
    {
        return _oids[index];
    }

    public boolean contains (int oid)
    {
        return indexOf(oid) != -1;
    }

    /** Adds the oid if it is not there; returns whether it was added. */
    public boolean add (int oid)
    {
        if (contains(oid)) {
            return false;
        }
        if (_size == _oids.length) {
            _oids = Arrays.copyOf(_oids, Math.max(4, _size * 2));
        }
        _oids[_size++] = oid;
        return true;
    }

    public boolean remove (int oid)
    {
        int idx = indexOf(oid);
        if (idx == -1) {
            return false;
        }
        System.arraycopy(_oids, idx + 1, _oids, idx, --_size - idx);
        return true;
    }

    protected int indexOf (int oid)
    {
        for (int ii = 0; ii < _size; ii++) {
            if (_oids[ii] == oid) {
                return ii;
            }
        }
        return -1;
    }

    protected int[] _oids = new int[4];
    protected int _size;
}
