// Stand-in for an action queued against an account for the game servers to handle, written
// from this project's callers; kept in the action database.
package com.garrotia.user;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

public class AccountAction extends PersistentRecord
{
    public static final Class<AccountAction> _R = AccountAction.class;
    public static final ColumnExp<Integer> ACTION_ID = colexp(_R, "actionId");

    /** The action's id. */
    @Id @GeneratedValue public int actionId;

    /** The account the action is for. */
    public String accountName;

    /** The action's code. */
    public int action;

    /** The servers that handled the action, each followed by a comma. */
    public String handledBy = "";

    public static Key<AccountAction> getKey (int actionId)
    {
        return newKey(_R, actionId);
    }

    static { registerKeyFields(ACTION_ID); }
}
