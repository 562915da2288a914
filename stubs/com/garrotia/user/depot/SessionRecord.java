// Stand-in for a logged-on web session of an account, written from this project's callers.
package com.garrotia.user.depot;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

public class SessionRecord extends PersistentRecord
{
    public static final Class<SessionRecord> _R = SessionRecord.class;
    public static final ColumnExp<String> TOKEN = colexp(_R, "token");

    @Id public String token;

    public int userId;

    public Timestamp expires;

    public static Key<SessionRecord> getKey (String token)
    {
        return newKey(_R, token);
    }

    static { registerKeyFields(TOKEN); }
}
