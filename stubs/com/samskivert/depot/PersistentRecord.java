// Stand-in for the persistence library's record base class, written from this project's
// records: each public, non-static, non-transient field of a record class is a column of the
// table named after the class; the key columns are those registered with registerKeyFields, else
// the @Id fields.
package com.samskivert.depot;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.samskivert.depot.expression.ColumnExp;

public abstract class PersistentRecord
    implements Cloneable, Serializable
{
    @Override public PersistentRecord clone ()
    {
        try {
            return (PersistentRecord)super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    @Override public String toString ()
    {
        return com.samskivert.util.StringUtil.fieldsToString(this);
    }

    protected static <T> ColumnExp<T> colexp (Class<? extends PersistentRecord> type, String name)
    {
        return new ColumnExp<T>(type, name);
    }

    protected static <T extends PersistentRecord> Key<T> newKey (Class<T> type, Object... values)
    {
        return new Key<T>(type, values);
    }

    protected static void registerKeyFields (ColumnExp<?>... fields)
    {
        String[] names = new String[fields.length];
        for (int ii = 0; ii < fields.length; ii++) {
            names[ii] = fields[ii].getName();
        }
        synchronized (KEY_FIELDS) {
            KEY_FIELDS.put(fields[0].getType(), names);
        }
    }

    /** The registered key field names of the class, or null. */
    static String[] getRegisteredKeyFields (Class<?> type)
    {
        try { // the registration runs in the record class's static initializer
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException cnfe) {
            throw new AssertionError(cnfe);
        }
        synchronized (KEY_FIELDS) {
            return KEY_FIELDS.get(type);
        }
    }

    protected static final Map<Class<?>, String[]> KEY_FIELDS = new HashMap<Class<?>, String[]>();
}
