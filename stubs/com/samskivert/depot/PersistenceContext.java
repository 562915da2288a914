// Stand-in for the persistence library's context, written from this project's callers: the
// database of one identifier ("projectxdb", ...) reached through a ConnectionProvider. It makes
// each record class's table on first use (or for all managed records of the repositories made
// with it, on initializeRepositories) and runs the repositories' SQL, values always bound as
// parameters. The third constructor argument (a cache) is not used: every read goes to the
// database.
package com.samskivert.depot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.samskivert.io.PersistenceException;
import com.samskivert.jdbc.ConnectionProvider;

public class PersistenceContext
{
    public PersistenceContext (String ident, ConnectionProvider conprov, Object cache)
    {
        _ident = ident;
        _conprov = conprov;
    }

    public String getIdent ()
    {
        return _ident;
    }

    public Stats.Snapshot getStats ()
    {
        return _stats.getSnapshot();
    }

    /** Makes the tables of every record class managed by the repositories made so far. */
    public void initializeRepositories (boolean warnOnLazyInit)
    {
        Set<Class<? extends PersistentRecord>> classes =
            new LinkedHashSet<Class<? extends PersistentRecord>>();
        synchronized (_repos) {
            for (DepotRepository repo : _repos) {
                repo.getManagedRecords(classes);
            }
        }
        for (Class<? extends PersistentRecord> type : classes) {
            getTable(type);
        }
    }

    public void shutdown ()
    {
        _conprov.shutdown();
    }

    void repositoryCreated (DepotRepository repo)
    {
        synchronized (_repos) {
            _repos.add(repo);
        }
    }

    /** The table of the record class, made in the database if this is its first use. */
    @SuppressWarnings("unchecked")
    synchronized <T extends PersistentRecord> RecordTable<T> getTable (Class<T> type)
    {
        RecordTable<T> table = (RecordTable<T>)_tables.get(type);
        if (table == null) {
            table = new RecordTable<T>(type);
            for (String sql : table.getCreateSQL()) {
                update(type, sql, new ArrayList<Object>(), false);
            }
            _tables.put(type, table);
        }
        return table;
    }

    /** Runs a query; returns the records read. */
    <T extends PersistentRecord> List<T> query (Class<T> type, String sql, List<?> params)
    {
        RecordTable<T> table = getTable(type);
        long start = System.currentTimeMillis();
        Connection conn = connect();
        synchronized (conn) {
            try (PreparedStatement stmt = prepare(conn, sql, params, false)) {
                List<T> results = new ArrayList<T>();
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        results.add(table.read(rs));
                    }
                }
                _stats.noteQuery(type, 0, 1, 0, 0, results.size());
                _stats.noteOpTime(false, System.currentTimeMillis() - start);
                return results;
            } catch (SQLException sqe) {
                throw new DatabaseException("Query failed: " + sql, sqe);
            }
        }
    }

    /** Runs an insert, update or delete; returns the rows modified, or the generated key. */
    int update (Class<? extends PersistentRecord> type, String sql, List<?> params,
                boolean returnKey)
    {
        long start = System.currentTimeMillis();
        Connection conn = connect();
        synchronized (conn) {
            try (PreparedStatement stmt = prepare(conn, sql, params, returnKey)) {
                int mods = stmt.executeUpdate();
                if (returnKey) {
                    try (ResultSet rs = stmt.getGeneratedKeys()) {
                        mods = rs.next() ? rs.getInt(1) : 0;
                    }
                }
                _stats.noteModification(type);
                _stats.noteOpTime(true, System.currentTimeMillis() - start);
                return mods;
            } catch (SQLException sqe) {
                // Only SQL state 23505 becomes a DuplicateKeyException in this stub, and any other
                // code a driver gives for a duplicate key comes out as a plain DatabaseException;
                // the library instead lets its liaison for the database decide.
                if ("23505".equals(sqe.getSQLState())) {
                    throw new DuplicateKeyException("Duplicate key: " + sql, sqe);
                }
                throw new DatabaseException("Update failed: " + sql, sqe);
            }
        }
    }

    protected PreparedStatement prepare (Connection conn, String sql, List<?> params,
                                         boolean returnKey)
        throws SQLException
    {
        PreparedStatement stmt = returnKey ?
            conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql);
        for (int ii = 0; ii < params.size(); ii++) {
            RecordTable.bind(stmt, ii + 1, params.get(ii));
        }
        return stmt;
    }

    protected Connection connect ()
    {
        try {
            return _conprov.getConnection(_ident, false);
        } catch (PersistenceException pe) {
            throw new DatabaseException("No connection to " + _ident, pe);
        }
    }

    protected final String _ident;
    protected final ConnectionProvider _conprov;
    protected Stats _stats = new Stats();
    protected final List<DepotRepository> _repos = new ArrayList<DepotRepository>();
    protected final Map<Class<?>, RecordTable<?>> _tables = new HashMap<Class<?>, RecordTable<?>>();
}
