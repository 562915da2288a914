// Stand-in for an invitation sent by email to join the game, from this project's callers.
package com.garrotia.user.depot;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

public class InvitationRecord extends PersistentRecord
{
    public static final Class<InvitationRecord> _R = InvitationRecord.class;
    public static final ColumnExp<String> INVITATION = colexp(_R, "invitation");

    /** The invitation's unique code. */
    @Id public String invitation;

    /** The address invited. */
    public String email;

    /** Who invited. */
    public String inviter;

    public Timestamp created;

    public static Key<InvitationRecord> getKey (String invitation)
    {
        return newKey(_R, invitation);
    }

    static { registerKeyFields(INVITATION); }
}
