// Stand-in for the maker's database connection source, written from this project's callers:
// hands out a JDBC connection for a database identifier ("projectxdb", "userdb", ...).
package com.samskivert.jdbc;

import java.sql.Connection;

import com.samskivert.io.PersistenceException;

public interface ConnectionProvider
{
    Connection getConnection (String ident, boolean readOnly) throws PersistenceException;

    void shutdown ();
}
