/*
 * Tests the knight repository against an H2 database that each test creates new in its own
 * temporary folder, so no rows carry over between tests. The helpers insert knights with fixed
 * memories and read back a player's knight names, sorted. One test covers listing, counting, name
 * uniqueness, transfer and session totals. The other covers catalog purging by expiry and the two
 * steps of knight removal: first queueing for purge, then deleting.
 */
package com.garrotia.projectx.server.persist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.samskivert.depot.DuplicateKeyException;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.jdbc.StaticConnectionProvider;

import com.garrotia.projectx.data.CatalogPurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The knight repository over a fresh H2 database (db.default.url in a temporary folder), called
 * as the knight manager, the client resolver and the session call it: the player's knight list
 * and its three-knight count, unique names, session ends, and deletion by purge queue.
 */
public class KnightRepositoryTest
{
    /**
     * The rule gives each test a new folder, so the database named in default.url starts empty
     * each time.
     */
    @Rule public TemporaryFolder _dir = new TemporaryFolder();

    @Before public void createRepository ()
    {
        Properties db = new Properties();
        db.setProperty("default.url", "jdbc:h2:" + _dir.getRoot() + "/projectx");
        db.setProperty("default.username", "sa");
        db.setProperty("default.password", "");
        _repo = new KnightRepository(
            new PersistenceContext("projectxdb", new StaticConnectionProvider(db), null));
    }

    @Test public void knightsArePlayersAndNamesAreUnique ()
    {
        KnightRecord a = insert(1, "Alda", 100), b = insert(1, "Bram", 0);
        insert(2, "Cora", 0);
        assertEquals(Arrays.asList("Alda", "Bram"), names(1));
        assertEquals(2, _repo.countKnights(1));
        // insert fills in knightId on the record it is given, which is why the id of the returned
        // record can be compared with the loaded one.
        assertEquals(b.knightId, _repo.loadKnight("Bram").knightId);
        assertEquals(Arrays.asList("x", "y"), _repo.loadKnight(a.knightId).memories);

        // the manager turns these into "m.name_in_use"
        try {
            // The name is refused even for a different player, so names are unique across all
            // players.
            insert(3, "Cora", 0);
            fail("name taken by another knight");
        } catch (DuplicateKeyException dke) {
        }
        try {
            _repo.renameKnight(a.knightId, "Bram");
            fail("rename onto a taken name");
        } catch (DuplicateKeyException dke) {
        }
        // Transferring Bram leaves player 1 with Alda only, and player 2 counts Cora and Bram.
        _repo.transferKnight(b.knightId, 2);
        assertEquals(Arrays.asList("Alda"), names(1));
        assertEquals(2, _repo.countKnights(2));

        // a session's end adds its crowns and seconds to those stored
        _repo.noteSessionEnded(a.knightId, 30, null, new long[] { 5L, 6L }, -40, 7, 8, null);
        _repo.noteSessionEnded(a.knightId, 12, null, null, 5, 7, 9, null);
        // Crowns add up to 100 - 40 + 5 = 65 and seconds to 30 + 12 = 42, but the scene id takes
        // the last call's 9 instead of adding to 8.
        KnightRecord loaded = _repo.loadKnight("Alda");
        assertEquals(65, loaded.crowns);
        assertEquals(42, loaded.sessionSeconds);
        assertEquals(9, loaded.lastPermanentSceneId);
    }

    @Test public void deletedKnightsLeaveListsUntilPurged ()
    {
        KnightRecord a = insert(1, "Alda", 0), b = insert(1, "Bram", 0);
        // One record expired a second ago and one expires in a minute, so purging keeps one record
        // for Alda and none for Bram.
        _repo.updateCatalogRecord(a.knightId, purchase("old", System.currentTimeMillis() - 1000));
        _repo.updateCatalogRecord(a.knightId, purchase("new", System.currentTimeMillis() + 60000));
        _repo.updateCatalogRecord(b.knightId, purchase("old", System.currentTimeMillis() - 1000));
        _repo.purgeCatalogRecords();
        assertEquals(1, _repo.loadCatalogRecords(a.knightId).size());
        assertEquals(0, _repo.loadCatalogRecords(b.knightId).size());

        // Once queued, the knight leaves the player's list, count and resolveKnightInfo, but
        // loadKnight by id still returns the row until deleteKnight.
        _repo.queueKnightForPurge(_repo.loadKnight("Alda"));
        assertEquals(Arrays.asList("Bram"), names(1));
        assertEquals(1, _repo.countKnights(1));
        assertNull(_repo.resolveKnightInfo(a.knightId));
        assertEquals(Arrays.asList(a.knightId), _repo.getKnightIdsToPurge());

        // Deleting removes the knight, its catalog records and its entry in the purge queue.
        _repo.deleteKnight(_repo.loadKnight(a.knightId));
        assertNull(_repo.loadKnight("Alda"));
        assertEquals(0, _repo.loadCatalogRecords(a.knightId).size());
        assertEquals(0, _repo.getKnightIdsToPurge().size());
    }

    protected KnightRecord insert (int playerId, String name, int crowns)
    {
        KnightRecord krec = new KnightRecord();
        krec.playerId = playerId;
        krec.name = name;
        krec.crowns = crowns;
        krec.memories = Arrays.asList("x", "y");
        _repo.insertKnight(krec);
        return krec;
    }

    /**
     * Names are sorted so the comparisons do not depend on the order that loadKnights returns.
     */
    protected List<String> names (int playerId)
    {
        List<String> names = new ArrayList<String>();
        for (KnightRecord krec : _repo.loadKnights(playerId)) {
            names.add(krec.name);
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Only the good and the expiry vary, so the purge test can tell the records apart by expiry
     * alone.
     */
    protected static CatalogPurchase purchase (String good, long expires)
    {
        CatalogPurchase cp = new CatalogPurchase();
        cp.catalog = "shop";
        cp.good = good;
        cp.expires = expires;
        cp.purchased = 1;
        return cp;
    }

    protected KnightRepository _repo;
}
