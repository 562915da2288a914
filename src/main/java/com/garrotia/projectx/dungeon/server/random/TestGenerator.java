/*
 * Builds a one-room level from the prefab whose string form equals the test prefab name in the
 * spec. generate finds that prefab, places it so its entrance (or else a randomly picked link)
 * sits at the origin, and records the room. It then stores the room as the only entry of _rooms,
 * which roomIterable returns.
 */
package com.garrotia.projectx.dungeon.server.random;

import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.samskivert.util.Randoms;
import com.garrotia.math.Vector3f;

import java.util.Collection;

/**
 * Generator for testing prefabs. Reads the specified prefab name from the RandomLevelData
 * and builds a room out of it.
 */
public class TestGenerator extends Generator
{
    @Override // documentation inherited
    public boolean generate ()
    {
        // get the test prefab name
        String testFab = _spec.get(RandomLevelData.testPrefab);
        // Matches a prefab when its toString result equals the name; the first match in the fabset
        // wins and any later duplicates are ignored.
        Predicate<Object> pred = Predicates.compose(
            Predicates.equalTo(testFab), Functions.toStringFunction());
        Prefab fab = Iterables.getFirst(Iterables.filter(_fabset.allFabs(), pred), null);
        if (fab == null) {
            return false;
        }
        SimpleRoom room = new SimpleRoom(fab);
        Prefab.Connection conn = Iterables.getFirst(Iterables.filter(fab.connections,
            Prefab.Connection.Type.ENTRANCE), null);
        if (conn == null) {
            // With no entrance, a random link connection is used instead; pick returns null when
            // there are no links.
            conn = Randoms.threadLocal().pick(Iterables.filter(fab.connections,
                Prefab.Connection.Type.LINK), null);
        }
        Vector3f trans = Vector3f.ZERO;
        if (conn != null) {
            // Subtracting the connection location puts that connection at the origin, e.g.
            // location (2,0,5) gives translation (-2,0,-5); with no connection the room stays at
            // zero.
            trans = trans.subtract(conn.location);
        }
        room.setTranslation(trans);
        noteRoomAdded(room);
        _rooms = ImmutableList.of(room);
        return true;
    }

    @Override // documentation inherited
    public Iterable<SimpleRoom> roomIterable ()
    {
        return _rooms;
    }

    protected Collection<SimpleRoom> _rooms;
}
