package com.garrotia.projectx.server.persist;

import java.sql.Timestamp;
import java.util.Set;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

/**
 * Loads and stores the machine identifier records.
 */
@Singleton
public class MachIdentRepository extends DepotRepository
{
    @Inject public MachIdentRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the record of the identified machine, or null.
     */
    public MachIdentRecord loadMachIdent (String ident)
    {
        return load(MachIdentRecord.getKey(ident));
    }

    /**
     * Inserts a new machine record.
     */
    public void insertMachIdent (MachIdentRecord record)
    {
        insert(record);
    }

    /**
     * Updates the machine's vapor stamp. Unless forced, the stamp only moves forward, so one
     * account's session ending cannot hand the machine back vapor that another account spent.
     */
    public void updateVaporStamp (String ident, long vaporStamp, boolean force)
    {
        // The stamp is read first so an unknown machine can be inserted and a known one compared
        // before anything is written.
        MachIdentRecord rec = loadMachIdent(ident);
        if (rec == null) {
            // An unknown machine gets a record holding the given stamp whatever force says; there
            // is no older stamp to protect.
            rec = new MachIdentRecord(ident);
            rec.vaporStamp = new Timestamp(vaporStamp);
            insert(rec);
        } else if (force || rec.vaporStamp == null || rec.vaporStamp.getTime() < vaporStamp) {
            // Reached only when forced, when no stamp is stored, or when the new stamp is later.
            // For example, stored 5000 and given 4000 leaves 5000 unless forced. Only the stamp
            // column is written.
            updatePartial(MachIdentRecord.getKey(ident),
                MachIdentRecord.VAPOR_STAMP, new Timestamp(vaporStamp));
        }
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(MachIdentRecord.class);
    }
}
