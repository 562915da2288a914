/*
 * Stores knights, their limited catalog purchases and the reserved names through Depot. Every
 * single-knight load goes through fill, which rebuilds the transient memory list, objective list
 * and last scene name from their stored columns. Writes turn those lists back into columns with
 * joinMemories and exportObjectives. Removing a knight takes two steps: queueKnightForPurge stamps
 * purgeQueued, which makes loadKnights, countKnights and resolveKnightInfo treat the knight as
 * gone, and getKnightIdsToPurge with deleteKnight then removes it and its purchases. Session saves
 * apply crown changes as deltas on a freshly loaded record.
 */
package com.garrotia.projectx.server.persist;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.DuplicateKeyException;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.config.ConfigReference;
import com.garrotia.export.util.ExportUtil;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.util.Name;

import com.garrotia.projectx.data.CatalogPurchase;
import com.garrotia.projectx.guild.server.persist.GuildMemberRecord;
import com.garrotia.projectx.guild.server.persist.GuildRecord;

/**
 * Loads and stores knights, their catalog purchases and the reserved knight names.
 */
@Singleton
public class KnightRepository extends DepotRepository
{
    @Inject public KnightRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the named knight, or null.
     */
    public KnightRecord loadKnight (Name name)
    {
        return loadKnight(name.toString());
    }

    /**
     * Loads the named knight, or null.
     */
    public KnightRecord loadKnight (String name)
    {
        // Names are a unique column, so at most one row matches; fill passes a null result
        // straight through.
        return fill(from(KnightRecord.class).where(KnightRecord.NAME.eq(name)).load());
    }

    /**
     * Loads the knight with the given id, or null.
     */
    public KnightRecord loadKnight (int knightId)
    {
        return fill(load(KnightRecord.getKey(knightId)));
    }

    /**
     * Loads the player's active knights, with their guild names and ids.
     */
    public List<KnightRecord> loadKnights (int playerId)
    {
        List<KnightRecord> knights = Lists.newArrayList();
        for (KnightRecord krec :
                from(KnightRecord.class).where(KnightRecord.PLAYER_ID.eq(playerId)).select()) {
            // Purge-queued knights are dropped before the guild lookups, so they cost no further
            // queries.
            if (!krec.isActive()) {
                continue;
            }
            GuildMemberRecord mrec = from(GuildMemberRecord.class).where(
                GuildMemberRecord.KNIGHT_ID.eq(krec.knightId)).load();
            // A knight with no membership row, or whose guild row is missing, keeps guildId 0 and
            // guildName null.
            GuildRecord grec = (mrec == null) ? null : load(GuildRecord.getKey(mrec.guildId));
            if (grec != null) {
                krec.guildId = grec.guildId;
                krec.guildName = grec.name;
            }
            knights.add(fill(krec));
        }
        return knights;
    }

    /**
     * Returns the number of active knights of the player.
     */
    public int countKnights (int playerId)
    {
        // Counts through loadKnights, so only active knights count, and each one still costs its
        // guild lookups.
        return loadKnights(playerId).size();
    }

    /**
     * Inserts a new knight, or replaces the reserved knight whose id the record carries.
     *
     * @throws DuplicateKeyException if the name is taken.
     */
    public void insertKnight (KnightRecord krec)
    {
        KnightRecord other = loadKnight(krec.name);
        // A name held by the same id is allowed. A reserved knight with id 42 named "Ash" can be
        // replaced by a record with id 42 and that name, but a record with id 43 and that name
        // throws.
        if (other != null && other.knightId != krec.knightId) {
            throw new DuplicateKeyException("Knight name in use: " + krec.name);
        }
        // An id of 0 means a brand new knight whose id the database generates; a non-zero id means
        // the reserved row is deleted first and the new record inserted in its place.
        if (krec.knightId != 0) {
            delete(KnightRecord.getKey(krec.knightId));
        }
        // Null or empty lists are stored as null columns, so after a reload such a knight has
        // null, not empty, memories and objectives.
        krec.memoryNames = joinMemories(krec.memories);
        krec.objectiveData = exportObjectives(krec.objectives);
        insert(krec);
    }

