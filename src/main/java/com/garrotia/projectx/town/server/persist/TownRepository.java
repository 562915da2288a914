/*
 * Reads every TownRecord row and rebuilds each record's transient colorizations, gate icons and
 * gate colors from their stored forms. It also writes only the lastRotation column when the gates
 * rotate.
 */
package com.garrotia.projectx.town.server.persist;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.export.util.ExportUtil;
import com.garrotia.opengl.renderer.config.ColorizationConfig;

/**
 * Loads the towns and stores their gate rotation times.
 */
@Singleton
public class TownRepository extends DepotRepository
{
    @Inject public TownRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads all the towns.
     */
    public List<TownRecord> loadTowns ()
    {
        List<TownRecord> towns = from(TownRecord.class).select();
        for (TownRecord town : towns) {
            // A null stored form becomes an empty array, so callers can loop over the transient
            // fields without checking for null.
            town.colorizations = (town.colorizationData == null) ? new ColorizationConfig[0] :
                (ColorizationConfig[])fromBytes(town.colorizationData);
            // For example, "a,b" yields {"a", "b"}; split drops trailing empty strings, so "a,b,"
            // yields the same.
            town.gateIcons = (town.gateIconNames == null) ? new String[0] :
                town.gateIconNames.split(",");
            town.gateColors = (town.gateColorData == null) ? new TownRecord.GateColor[0] :
                (TownRecord.GateColor[])fromBytes(town.gateColorData);
            // A town that has never rotated gets the epoch, in memory only; the row is not
            // rewritten here.
            if (town.lastRotation == null) {
                town.lastRotation = new Timestamp(0L);
            }
        }
        return towns;
    }

    /**
     * Notes when the town's gates last rotated.
     */
    public void updateLastRotation (int townId, long time)
    {
        updatePartial(TownRecord.getKey(townId), TownRecord.LAST_ROTATION, new Timestamp(time));
    }

    /**
     * Turns any import failure into an unchecked exception, so one unreadable blob makes loadTowns
     * throw.
     */
    protected static Object fromBytes (byte[] data)
    {
        try {
            return ExportUtil.fromBytes(data);
        } catch (Exception e) {
            throw new RuntimeException("Failed to import town data", e);
        }
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(TownRecord.class);
    }
}
