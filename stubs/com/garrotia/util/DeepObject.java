// Stand-in for the framework's deep object base, written from this project's callers: clone()
// and copy() make deep copies, and equals and hashCode compare field by field (see DeepUtil).
package com.garrotia.util;

public abstract class DeepObject
    implements Cloneable, Copyable
{
    @Override public Object clone ()
    {
        return copy(null);
    }

    public Object copy (Object dest)
    {
        return copy(dest, null);
    }

    public Object copy (Object dest, Object outer)
    {
        Object target = dest;
        if (target == null || target.getClass() != getClass()) {
            try {
                target = super.clone(); // gets the class (and the outer instance) right
            } catch (CloneNotSupportedException cnse) {
                throw new AssertionError(cnse);
            }
        }
        return DeepUtil.transfer(this, target);
    }

    @Override public boolean equals (Object other)
    {
        return DeepUtil.equals(this, other);
    }

    @Override public int hashCode ()
    {
        return DeepUtil.hashCode(this);
    }
}