    /**
     * Renames a knight.
     *
     * @throws DuplicateKeyException if the name is taken.
     */
    public void renameKnight (int knightId, String name)
    {
        // Throws for any knight holding the name, the renamed knight itself included.
        if (loadKnight(name) != null) {
            throw new DuplicateKeyException("Knight name in use: " + name);
        }
        // Only the name column changes; the rest of the row is untouched.
        updatePartial(KnightRecord.getKey(knightId), KnightRecord.NAME, name);
    }

    /**
     * Moves a knight to another player.
     */
    public void transferKnight (int knightId, int playerId)
    {
        updatePartial(KnightRecord.getKey(knightId), KnightRecord.PLAYER_ID, playerId);
    }

    public void updateBagId (int knightId, int bagId)
    {
        updatePartial(KnightRecord.getKey(knightId), KnightRecord.BAG_ID, bagId);
    }

    public void updateEquipment (int knightId, long[] equipment)
    {
        updatePartial(KnightRecord.getKey(knightId), KnightRecord.EQUIPMENT, equipment);
    }

    public void updateFlags (int knightId, int flags)
    {
        updatePartial(KnightRecord.getKey(knightId), KnightRecord.FLAGS, flags);
    }

    public void updateProgressFlags (int knightId, int progressFlags)
    {
        updatePartial(KnightRecord.getKey(knightId), KnightRecord.PROGRESS_FLAGS, progressFlags);
    }

    public void updateMemories (int knightId, List<String> memories)
    {
        // Serialized the same way as on insert: newline-joined, with an empty list stored as null.
        updatePartial(KnightRecord.getKey(knightId),
            KnightRecord.MEMORY_NAMES, joinMemories(memories));
    }

    public void updateObjectives (int knightId, List<StoredObjective> objectives)
    {
        updatePartial(KnightRecord.getKey(knightId),
            KnightRecord.OBJECTIVE_DATA, exportObjectives(objectives));
    }

    /**
     * Adds crowns to the named knight.
     */
    public void grantCrowns (Name knight, int crowns)
    {
        // Reads the current crowns and writes the sum, so crowns 100 and a grant of 25 give 125.
        // An unknown name is ignored without error.
        KnightRecord krec = loadKnight(knight.toString());
        if (krec != null) {
            updatePartial(KnightRecord.getKey(krec.knightId),
                KnightRecord.CROWNS, krec.crowns + crowns);
        }
    }

    /**
     * Stores the knight's state at the end of a session, adding the session's seconds.
     */
    public void noteSessionEnded (
        int knightId, int secondsOnline, ConfigReference<ModelConfig> model, long[] equipment,
        int crownDelta, int lastPermanentZoneId, int lastPermanentSceneId, int[] levelTokens)
    {
        KnightRecord krec = load(KnightRecord.getKey(knightId));
        if (krec != null) {
            // Clamps the reserved-knight marker of -1 to 0 before adding: -1 plus 600 seconds
            // stores 600, and 3000 plus 600 stores 3600.
            store(krec, model, equipment, crownDelta, lastPermanentZoneId, lastPermanentSceneId,
                levelTokens, Math.max(krec.sessionSeconds, 0) + secondsOnline);
        }
    }

    /**
     * Stores the knight's state during a session.
     */
    public void flushKnight (
        int knightId, ConfigReference<ModelConfig> model, long[] equipment, int crownDelta,
        int lastPermanentZoneId, int lastPermanentSceneId, int[] levelTokens)
    {
        KnightRecord krec = load(KnightRecord.getKey(knightId));
        if (krec != null) {
            // Writes back the stored seconds unchanged, so only session end adds time.
            store(krec, model, equipment, crownDelta, lastPermanentZoneId, lastPermanentSceneId,
                levelTokens, krec.sessionSeconds);
        }
    }

