// Stand-in for the distributed set, written from this project's callers: entries kept sorted by
// key, with add, update and remove applied by the set events of the owning object.
package com.garrotia.presents.dobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.garrotia.io.Streamable;

public class DSet<T extends DSet.Entry> implements Iterable<T>, Streamable, Cloneable
{
    /** An entry of a distributed set, identified by its key. */
    public interface Entry extends Streamable
    {
        Comparable<?> getKey ();
    }

    public static <T extends Entry> DSet<T> newDSet ()
    {
        return new DSet<T>();
    }

    public static <T extends Entry> DSet<T> newDSet (Iterable<? extends T> source)
    {
        return new DSet<T>(source);
    }

    public DSet ()
    {
    }

    public DSet (Iterable<? extends T> source)
    {
        for (T entry : source) {
            add(entry);
        }
    }

    public DSet (Iterator<? extends T> source)
    {
        while (source.hasNext()) {
            add(source.next());
        }
    }

    public DSet (T[] source)
    {
        this(Arrays.asList(source));
    }

    public int size ()
    {
        return _size;
    }

    public boolean isEmpty ()
    {
        return _size == 0;
    }

    public boolean contains (T entry)
    {
        return entry != null && indexOf(entry.getKey()) >= 0;
    }

    public boolean containsKey (Comparable<?> key)
    {
        return indexOf(key) >= 0;
    }

    /** Returns the entry with the given key, or null. */
    public T get (Comparable<?> key)
    {
        int idx = indexOf(key);
        return (idx >= 0) ? entryAt(idx) : null;
    }

    public Iterator<T> iterator ()
    {
        return new Iterator<T>() {
            public boolean hasNext () {
                return _pos < _size;
            }
            public T next () {
                if (_pos >= _size) {
                    throw new NoSuchElementException();
                }
                return entryAt(_pos++);
            }
            public void remove () {
                throw new UnsupportedOperationException();
            }
            protected int _pos;
        };
    }

    /** A copy of the entries, in key order. */
    public ArrayList<T> toArrayList ()
    {
        ArrayList<T> list = new ArrayList<T>(_size);
        for (int ii = 0; ii < _size; ii++) {
            list.add(entryAt(ii));
        }
        return list;
    }

    /** The short name callers use for {@link #get}. */
    public T f (Comparable<?> key)
    {
        return get(key);
    }

    /** A copy of the entries as a set. */
    public java.util.Set<T> asSet ()
    {
        return new java.util.LinkedHashSet<T>(toArrayList());
    }

    public T[] toArray (T[] array)
    {
        return toArrayList().toArray(array);
    }

    /** Adds an entry; returns false if one with its key is there already. */
    public boolean add (T entry)
    {
        int idx = indexOf(entry.getKey());
        if (idx >= 0) {
            return false;
        }
        idx = -idx - 1;
        if (_size == _entries.length) {
            _entries = Arrays.copyOf(_entries, Math.max(4, _size * 2));
        }
        System.arraycopy(_entries, idx, _entries, idx + 1, _size - idx);
        _entries[idx] = entry;
        _size++;
        return true;
    }

    /** Replaces the entry with the same key; returns the old one, or null if there was none. */
    public T update (T entry)
    {
        int idx = indexOf(entry.getKey());
        if (idx < 0) {
            return null;
        }
        T old = entryAt(idx);
        _entries[idx] = entry;
        return old;
    }

    /** Removes the entry with the given key; returns it, or null. */
    public T removeKey (Comparable<?> key)
    {
        int idx = indexOf(key);
        if (idx < 0) {
            return null;
        }
        T old = entryAt(idx);
        System.arraycopy(_entries, idx + 1, _entries, idx, _size - idx - 1);
        _entries[--_size] = null;
        return old;
    }

    public boolean remove (T entry)
    {
        return removeKey(entry.getKey()) != null;
    }

    public void clear ()
    {
        _entries = new Entry[4];
        _size = 0;
    }

    @Override
    public DSet<T> clone ()
    {
        try {
            @SuppressWarnings("unchecked") DSet<T> copy = (DSet<T>)super.clone();
            copy._entries = _entries.clone();
            return copy;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    @Override
    public String toString ()
    {
        return toArrayList().toString();
    }

    @SuppressWarnings("unchecked")
    protected T entryAt (int idx)
    {
        return (T)_entries[idx];
    }

    /** The index of the key, or -(insertion point)-1 as Arrays.binarySearch gives it. */
    protected int indexOf (Comparable<?> key)
    {
        return Arrays.binarySearch(_entries, 0, _size, key, KEY_ORDER);
    }

    protected Entry[] _entries = new Entry[4];
    protected int _size;

    /** Orders entries (or a bare key) by key. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static final Comparator<Object> KEY_ORDER = new Comparator<Object>() {
        public int compare (Object o1, Object o2) {
            Comparable k1 = (o1 instanceof Entry) ? ((Entry)o1).getKey() : (Comparable)o1;
            Comparable k2 = (o2 instanceof Entry) ? ((Entry)o2).getKey() : (Comparable)o2;
            return k1.compareTo(k2);
        }
    };
}
