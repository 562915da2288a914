// Stand-in for the maker's configured connection provider, written from this project's callers.
// Settings (server.properties, db.* with the "db." removed): IDENT.url, IDENT.username,
// IDENT.password and IDENT.driver for a database identifier, each falling back to default.*.
// One connection is opened per identifier and kept until shutdown.
package com.samskivert.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.samskivert.io.PersistenceException;

public class StaticConnectionProvider
    implements ConnectionProvider
{
    public StaticConnectionProvider (Properties props)
    {
        _props = props;
    }

    public synchronized Connection getConnection (String ident, boolean readOnly)
        throws PersistenceException
    {
        Connection conn = _conns.get(ident);
        try {
            if (conn == null || conn.isClosed()) {
                String url = getProp(ident, "url");
                if (url == null) {
                    throw new PersistenceException("No database url configured for " + ident +
                                                   " (db." + ident + ".url or db.default.url)");
                }
                String driver = getProp(ident, "driver");
                if (driver != null) {
                    Class.forName(driver);
                }
                conn = DriverManager.getConnection(
                    url, getProp(ident, "username"), getProp(ident, "password"));
                _conns.put(ident, conn);
            }
            return conn;
        } catch (SQLException | ClassNotFoundException e) {
            throw new PersistenceException("Failed to connect to " + ident, e);
        }
    }

    public synchronized void shutdown ()
    {
        for (Connection conn : _conns.values()) {
            try {
                conn.close();
            } catch (SQLException sqe) {
                // closing anyway
            }
        }
        _conns.clear();
    }

    protected String getProp (String ident, String key)
    {
        String value = _props.getProperty(ident + "." + key);
        return value != null ? value : _props.getProperty("default." + key);
    }

    protected final Properties _props;
    protected final Map<String, Connection> _conns = new HashMap<String, Connection>();
}