    /**
     * Resolves the knight with the given id, or returns null.
     */
    public KnightInfoRecord resolveKnightInfo (int knightId)
    {
        KnightRecord krec = load(KnightRecord.getKey(knightId));
        // A purge-queued knight resolves to null, the same as a missing one.
        return (krec == null || !krec.isActive()) ? null : new KnightInfoRecord(krec);
    }

    /**
     * Resolves the named knight, or returns null.
     */
    public KnightInfoRecord resolveKnightInfo (Name name)
    {
        KnightRecord krec = loadKnight(name.toString());
        return (krec == null || !krec.isActive()) ? null : new KnightInfoRecord(krec);
    }

    /**
     * Returns the names of the given knights, by id.
     */
    public Map<Integer, Name> getNames (Set<Integer> knightIds)
    {
        Map<Integer, Name> names = Maps.newHashMap();
        // Returns an empty map without querying when no ids are given; ids with no row are simply
        // absent from the map.
        if (!knightIds.isEmpty()) {
            for (KnightRecord krec : from(KnightRecord.class).where(
                    KnightRecord.KNIGHT_ID.in(knightIds)).select()) {
                names.put(krec.knightId, krec.getName());
            }
        }
        return names;
    }

    /**
     * Returns the knights of the named account.
     */
    public List<NameMapRecord> resolveKnights (String accountName)
    {
        return resolveKnights(Collections.singleton(accountName));
    }

    /**
     * Returns the knights of the named accounts.
     */
    public List<NameMapRecord> resolveKnights (Collection<String> accountNames)
    {
        List<NameMapRecord> knights = Lists.newArrayList();
        // An empty collection returns at once, so no IN query is built from an empty list.
        if (accountNames.isEmpty()) {
            return knights;
        }
        for (PlayerRecord prec : from(PlayerRecord.class).where(
                PlayerRecord.ACCOUNT_NAME.in(accountNames)).select()) {
            // Runs one knight query per matching player and, unlike loadKnights, keeps
            // purge-queued knights and skips fill.
            for (KnightRecord krec : from(KnightRecord.class).where(
                    KnightRecord.PLAYER_ID.eq(prec.playerId)).select()) {
                knights.add(new NameMapRecord(prec.accountName, krec));
            }
        }
        return knights;
    }

    /**
     * Marks a knight as queued for purging: it is no longer active.
     */
    public void queueKnightForPurge (KnightRecord krec)
    {
        // Also stamps the passed record, so the caller's copy reports inactive at once.
        krec.purgeQueued = new Timestamp(System.currentTimeMillis());
        updatePartial(KnightRecord.getKey(krec.knightId),
            KnightRecord.PURGE_QUEUED, krec.purgeQueued);
    }

    /**
     * Returns the ids of the knights queued for purging.
     */
    public List<Integer> getKnightIdsToPurge ()
    {
        List<Integer> ids = Lists.newArrayList();
        // Loads every knight row and filters on purgeQueued in memory.
        for (KnightRecord krec : from(KnightRecord.class).select()) {
            if (!krec.isActive()) {
                ids.add(krec.knightId);
            }
        }
        return ids;
    }

    /**
     * Deletes a knight and its catalog purchases.
     */
    public void deleteKnight (KnightRecord krec)
    {
        // Purchases are deleted first, so no catalog row is left behind for a deleted knight.
        from(KnightCatalogRecord.class).where(
            KnightCatalogRecord.KNIGHT_ID.eq(krec.knightId)).delete();
        delete(KnightRecord.getKey(krec.knightId));
    }

    /**
     * Loads the knight's catalog purchases.
     */
    public List<KnightCatalogRecord> loadCatalogRecords (int knightId)
    {
        return from(KnightCatalogRecord.class).where(
            KnightCatalogRecord.KNIGHT_ID.eq(knightId)).select();
    }

    /**
     * Stores one of the knight's catalog purchases.
     */
    public void updateCatalogRecord (int knightId, CatalogPurchase cp)
    {
        // The record is keyed by knight, catalog and good, so each good has one row per knight and
        // storing again replaces it.
        store(new KnightCatalogRecord(knightId, cp));
    }

