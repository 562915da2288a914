// Stand-in for the store of account actions, written from this project's callers: each server
// loads the actions it hasn't handled and marks them handled.
package com.garrotia.user.depot;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.user.AccountAction;

public class AccountActionRepository extends DepotRepository
{
    public AccountActionRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /** Loads up to max actions not yet handled by the given server. */
    public List<AccountAction> getActions (String server, int max)
    {
        List<AccountAction> actions = new ArrayList<AccountAction>();
        for (AccountAction action : from(AccountAction.class).select()) {
            if (actions.size() < max && !action.handledBy.contains(server + ",")) {
                actions.add(action);
            }
        }
        return actions;
    }

    /** Marks the actions handled by the given server. */
    public void updateActions (List<AccountAction> actions, String server)
    {
        for (AccountAction action : actions) {
            if (!action.handledBy.contains(server + ",")) {
                action.handledBy += server + ",";
                update(action);
            }
        }
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(AccountAction.class);
    }
}
