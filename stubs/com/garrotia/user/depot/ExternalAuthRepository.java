// Stand-in for the store of links between accounts and external services' accounts, written
// from this project's callers.
package com.garrotia.user.depot;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.util.Tuple;

import com.garrotia.user.ExternalAuther;

public class ExternalAuthRepository extends DepotRepository
{
    public ExternalAuthRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /** The external id and session key of an account's link, or null. */
    public Tuple<String, String> loadExternalAuthInfo (ExternalAuther auther, int userId)
    {
        ExternalAuthRecord rec = from(ExternalAuthRecord.class).where(
            ExternalAuthRecord.AUTHER.eq(auther.name()),
            ExternalAuthRecord.USER_ID.eq(userId)).load();
        return (rec == null) ? null : Tuple.newTuple(rec.externalId, rec.sessionKey);
    }

    /** The linked accounts' ids by external id. */
    public Map<String, Integer> loadUserIds (ExternalAuther auther, Collection<String> externalIds)
    {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        if (!externalIds.isEmpty()) {
            for (ExternalAuthRecord rec : from(ExternalAuthRecord.class).where(
                     ExternalAuthRecord.AUTHER.eq(auther.name()),
                     ExternalAuthRecord.EXTERNAL_ID.in(externalIds)).select()) {
                ids.put(rec.externalId, rec.userId);
            }
        }
        return ids;
    }

    /** The account linked to the external id, or 0. */
    public int loadUserIdForExternal (ExternalAuther auther, String externalId)
    {
        ExternalAuthRecord rec = load(ExternalAuthRecord.getKey(auther.name(), externalId));
        return (rec == null) ? 0 : rec.userId;
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(ExternalAuthRecord.class);
    }
}
