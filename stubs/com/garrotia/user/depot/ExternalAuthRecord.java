// Stand-in for the link of an account to an external service's account, from this project's
// callers.
package com.garrotia.user.depot;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

public class ExternalAuthRecord extends PersistentRecord
{
    public static final Class<ExternalAuthRecord> _R = ExternalAuthRecord.class;
    public static final ColumnExp<String> AUTHER = colexp(_R, "auther");
    public static final ColumnExp<String> EXTERNAL_ID = colexp(_R, "externalId");
    public static final ColumnExp<Integer> USER_ID = colexp(_R, "userId");

    /** The external service (see ExternalAuther). */
    @Id public String auther;

    /** The account's id on the external service. */
    @Id public String externalId;

    /** The linked account. */
    public int userId;

    /** The external service's session key, if any. */
    @Column(nullable=true)
    public String sessionKey;

    public static Key<ExternalAuthRecord> getKey (String auther, String externalId)
    {
        return newKey(_R, auther, externalId);
    }

    static { registerKeyFields(AUTHER, EXTERNAL_ID); }
}
