// Stand-in for the store of invitations, written from this project's callers.
package com.garrotia.user.depot;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Set;

import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

public class InvitationRepository extends DepotRepository
{
    public InvitationRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /** Records an invitation with a new unique code. */
    public InvitationRecord createInvitationRecord (String email, String inviter)
    {
        InvitationRecord rec = new InvitationRecord();
        rec.invitation = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        rec.email = email;
        rec.inviter = inviter;
        rec.created = new Timestamp(System.currentTimeMillis());
        insert(rec);
        return rec;
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(InvitationRecord.class);
    }

    protected static final SecureRandom RANDOM = new SecureRandom();
}