    /**
     * Deletes the expired catalog purchases.
     */
    public void purgeCatalogRecords ()
    {
        // Compares epoch milliseconds with the current time; a purchase expiring exactly now
        // survives until the next purge.
        from(KnightCatalogRecord.class).where(
            KnightCatalogRecord.EXPIRES.lessThan(System.currentTimeMillis())).delete();
    }

    /**
     * Loads the dynamic reserved names.
     */
    public List<String> loadReservedNames ()
    {
        List<String> names = Lists.newArrayList();
        for (ReservedNameRecord rec : from(ReservedNameRecord.class).select()) {
            names.add(rec.name);
        }
        return names;
    }

    /**
     * Deletes the given names from the reserved names.
     */
    public void deleteReservedNames (Collection<String> names)
    {
        if (!names.isEmpty()) {
            // Deletes only the listed names; other reserved names are kept.
            from(ReservedNameRecord.class).where(ReservedNameRecord.NAME.in(names)).delete();
        }
    }

    /**
     * Stores the state that a session changes.
     */
    protected void store (
        KnightRecord krec, ConfigReference<ModelConfig> model, long[] equipment, int crownDelta,
        int lastPermanentZoneId, int lastPermanentSceneId, int[] levelTokens, int sessionSeconds)
    {
        // Crowns become the loaded value plus the delta, so a delta of -30 on 200 stores 170. A
        // null model stores a null model column, and all seven columns change in one update.
        updatePartial(KnightRecord.getKey(krec.knightId),
            KnightRecord.MODEL_DATA, KnightRecord.toBytes(model),
            KnightRecord.EQUIPMENT, equipment,
            KnightRecord.CROWNS, krec.crowns + crownDelta,
            KnightRecord.LAST_PERMANENT_ZONE_ID, lastPermanentZoneId,
            KnightRecord.LAST_PERMANENT_SCENE_ID, lastPermanentSceneId,
            KnightRecord.LEVEL_TOKENS, levelTokens,
            KnightRecord.SESSION_SECONDS, sessionSeconds);
    }

    /**
     * Fills in the fields of a loaded knight that are not stored as they are read.
     */
    protected KnightRecord fill (KnightRecord krec)
    {
        // Lets every loader pass its possibly-null result straight through.
        if (krec == null) {
            return null;
        }
        if (krec.memoryNames != null) {
            // The inverse of joinMemories: "a\nb" gives [a, b]. A memory name containing a newline
            // would come back as two names.
            krec.memories = Lists.newArrayList(Splitter.on('\n').split(krec.memoryNames));
        }
        if (krec.objectiveData != null) {
            try {
                // Copied into an ArrayList so callers can add or remove objectives; a failed
                // import is rethrown unchecked.
                krec.objectives = Lists.newArrayList(
                    Arrays.asList((StoredObjective[])ExportUtil.fromBytes(krec.objectiveData)));
            } catch (Exception e) {
                throw new RuntimeException("Failed to import objectives", e);
            }
        }
        // Costs one extra lookup per loaded knight; a scene id with no name row gives a null name.
        SceneNameRecord scene = load(SceneNameRecord.getKey(krec.lastPermanentSceneId));
        krec.lastPermanentSceneName = (scene == null) ? null : scene.name;
        return krec;
    }

    protected static String joinMemories (List<String> memories)
    {
        return (memories == null || memories.isEmpty()) ? null : Joiner.on('\n').join(memories);
    }

    protected static byte[] exportObjectives (List<StoredObjective> objectives)
    {
        // An empty or null list becomes a null column; otherwise the list is exported as a
        // StoredObjective array, which is the type fill casts back to.
        return (objectives == null || objectives.isEmpty()) ? null :
            KnightRecord.toBytes(objectives.toArray(new StoredObjective[objectives.size()]));
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        // These three record types are the tables this repository declares as its own to Depot.
        classes.add(KnightRecord.class);
        classes.add(KnightCatalogRecord.class);
        classes.add(ReservedNameRecord.class);
    }
}
