// Stand-in for the persistence library's column reference, written from this project's records
// and repositories: a record class's field, from which where-conditions are built. The values of
// a condition are kept apart from its SQL and bound as parameters.
package com.samskivert.depot.expression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.samskivert.depot.PersistentRecord;

public class ColumnExp<T>
{
    /** A where-condition: SQL with '?' for each of its values. */
    public static class Condition
    {
        public final String sql;
        public final List<Object> values;

        public Condition (String sql, List<Object> values)
        {
            this.sql = sql;
            this.values = values;
        }
    }

    public ColumnExp (Class<? extends PersistentRecord> type, String name)
    {
        _type = type;
        _name = name;
    }

    public Class<? extends PersistentRecord> getType ()
    {
        return _type;
    }

    public String getName ()
    {
        return _name;
    }

    public Condition eq (T value)
    {
        return compare("=", value);
    }

    public Condition notEq (T value)
    {
        return compare("<>", value);
    }

    public Condition lessThan (Object value)
    {
        return compare("<", value);
    }

    public Condition lessEq (Object value)
    {
        return compare("<=", value);
    }

    public Condition greaterThan (Object value)
    {
        return compare(">", value);
    }

    public Condition greaterEq (Object value)
    {
        return compare(">=", value);
    }

    public Condition in (Collection<? extends T> values)
    {
        if (values.isEmpty()) {
            return new Condition("FALSE", Collections.emptyList());
        }
        StringBuilder sql = new StringBuilder(quoted()).append(" IN (");
        for (int ii = 0; ii < values.size(); ii++) {
            sql.append(ii == 0 ? "?" : ", ?");
        }
        return new Condition(sql.append(")").toString(), new ArrayList<Object>(values));
    }

    /** The column name quoted for SQL. */
    public String quoted ()
    {
        return "\"" + _name + "\"";
    }

    @Override public String toString ()
    {
        return _type.getSimpleName() + "." + _name;
    }

    protected Condition compare (String op, Object value)
    {
        if (value == null && ("=".equals(op) || "<>".equals(op))) {
            return new Condition(quoted() + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"),
                                 Collections.emptyList());
        }
        List<Object> values = new ArrayList<Object>();
        values.add(value);
        return new Condition(quoted() + " " + op + " ?", values);
    }

    protected final Class<? extends PersistentRecord> _type;
    protected final String _name;
}
