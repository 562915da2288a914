/*
 * Loads building records by internal id through Depot. It declares BuildingRecord as its only
 * managed record, so the persistence context handles that record's table.
 */
package com.garrotia.projectx.building.server.persist;

import java.util.Set;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

/**
 * Loads the building metadata.
 */
@Singleton
public class BuildingRepository extends DepotRepository
{
    @Inject public BuildingRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the identified building, or null.
     */
    public BuildingRecord loadBuilding (String internalId)
    {
        // The key is built from the internal id alone, which is the record's only key field.
        return load(BuildingRecord.getKey(internalId));
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(BuildingRecord.class);
    }
}
