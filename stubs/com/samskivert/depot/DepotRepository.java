// Stand-in for the persistence library's repository base, written from this project's
// repositories: loads, inserts, updates and deletes records of the managed classes through the
// context, by key or by where-conditions on their columns.
package com.samskivert.depot;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.samskivert.depot.expression.ColumnExp;

public abstract class DepotRepository
{
    /** A query over one record class: from(type).where(condition).select(). */
    public class Query<T extends PersistentRecord>
    {
        protected Query (Class<T> type)
        {
            _type = type;
        }

        public Query<T> where (ColumnExp.Condition... conditions)
        {
            for (ColumnExp.Condition cond : conditions) {
                _where.append(_where.length() == 0 ? " WHERE " : " AND ").append(cond.sql);
                _params.addAll(cond.values);
            }
            return this;
        }

        public List<T> select ()
        {
            return _ctx.query(_type, "SELECT * FROM " + table().name + _where, _params);
        }

        /** The first matching record, or null. */
        public T load ()
        {
            List<T> results = select();
            return results.isEmpty() ? null : results.get(0);
        }

        /** The given column of the first matching record, or null. */
        @SuppressWarnings("unchecked")
        public <V> V load (ColumnExp<V> column)
        {
            T record = load();
            return (record == null) ? null :
                (V)table().get(record, table().getField(column.getName()));
        }

        public int delete ()
        {
            return _ctx.update(_type, "DELETE FROM " + table().name + _where, _params, false);
        }

        protected RecordTable<T> table ()
        {
            return _ctx.getTable(_type);
        }

        protected final Class<T> _type;
        protected final StringBuilder _where = new StringBuilder();
        protected final List<Object> _params = new ArrayList<Object>();
    }

    protected DepotRepository (PersistenceContext ctx)
    {
        _ctx = ctx;
        ctx.repositoryCreated(this);
    }

    /** Adds the record classes that this repository stores. */
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
    }

    protected <T extends PersistentRecord> Query<T> from (Class<T> type)
    {
        return new Query<T>(type);
    }

    public <T extends PersistentRecord> T load (Key<T> key)
    {
        // This stub always reads the row from the database. Depot can answer key loads from its
        // record cache when the context has one.
        return keyQuery(key).load();
    }

    /** Inserts the record; a generated key is assigned to the record. Returns 1. */
    protected <T extends PersistentRecord> int insert (T record)
    {
        @SuppressWarnings("unchecked") RecordTable<T> table =
            _ctx.getTable((Class<T>)record.getClass());
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        boolean generate = false;
        for (Field field : table.fields) {
            Object value = table.get(record, field);
            if (field == table.generated && value instanceof Number &&
                ((Number)value).longValue() == 0) {
                generate = true; // left to the database
                continue;
            }
            cols.append(cols.length() > 0 ? ", " : "").append(RecordTable.quote(field));
            marks.append(marks.length() > 0 ? ", ?" : "?");
            params.add(value);
        }
        int result = _ctx.update(table.type, "INSERT INTO " + table.name + " (" + cols +
                                 ") VALUES (" + marks + ")", params, generate);
        if (generate) {
            setGenerated(table, record, result);
        }
        return 1;
    }

    /** Updates all the non-key columns of the record's row; returns the rows modified. */
    protected <T extends PersistentRecord> int update (T record)
    {
        @SuppressWarnings("unchecked") RecordTable<T> table =
            _ctx.getTable((Class<T>)record.getClass());
        List<Object> params = new ArrayList<Object>();
        StringBuilder set = new StringBuilder();
        for (Field field : table.fields) {
            if (!table.keys.contains(field)) {
                set.append(set.length() > 0 ? ", " : "").append(RecordTable.quote(field)).append(" = ?");
                params.add(table.get(record, field));
            }
        }
        if (set.length() == 0) {
            return 0;
        }
        return _ctx.update(table.type, "UPDATE " + table.name + " SET " + set +
                           keyWhere(table, keyValues(table, record), params), params, false);
    }

    /** Updates the given columns of the keyed row: column, value, column, value... */
    public <T extends PersistentRecord> int updatePartial (Key<T> key, Object... colsValues)
    {
        RecordTable<T> table = _ctx.getTable(key.getType());
        List<Object> params = new ArrayList<Object>();
        StringBuilder set = new StringBuilder();
        for (int ii = 0; ii < colsValues.length; ii += 2) {
            set.append(ii > 0 ? ", " : "").append(((ColumnExp<?>)colsValues[ii]).quoted()).append(" = ?");
            params.add(colsValues[ii + 1]);
        }
        return _ctx.update(table.type, "UPDATE " + table.name + " SET " + set +
                           keyWhere(table, key.getValues(), params), params, false);
    }

    /** Updates the record's row, or inserts it if there is none; true if it was inserted. */
    protected <T extends PersistentRecord> boolean store (T record)
    {
        @SuppressWarnings("unchecked") RecordTable<T> table =
            _ctx.getTable((Class<T>)record.getClass());
        Object genval = (table.generated == null) ? null : table.get(record, table.generated);
        if ((genval instanceof Number && ((Number)genval).longValue() == 0) || update(record) == 0) {
            insert(record);
            return true;
        }
        return false;
    }

    protected <T extends PersistentRecord> int delete (T record)
    {
        @SuppressWarnings("unchecked") RecordTable<T> table =
            _ctx.getTable((Class<T>)record.getClass());
        List<Object> params = new ArrayList<Object>();
        return _ctx.update(table.type, "DELETE FROM " + table.name +
                           keyWhere(table, keyValues(table, record), params), params, false);
    }

    protected <T extends PersistentRecord> int delete (Key<T> key)
    {
        return keyQuery(key).delete();
    }

    protected <T extends PersistentRecord> Query<T> keyQuery (Key<T> key)
    {
        Query<T> query = new Query<T>(key.getType());
        RecordTable<T> table = query.table();
        query._where.append(keyWhere(table, key.getValues(), query._params));
        return query;
    }

    protected static <T extends PersistentRecord> Object[] keyValues (RecordTable<T> table, T record)
    {
        Object[] values = new Object[table.keys.size()];
        for (int ii = 0; ii < values.length; ii++) {
            values[ii] = table.get(record, table.keys.get(ii));
        }
        return values;
    }

    protected static String keyWhere (RecordTable<?> table, Object[] values, List<Object> params)
    {
        if (values.length != table.keys.size()) {
            throw new DatabaseException("Key of " + table.type.getName() + " needs " +
                                        table.keys.size() + " values");
        }
        StringBuilder where = new StringBuilder();
        for (int ii = 0; ii < values.length; ii++) {
            where.append(ii == 0 ? " WHERE " : " AND ").append(RecordTable.quote(table.keys.get(ii)));
            where.append(" = ?");
            params.add(values[ii]);
        }
        return where.toString();
    }

    protected static void setGenerated (RecordTable<?> table, Object record, int value)
    {
        try {
            Field field = table.generated;
            if (field.getType() == long.class || field.getType() == Long.class) {
                field.set(record, (long)value);
            } else {
                field.set(record, value);
            }
        } catch (IllegalAccessException iae) {
            throw new DatabaseException("Can't set " + table.generated, iae);
        }
    }

    protected final PersistenceContext _ctx;
}
