// Stand-in for the framework's user name type, written from this project's callers: a display
// name compared and hashed by its normalized (lower case) form; subclasses may override the
// equality and ordering through overrideEquals and overrideCompareTo. D = compareTo.
package com.garrotia.util;

import com.garrotia.io.Streamable;

public class Name
    implements Streamable, Comparable<Name>
{
    public static final Name BLANK = new Name("");

    public Name (String name)
    {
        _name = (name == null) ? "" : name;
    }

    public String getNormal ()
    {
        if (_normal == null) {
            _normal = normalize(_name);
        }
        return _normal;
    }

    public boolean isBlank ()
    {
        return _name.length() == 0;
    }

    @Override public int hashCode ()
    {
        return getNormal().hashCode();
    }

    @Override public boolean equals (Object other)
    {
        if (!(other instanceof Name)) {
            return false;
        }
        Name oname = (Name)other;
        Boolean result = overrideEquals(oname);
        if (result == null) {
            result = oname.overrideEquals(this);
        }
        if (result != null) {
            return result;
        }
        return getClass() == other.getClass() && getNormal().equals(oname.getNormal());
    }

    public int compareTo (Name other)
    {
        Integer result = overrideCompareTo(other);
        if (result == null) {
            result = other.overrideCompareTo(this);
            result = (result == null) ? null : -result;
        }
        if (result != null) {
            return result;
        }
        int cmp = getClass().getName().compareTo(other.getClass().getName());
        return cmp != 0 ? cmp : getNormal().compareTo(other.getNormal());
    }

    public int D (Name other)
    {
        return compareTo(other);
    }

    @Override public String toString ()
    {
        return _name;
    }

    protected String normalize (String name)
    {
        return name.toLowerCase();
    }

    /** A subclass's own equality with the other name, or null for the default. */
    protected Boolean overrideEquals (Name other)
    {
        return null;
    }

    /** A subclass's own ordering against the other name, or null for the default. */
    protected Integer overrideCompareTo (Name other)
    {
        return null;
    }

    protected String _name;
    protected transient String _normal;
}
