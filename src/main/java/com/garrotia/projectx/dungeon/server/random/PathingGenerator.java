package com.garrotia.projectx.dungeon.server.random;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.samskivert.util.CollectionUtil;
import com.samskivert.util.Randoms;
import com.garrotia.math.Vector3f;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
* A generator that builds levels as branching paths of rooms joined by growable links.
*/
public abstract class PathingGenerator extends Generator
{
    @Override // from Generator
    public void addStartDetails (List<Object> details)
    {
        super.addStartDetails(details);
        details.addAll(Arrays.asList("desiredEndDistance", _desiredEndDistance,
            "elevationWeights", _elevations));
    }

    /**
     * Generate the level. Returns whether generation was successful; on success the links have
     * been compressed and filled.
     */
    @Override // from Generator
    public boolean generate ()
    {
        // generate the level recursively, starting with the starter room...
        _starter = pickRoom(_fabset.entrances, getRoomFilters(_desiredEndDistance, false));
        _starter.setTranslation(new Vector3f(Vector3f.ZERO));
        generate(_starter, true, false, _desiredEndDistance + 1, true);

        if (!generateExtra()) {
            return false;
        }

        if (!isFinished()) {
            return false;
        }

        // run one last loop to ensure that every link is filled, counting growable links, and
        // shrinking those that we find to be unnecessary
        compressAndFillLinks();
        return true;
    }

    @Override // from Generator
    public void addEndDetails (List<Object> details)
    {
        super.addEndDetails(details);
        details.addAll(Arrays.<Serializable>asList("forks", _forks));
        if (useAirlocks()) {
            details.addAll(Arrays.<Serializable>asList("airlocks", _airlocks));
        }
    }

    @Override // from Generator
    protected void init ()
    {
        super.init();

        // derive the key path length from the aspirational "size"
        _desiredEndDistance = calculateEndDistance(_spec.get(RandomLevelData.size));

        // plot out the elevational "routes"
        float[] elevation = _spec.get(RandomLevelData.elevation);
        float upness = elevation[0],
              downness = elevation[1],
              flatness = 1f - (upness + downness);
        if (upness > 0) {
            _elevations.put(true, upness);
        }
        if (downness > 0) {
            _elevations.put(false, downness);
        }
        if (flatness > 0) {
            _elevations.put(null, flatness); // null means it's a flat link
        }
    }

    @Override // from Generator
    protected boolean isFinished ()
    {
        return super.isFinished() && makeFit();
    }

    @Override // from Generator
    protected boolean checkGoldKeys ()
    {
        boolean ok = super.checkGoldKeys();
        if (ok || !DEBUG_GOLD_DOORS) {
            return ok;
        }

        // just for debugging purposes -- we're going to further verify that all the gold keys
        // and locks are in the right spots...
        Multiset<Prefab.Attribute> preAirlock = EnumMultiset.create(Prefab.Attribute.class);
        Multiset<Prefab.Attribute> postAirlock = EnumMultiset.create(Prefab.Attribute.class);

        // add the attributes along the key path, including everything reachable from its
        // side branches
        Multiset<Prefab.Attribute> cur = preAirlock;
        for (Room r = _starter; true; ) {
            // once we've found the airlock, switch to the post-airlock bucket
            if (r.prefab.type == Prefab.Type.AIRLOCK) {
                cur = postAirlock;
            } else {
                cur.addAll(r.prefab.attributes);
                for (int ii = 1, nn = r.outLinks.size(); ii < nn; ii++) {
                    Link link = r.outLinks.get(ii);
                    cur.addAll(findAttrs(link.toRoom));
                }

                // keep walking the path until there's no more path to walk
                if (r.outLinks.isEmpty()) {
                    break;
                }
            }
            r = r.outLinks.get(0).toRoom;
        }

        if (preAirlock.count(Prefab.Attribute.HAS_GOLD_DOOR) ==
                preAirlock.count(Prefab.Attribute.HAS_GOLD_KEY) &&
            postAirlock.count(Prefab.Attribute.HAS_GOLD_DOOR) ==
                postAirlock.count(Prefab.Attribute.HAS_GOLD_KEY)) {
            return false;
        }

        Log.log.warning("GOLD DOOR ERROR",
            "preAirlock doors",
            preAirlock.count(Prefab.Attribute.HAS_GOLD_DOOR),
            "preAirlock keys",
            preAirlock.count(Prefab.Attribute.HAS_GOLD_KEY),
            "postAirlock doors",
            postAirlock.count(Prefab.Attribute.HAS_GOLD_DOOR),
            "postAirlock keys",
            postAirlock.count(Prefab.Attribute.HAS_GOLD_KEY));
        return false;
    }

    /**
     * Return the padding to add around every room in the level.
     */
    protected int getRoomPadding ()
    {
        return 0;
    }

    /**
     * Return whether to use transitions on either side of the given room.
     */
    protected boolean useTransitions (Prefab fab)
    {
        return false;
    }

    /**
     * Returns whether we should put an airlock halfway along the key path.
     */
    protected boolean useAirlocks ()
    {
        return false;
    }

    /**
     * Get the minimum length of a link.
     */
    protected int minLinkLength ()
    {
        return 5;
    }

    /**
     * Subclasses may shrink by longer than 1 if this helps your level.
     */
    protected int linkShrinkStep ()
    {
        return 1;
    }

    /**
     * Returns whether rooms with forks are allowed.
     */
    protected boolean forkOk ()
    {
        return true;
    }

    /**
     * Returns whether forks made without a requested direction may use four-way halls.
     */
    protected boolean fourwayForkHallOk ()
    {
        return false;
    }

    /**
     * Pluck the next exit from the given room, depending on the current state of the generation.
     */
    protected Prefab.Connection pluckExit (Room current)
    {
        return current.pluckExit();
    }

    /**
     * Calculates the number of rooms along the key path from the start to the exit for the
     * given level size.
     */
    protected int calculateEndDistance (int size)
    {
        return size;
    }

    /**
     * Returns whether an exit has already been placed.
     */
    protected boolean hasExit ()
    {
        return _attributes.contains(Prefab.Attribute.HAS_EXIT);
    }

    /**
     * Randomly choose a route, usually flat, but occasionally up or down. A value of null means
     * that we're not moving up or down.
     */
    protected Boolean chooseUpDown (Prefab.Connection fromConn)
    {
        Boolean upDown = Randoms.threadLocal().pick(_elevations, null);
        return (upDown != null && canRamp(fromConn, upDown)) ? upDown : null;
    }

    /**
     * Checks whether there are ramps that can join the given connection going up or down.
     */
    protected boolean canRamp (Prefab.Connection fromConn, boolean upDown)
    {
        return _fabset.ramps.containsKey(fromConn.getRotatedKey(upDown ? 2 : 0));
    }

    /**
     * Look for a combination of link expansions that fits. With few links, it tries every
     * combination; otherwise it tries extending each link one by one, then random combinations.
     */
    protected boolean makeFit ()
    {
        if (fits()) {
            return true;
        }

        int maxLength = _spec.get(RandomLevelData.maxLinkLength),
            linkCount = _expandables.size();
        if (linkCount <= 10) {
            // try every combination
            int nn = (int)Math.pow(2, linkCount + 1);
            for (int bits = 1; bits < nn; bits++) {
                for (int ii = 0; ii < linkCount; ii++) {
                    Link link = _expandables.get(ii);
                    // A link is set to one of its two extremes and never to a middle value. Middle
                    // lengths come only from the later shrink pass in compressAndFillLinks.
                    link.length = ((bits & (1 << ii)) == 0) ? link.minLength : maxLength;
                }
                // Only the starter's out links are refreshed here. Each Room.setTranslation goes
                // on down its own out links, so the whole tree moves except where a loop link
                // stops it.
                setTranslations();
    
                if (fits()) {
                    return true;
                }
            }
        } else {
            // try growing each in turn
            Collections.shuffle(_expandables);
            for (int ii = 0; ii < linkCount; ii++) {
                Link link = _expandables.get(ii);
                link.length = maxLength;

                setTranslations();

                if (fits()) {
                    return true;
                }
                // The link is put back to its minimum before the next one is tried, so each pass
                // here grows exactly one link.
                link.length = link.minLength;
            }

            // try growing random combinations
            Randoms r = Randoms.threadLocal();
            // A fixed cap of 2000 random layouts keeps the search bounded when the level can't be
            // made to fit.
            for (int attempt = 0; attempt < 2000; attempt++) {
                for (int ii = 0; ii < linkCount; ii++) {
                    Link link = _expandables.get(ii);
                    link.length = r.getBoolean() ? maxLength : link.minLength;
                }

                setTranslations();

                if (fits()) {
                    return true;
                }
            }
        }

        return false; // this is the hopeless scenario; when no combination solves the collision
    }

    protected void setTranslations ()
    {
        for (Link link : _starter.outLinks) {
            link.updateToTranslation();
        }
    }

    /**
     * Shrink excess link length and add any of the desired hallways that have a nonzero length.
     */
    protected void compressAndFillLinks ()
    {
        // first shrink any unnecessarily long link
        for (Link link : Iterables.concat(_expandables, Lists.reverse(_expandables))) {
            tryShrink(link);
        }
        
        // then fill any links that have somehow ended up a nonzero length
        for (Link link : _linksToFill) {
            if (link.length > 0) {
                link.addTransitions(this);
                // Each insert takes a ramp or hallway's length off the link and places that piece.
                // The loop depends on lengthOf being positive for every piece so that length keeps
                // falling to zero or below.
                while (link.length > 0) {
                    link.insert(this);
                }
            }
        }
    }

    /**
     * Try shrinking the link, but if we find a collision, put it back where it started.
     */
    protected void tryShrink (Link link)
    {
        int step = linkShrinkStep();
        // The link never goes below minLength. With a step of 1 and minLength 5, a length-9 link
        // can shrink through 8, 7, 6 and 5 and stops at the first length that collides.
        while (link.length - step >= link.minLength) { // just make sure it stays big enough to be fillable
            link.adjustLength(-step);
            if (!fits()) {
                // The last step is undone right away, so the link stays at the shortest length
                // that still fits.
                link.adjustLength(step);
                break;
            }
        }
    }

    /**
     * Check if everything fits without collisions.
     */
    protected boolean fits ()
    {
        // New empty lists are passed each time. The walk fills them with the rooms and links seen
        // so far, and every later piece is checked against them.
        return !_starter.intersects(Lists.<Room>newArrayList(), Lists.<Link>newArrayList());
    }

    /**
     * Returns the last normal room on the sequence of linked rooms, possibly the entrance room
     * itself, or null if there are no rooms. Skips any connector rooms.
     */
    public Room getLastRoom ()
    {
        if (_starter == null) {
            return null;
        }

        // walk the key path, remembering the last normal room we pass
        Room last = _starter, current = last;
        while (!current.outLinks.isEmpty()) {
            current = current.outLinks.get(0).toRoom;
            if (current.prefab.type == Prefab.Type.ROOM) {
                last = current;
            }
        }
        return last;
    }

    @Override // from Generator
    protected Iterable<SimpleRoom> roomIterable ()
    {
        final LinkedList<Room> list = Lists.newLinkedList();
        if (_starter != null) {
            list.add(_starter);
        }
        return new Iterable<SimpleRoom>() {
            public Iterator<SimpleRoom> iterator () {
                return new Iterator<SimpleRoom>() {
                    public boolean hasNext () {
                        return !list.isEmpty();
                    }

                    public SimpleRoom next () {
                        Room room = list.removeFirst();
                        for (Link link : room.outLinks) {
                            // don't recurse infinitely!
                            if (link.toRoom.loopLink != link) {
                                list.add(link.toRoom);
                            }
                        }
                        return room;
                    }

                    public void remove () {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Picks a room that matches the given connection as well as the other filters that we've
     * been given.
     */
    protected Room pickRoom (
        Prefab.Connection matchConn, int nextEndDistance, boolean goldKey)
    {
        // pick rooms with a connection facing back toward matchConn
        int key = matchConn.getRotatedKey(2);
        // A key with no match gives an empty list, not null. The warning is only logged, and the
        // empty list still goes to pickRoom.
        List<Prefab> candidates = pickRoomSet(nextEndDistance).get(key);
        if (candidates.isEmpty()) {
            Log.log.warning("We have no candidates",
                "nextEndDistance", nextEndDistance, "hasExit", hasExit(), "key", key);
        }
        List<Predicate<Prefab>> preds = getRoomFilters(nextEndDistance, goldKey);
        return pickRoom(candidates, preds);
    }

    /**
     * Picks the set of rooms to examine for the current state of generation. Subclasses should
     * usually rely on this method to handle exit rooms correctly.
     */
    protected ListMultimap<Integer, Prefab> pickRoomSet (int nextEndDistance)
    {
        boolean mainPath = !hasExit();

        // The airlock goes in just once, on the key path, when the remaining distance is half the
        // desired distance. With a desired distance of 9, 9/2 is 4, so it is placed when
        // nextEndDistance is 4.
        boolean needsAirlock = mainPath &&
            _airlocks == 0 && useAirlocks() && nextEndDistance == _desiredEndDistance / 2;


        // At distance 0 the key path ends in an exit, and a side branch ends in a dead end.
        return nextEndDistance == 0 ? (mainPath ? _fabset.exits : _fabset.deadEnds)
                                    : (needsAirlock ? _fabset.airlocks : _fabset.rooms);
    }

    /**
     * Picks a transition that matches the given connection.
     */
    protected Prefab pickTransition (Prefab.Connection matchConn)
    {
        return pick(_fabset.transitions.get(matchConn.getRotatedKey(2)));
    }

    /**
     * Pick a hallway that curves either clockwise or counterclockwise, based on a coin-flip.
     */
    protected Prefab pickElbowHallway (Prefab.Connection matchConn)
    {
        // Adding 1 or 3 and taking the result mod 4 turns the orientation a quarter step one way
        // or the other. An orientation of 3 becomes either 0 or 2.
        return pickElbowHallway(matchConn, (matchConn.orientation +
            (Randoms.threadLocal().getBoolean() ? 1 : 3)) % 4);
    }

    /**
     * Pick a hallway that curves from matchConn to a Connection with a width of matchConn.width
     * and the orientation secondOrient.
     */
    protected Prefab pickElbowHallway (Prefab.Connection matchConn, int secondOrient)
    {
        // The hallway key is made by OR-ing the back-facing connection with the turned one, so a
        // hallway must match both connection keys.
        int key = matchConn.getRotatedKey(2) |
            Prefab.Connection.getKey(matchConn.width, secondOrient);
        return pick(_fabset.hallways.get(key));
    }

    /**
     * Builds and returns a fork room.
     */
    protected Room pickForkHallway (Prefab.Connection matchConn, Boolean clockwise, boolean fourWay)
    {
        // A fork hallway has the straight-through pair of connections, plus one side for a
        // three-way fork or both sides for a four-way fork. A four-way fork adds two branch points
        // to _forks.
        int key = matchConn.getKey() | matchConn.getRotatedKey(2);
        if (fourWay) {
            key |= matchConn.getRotatedKey(1) | matchConn.getRotatedKey(3);
        } else {
            boolean cw = (clockwise == null)
                ? Randoms.threadLocal().getBoolean()
                : clockwise;
            key |= matchConn.getRotatedKey(cw ? 1 : -1);
        }

        Room room = new Room(pick(_fabset.hallways.get(key)), getRoomPadding());
        _forkRooms.add(room);
        _forks += fourWay ? 2 : 1;
        return room;
    }

    /**
     * Pick a ramp rooms to go up or down in elevation.
     */
    protected Prefab pickRamp (Prefab.Connection matchConn, boolean up)
    {
        return pick(_fabset.ramps.get(matchConn.getRotatedKey(up ? 2 : 0)));
    }

    /**
     * Pick a straight hallway that doesn't exceed maxLength.
     */
    protected Prefab pickStraightHallway (Prefab.Connection matchConn, final int maxLength)
    {
        int key = matchConn.getKey() | matchConn.getRotatedKey(2);
        List<Prefab> candidates =_fabset.hallways.get(key);

        // A hallway longer than maxLength maps to MIN_VALUE, so maxList keeps only the longest
        // hallways that still fit. If none fit, all of them tie at MIN_VALUE and the pick is from
        // every candidate.
        return pick(CollectionUtil.maxList(candidates,
            Ordering.natural().onResultOf(new Function<Prefab, Integer>() {
                public Integer apply (final Prefab fab) {
                    int length = _hallLength.apply(fab);
                    return length <= maxLength ? length : Integer.MIN_VALUE;
                }
            })));
    }

    @Override // from Generator
    protected SimpleRoom noteRoomAdded (SimpleRoom room)
    {
        room = super.noteRoomAdded(room);
        if (room.prefab.type == Prefab.Type.AIRLOCK) {
            _airlocks++;
        }

        // A room with a disconnected connection has one connection that isn't a path, so one more
        // connection is allowed before it counts as a fork. Such rooms are never recorded as fork
        // rooms here.
        boolean isLoop = !_noDisconnects.apply(room.prefab);
        // A room with 4 connections that isn't a loop room has 4 - 2 = 2 extra branches.
        int forkiness = Math.max(0, room.prefab.connections.size() - (isLoop ? 3 : 2));
        if (!isLoop && forkiness > 0) {
            _forkRooms.add((Room)room);
            _forks += forkiness;
        }
        return room;
    }

    @Override // from Generator
    protected List<Predicate<Prefab>> getRoomFilters (
        int nextEndDistance, Boolean goldKey)
    {
        List<Predicate<Prefab>> preds = super.getRoomFilters(nextEndDistance, goldKey);

        // subclasses may disallow forky levels
        if (!forkOk()) {
            preds.add(_noFork);
        }

        // on the key path, don't follow a trivial room with another trivial room
        boolean onMainPath = !hasExit();
        if (onMainPath) {
            Room lastRoom = getLastRoom();
            if (lastRoom != null && _isTrivial.apply(lastRoom.prefab)) {
                preds.add(not(_isTrivial));
            }

        } else {
            preds.add(_isSuitableForBranch);

            // if we're not placing a gold key, steer branches toward treasure or minerals
            // while those are still needed
            if (Boolean.FALSE.equals(goldKey) && !structuredGeneration()) {
                if (needsTreasure()) {
                    preds.add(not(_noTreasure));

                } else if (needsMinerals()) {
                    preds.add(softAttributePred(Prefab.Attribute.HAS_MINERALS));
                }
            }
        }
        return preds;
    }

    /**
     * Picks a random room from the given list of candidates. This method adds the result to our
     * list of normal rooms.
     */
    protected Room pickRoom (List<Prefab> candidates)
    {
        return pickRoom(candidates, ImmutableList.<Predicate<Prefab>>of());
    }

    /**
     * Picks a random room from the given list of candidates. This method adds the result to our
     * list of normal rooms.
     */
    protected Room pickRoom (List<Prefab> candidates, List<Predicate<Prefab>> predicates)
    {
        return (Room)noteRoomAdded(new Room(pick(candidates, predicates, true), getRoomPadding()));
    }

    protected Multiset<Prefab.Attribute> generate (
        Room current, boolean mainPath, boolean goldKey, int endDistance, boolean elbowOk)
    {
        // keep track of all the attributes on the path, and return that upwards when we're done
        Multiset<Prefab.Attribute> curOutAttrs = EnumMultiset.create(Prefab.Attribute.class);
        curOutAttrs.addAll(current.prefab.attributes);

        // we'll create outgoing connections until we run out of connections to pop
        while (!current.unlinked.isEmpty()) {
            // pop a connection, favoring the exit if there is one
            Prefab.Connection conn = pluckExit(current);

            // if this was the last connection, we must be moving on, forget about branching
            if (current.unlinked.isEmpty()) {
                _forkRooms.remove(current);
            }

            // allow subclasses to add specific hooks
            if (buildSpecial(current, mainPath, conn)) {
                // The connection has already been removed from unlinked, so skipping it here means
                // it is used up.
                continue; // if this is true, they have successfully used the connection
            }

            // if it's not a connection, we're done with this "branch"
            if (conn.type == Prefab.Connection.Type.DISCONNECTED) {
                return curOutAttrs;
            }

            // create the destination room
            Room next;
            int nextEndDistance;
            boolean nextElbowOk;
            if (elbowOk && (Randoms.threadLocal().getProbability(
                    _spec.get(RandomLevelData.elbow)))) {
                // insert an elbow hallway
                nextEndDistance = endDistance; // elbows don't move us nearer to the end
                next = new Room(pickElbowHallway(conn), getRoomPadding());

                nextElbowOk = Randoms.threadLocal().getProbability(
                    _spec.get(RandomLevelData.secondElbow));

            } else {
                // Clamping at 0 keeps the distance from going negative, so a distance of 0 always
                // maps to the exit or dead-end room set.
                nextEndDistance = Math.max(0, endDistance - 1);
                if (!mainPath && nextEndDistance > 1) {
                    // once we're off the key path, we can skip through to the last rooms
                    nextEndDistance = _spec.get(RandomLevelData.size) > _rooms ? 1 : 0;
                }

                // if this is the last room on the key path and the starter room has a gold
                // door, the room we pick here must hold a gold key
                goldKey = goldKey ||
                    (mainPath && nextEndDistance == 0 &&
                        _starter.prefab.attributes.contains(Prefab.Attribute.HAS_GOLD_DOOR));

                next = pickRoom(conn, nextEndDistance, goldKey);

                // if we just moved into a trivial room on the key path, don't take off another
                // room from the supply, keep the main path the same length
                if (mainPath && isTrivial(next.prefab)) {
                    // Trivial rooms on the key path don't count toward its length, so the exit is
                    // still the desired number of real rooms away.
                    nextEndDistance = endDistance;
                }

                nextElbowOk = true;
                // The flag has already been used by pickRoom for this room, so it is cleared so
                // that the recursion below doesn't place a second key.
                goldKey = false;
            }

            // link them together
            Link link = Link.make(this, current, next, conn);

            // recurse, and record the attributes found downward
            Multiset<Prefab.Attribute> nextOutAttrs = generate(
                next, mainPath, goldKey, nextEndDistance, nextElbowOk);
            curOutAttrs.addAll(nextOutAttrs);

            // make sure not to use the goldKey on the next link
            goldKey = false;

            // if we found gold doors without matching keys on the path through these two
            // rooms, add a key for them
            if (nextOutAttrs.count(Prefab.Attribute.HAS_GOLD_DOOR) >
                nextOutAttrs.count(Prefab.Attribute.HAS_GOLD_KEY)) {
                // if there are connections left, the next branch from here carries the key
                if (!current.unlinked.isEmpty()) {
                    // The next connection taken from this room will be asked to hold a gold key.
                    goldKey = true;
                } else {
                    Link forkLink = null;

                    if (current.prefab.type == Prefab.Type.AIRLOCK) {
                        // special case for airlocks
                        forkLink = link;
                    } else if (1 != current.distanceBackTo(_forkRooms.pollLast())) {
                        // unless the last fork room is just one room back, fork off the link
                        // leading into this room (or out of it, if there is no way in)
                        forkLink = Objects.firstNonNull(current.inLink, link);
                    }
                    // build a short branch holding the key off the new fork
                    if (forkLink != null) {
                        Room fork = forkLink.makeFork(this, null);
                        // The key branch starts at distance 1 and off the key path, so it is one
                        // room long and must hold a gold key.
                        curOutAttrs.addAll(generate(fork, false, true, 1, true));
                    }
                }
            }

            // Only the first connection taken from a key-path room continues that path. pluckExit
            // favors exits and links, so the path follows them.
            mainPath = false; // only the first exit continues the key path
        }

        return curOutAttrs;
    }

    /**
     * Lets subclasses use the given connection for something special; returns true if they did.
     */
    protected boolean buildSpecial (Room current, boolean mainPath, Prefab.Connection conn)
    {
        return false;
    }

    /**
     * Hook for generating extra content after the main pass; returns false to reject the level.
     */
    protected boolean generateExtra ()
    {
        return true; // says everything is ok
    }

    /**
     * Returns all the attributes that might be accessed. This is used for detecting gold keys and
     * locks at the moment.
     */
    protected Multiset<Prefab.Attribute> findAttrs (Room r)
    {
        Multiset<Prefab.Attribute> set = EnumMultiset.create(Prefab.Attribute.class);
        set.addAll(r.prefab.attributes);
        for (Link link : r.outLinks) {
            set.addAll(findAttrs(link.toRoom));
        }
        return set;
    }

    protected static class Room extends SimpleRoom
        implements Intersectable
    {
        public List<Prefab.Connection> unlinked = Lists.newArrayList();
        public Link inLink;
        public Link loopLink; // the link that closes a loop into this room, if any
        public List<Link> outLinks = Lists.newArrayList();
        public boolean loopHack;

        protected int _pad;
        protected Rectangle _bounds;

        /**
         * Creates a new <code>Room</code> with the specified prefab and padding.
         */
        public Room (Prefab fab, int padding)
        {
            super(fab);
            unlinked.addAll(fab.connections);
            // The shuffle changes the order of connections that have the same type. pluckExit
            // still picks by type before it picks by position.
            Collections.shuffle(unlinked); // don't use the same type of links every time
            _pad = padding;
        }

        /**
         * Walk back to the previous rooms and count rooms visited.
         */
        public int distanceBackTo (Room prior)
        {
            if (prior == this) {
                return 0;
            }
            if (prior == null || inLink == null ||
                    inLink.fromRoom.prefab.type == Prefab.Type.AIRLOCK) {
                // MIN_VALUE is a marker for "not reachable". Adding the small per-room counts to
                // it on the way back still leaves a value far from 1, so the caller's test of 1
                // fails.
                return Integer.MIN_VALUE;
            }
            // Only normal rooms count toward the distance. Halls, ramps and airlocks add 0.
            return inLink.fromRoom.distanceBackTo(prior) +
                   (prefab.type == Prefab.Type.ROOM ? 1 : 0);
        }

        /**
         * Plucks a Connection from the unlinked list, choosing one with a specific orientation.
         */
        public Prefab.Connection pluckExit (final int orientation)
        {
            int dex = Iterables.indexOf(unlinked, new Predicate<Prefab.Connection> () {
                public boolean apply (Prefab.Connection conn) {
                    return conn.orientation == orientation;
                }
            });
            if (dex != -1) {
                return unlinked.remove(dex);
            }

            Log.log.warning("Could not find exit of requested orientation",
                "room", this, "orientation", orientation);
            return pluckExit();
        }

        /**
         * Plucks a Connection from the unlinked list, favoring exits, then links, and finally
         * whichever comes first.
         */
        public Prefab.Connection pluckExit ()
        {
            int dex = Iterables.indexOf(unlinked, Prefab.Connection.Type.EXIT);
            if (dex == -1) {
                dex = Iterables.indexOf(unlinked, Prefab.Connection.Type.LINK);
                if (dex == -1) {
                    dex = 0;
                }
            }

            return unlinked.remove(dex);
        }

        /**
         * Gets an unlinked connection, preferring a disconnected one, or null if there are no
         * unlinked connections.
         */
        public Prefab.Connection getDisconnected ()
        {
            int dex = Iterables.indexOf(unlinked, Prefab.Connection.Type.DISCONNECTED);
            if (dex == -1) {
                dex = 0;
                if (unlinked.isEmpty()) {
                    Log.log.warning("Where is the disconnected link?",
                        "room", this,
                        "inLink", inLink,
                        "outLinks", outLinks,
                        "loopLink", loopLink);
                    return null;
                }
            }
            return unlinked.get(dex);
        }

        /**
         * Plucks the unlinked connection that faces the given one and has the same width.
         */
        public Prefab.Connection pluckUnlinkedMatch (Prefab.Connection toMatch)
        {
            final int matchOrient = (toMatch.orientation + 2) % 4;
            final int matchWidth = toMatch.width;
            // If no connection matches, indexOf returns -1 and remove(-1) throws. Callers must
            // make sure the prefab has a matching connection that faces the other way and has the
            // same width.
            return unlinked.remove(Iterables.indexOf(unlinked, new Predicate<Prefab.Connection> () {
                public boolean apply (Prefab.Connection conn) {
                    return conn.orientation == matchOrient && conn.width == matchWidth;
                }
            }));
        }

        @Override // from SimpleRoom: need to null out the bounds when the location changes
        public void setTranslation (Vector3f newTrans)
        {
            // Bounds are only cleared when the position actually changes. Out links are always
            // updated, because a child can move because of its link length even when this room
            // doesn't move.
            if (!newTrans.equals(_translation)) {
                super.setTranslation(newTrans);
                _bounds = null;
            }
            for (Link link : outLinks) {
                link.updateToTranslation();
            }
        }

        public boolean intersects (Intersectable extra, Room omit)
        {
            if (omit != this && PathingGenerator.intersect(this, extra)) {
                return true;
            }
            for (Link link : outLinks) {
                if (link.intersects(extra, omit)) {
                    return true;
                }
            }
            return false;
        }

        public boolean intersects (List<Room> rooms, List<Link> links)
        {
            // A hall with no out links is a connector at the end of a branch. Such a hall may
            // touch the room it comes from, and must not be reported as colliding with it.
            boolean isNormal = prefab.type != Prefab.Type.HALL || !outLinks.isEmpty();

            // connector hallways with no way out may touch the room they come from, so that
            // room is skipped for them
            for (Room room : rooms) {
                // skip this check if we're a connector hall and we know they're in the list
                if (!isNormal && inLink.fromRoom == room) {
                    continue;
                }
                if (PathingGenerator.intersect(this, room)) {
                    return true;
                }
            }

            for (Link link : links) {
                // A link always touches the room it leads into, so that pair is skipped.
                if (link.toRoom != this && PathingGenerator.intersect(this, link)) {
                    return true;
                }
            }
            // This room is added only after its own checks. Later rooms and links in the walk are
            // checked against it, and it is never checked against itself.
            rooms.add(this);

            for (Link link : outLinks) {
                if (link.intersects(rooms, links)) {
                    return true;
                }
            }
            return false;
        }

        @Override // from SimpleRoom : transform relative to the inlink, if there is one
        public Vector3f getLabelLocation ()
        {
            Vector3f loc = super.getLabelLocation();
            if (inLink != null) {
                loc = loc.add(inLink.toConn.location);
            }
            return loc;
        }

        @Override // from Intersectable
        public Rectangle getBounds ()
        {
            if (_bounds == null) {
                Vector3f min = prefab.bounds.getMinimumExtent();
                Vector3f max = prefab.bounds.getMaximumExtent();
                _bounds = new Rectangle(
                    (int)(min.x + _translation.x - _pad),
                    (int)(min.y + _translation.y - _pad),
                    (int)(max.x - min.x + 2 * _pad),
                    (int)(max.y - min.y + 2 * _pad));
            }
            return _bounds;
        }
        public int getMaxZ ()
        {
            if (loopHack) { // loop pieces never overlap anything in height
                // Half of MIN_VALUE for max z and half of MAX_VALUE for min z mean the z
                // difference in intersect is never positive, so there is no height overlap. Using
                // the halves keeps the subtraction from overflowing.
                return Integer.MIN_VALUE/2;
            }
            return (int)Math.ceil(_translation.z + prefab.bounds.getMaximumExtent().z);
        }

        public int getMinZ ()
        {
            if (loopHack) { // loop pieces never overlap anything in height
                return Integer.MAX_VALUE/2;
            }
            return (int)Math.floor(_translation.z + prefab.bounds.getMinimumExtent().z);
        }

        @Override // from Object
        public String toString ()
        {
            return "Room(" + prefab + ")";
        }
    }

    /**
     * Represents the growable transitions between rooms.
     */
    protected static class Link
        implements Intersectable
    {
        public Room fromRoom;
        public Prefab.Connection fromConn;
        public Room toRoom;
        public Prefab.Connection toConn;
        public final int minLength;
        public int length;
        public int heightDelta;
        public boolean loopHack;

        protected Rectangle _bounds;

        public Rectangle getBounds ()
        {
            // A zero-length link returns null bounds. intersect would throw on that, so callers
            // check length > 0 before they test it.
            if (length == 0) { // a zero-length link takes no space
                return null;
            } else if (_bounds == null) {
                Vector3f from = fromRoom.getTranslation().add(fromConn.location);
                Vector3f to = toRoom.getTranslation().add(toConn.location);

                int minX = (int) Math.min(from.x, to.x),
                    maxX = (int) Math.max(from.x, to.x),
                    minY = (int) Math.min(from.y, to.y),
                    maxY = (int) Math.max(from.y, to.y);

                // The box is widened across the direction of travel by half the connection width
                // plus one. With a width of 4, it grows by 3 on each side.
                int wideness = fromConn.width/2 + 1;
                switch (fromConn.orientation) {
                case 1:
                case 3:
                    minY -= wideness;
                    maxY += wideness;
                    break;

                case 0:
                case 2:
                default:
                    minX -= wideness;
                    maxX += wideness;
                    break;
                }
                _bounds = new Rectangle(
                    minX, minY, maxX - minX + 1, maxY - minY + 1);
            }
            return _bounds;
        }

        public int getMaxZ ()
        {
            if (loopHack) { // loop pieces never overlap anything in height
                return Integer.MIN_VALUE/2;
            }
            return (int)Math.ceil(
                Math.max(fromRoom.getTranslation().z, toRoom.getTranslation().z));
        }

        public int getMinZ ()
        {
            if (loopHack) { // loop pieces never overlap anything in height
                return Integer.MAX_VALUE/2;
            }
            return (int)Math.floor(
                Math.min(fromRoom.getTranslation().z, toRoom.getTranslation().z));
        }

        public boolean intersects (Intersectable extra, Room omit)
        {
            if (length > 0 && PathingGenerator.intersect(this, extra)) {
                return true;
            }
            // never recurse into a loop
            if (toRoom.loopLink == this) {
                return false;
            }
            return toRoom.intersects(extra, omit);
        }

        public boolean intersects (List<Room> rooms, List<Link> links)
        {
            if (length > 0) { // a zero-length link can't intersect anything
                for (Room room : rooms) {
                    // A link always touches its own end rooms, so those are skipped.
                    if (this.fromRoom == room || this.toRoom == room) {
                        continue;
                    }
                    if (PathingGenerator.intersect(this, room)) {
                        return true;
                    }
                }
                for (Link link : links) {
                    if (PathingGenerator.intersect(this, link)) {
                        return true;
                    }
                }
                // Only links that have length are recorded. A zero-length link has no bounds to
                // test against.
                links.add(this);
            }
            // don't recurse on loops
            if (toRoom.loopLink == this) {
                return false;
            }
            return toRoom.intersects(rooms, links);
        }

        public boolean isFarFromEntrance ()
        {
            Room r = fromRoom;
            // This walks back toward the starter. It is true only when a room on the way back,
            // other than the starter, is not trivial.
            while (r.inLink != null) {
                if (!_isTrivial.apply(r.prefab)) {
                    return true;
                }
                r = r.inLink.fromRoom;
            }
            return false;
        }

        /**
         * Lengthens or shortens the link.
         */
        public void adjustLength (int delta)
        {
            setLength(length + delta);
        }

        public void setLength (int newLength)
        {
            if (length != newLength) {
                length = newLength;
                updateToTranslation();
            }
        }

        public void addTransitions (PathingGenerator gen)
        {
            boolean addLeft = gen.useTransitions(fromRoom.prefab),
                    addRight = gen.useTransitions(toRoom.prefab);
            // add the one on the right here
            if (addRight) {
                Prefab rightFab = gen.pickTransition(toConn);
                Room right = new Room(rightFab, gen.getRoomPadding());
                right.setTranslation(new Vector3f(Vector3f.ZERO));

                Room oldToRoom = toRoom;
                Prefab.Connection oldToConn = toConn;

                // The old target gets its connection back, at the front, so that make can pluck it
                // again for the new link from the transition.
                oldToRoom.unlinked.add(0, oldToConn);
                Link oldToInLink = oldToRoom.inLink;
                // This link may be the room's in link or its loop link. The right one is cleared
                // so that make can set it again.
                if (oldToInLink == this) {
                    oldToRoom.inLink = null;
                } else {
                    oldToRoom.loopLink = null;
                }

                // The link gets shorter by the transition's length. The transition starts at the
                // origin, and updateToTranslation below moves it into place.
                length -= lengthOf(rightFab);
                _bounds = null;
                toRoom = right;
                toConn = right.pluckUnlinkedMatch(fromConn);
                right.inLink = this;
                updateToTranslation();

                // length 0 and not expandable: this short link takes no space and is left out of
                // the fill pass. It keeps the loop status that the old link had.
                make(gen, right, oldToRoom, right.unlinked.get(0),
                     0, false, 0, oldToInLink != this);
            }

            // add the one on the left here
            if (addLeft) {
                Prefab leftFab = gen.pickTransition(fromConn);
                Room left = new Room(leftFab, gen.getRoomPadding());

                Room oldFromRoom = fromRoom;
                Prefab.Connection oldFromConn = fromConn;

                // The left transition takes this link's place as the source. The old source then
                // reaches the transition by a new zero-length link.
                oldFromRoom.outLinks.remove(this);
                fromRoom = left;
                fromConn = left.pluckUnlinkedMatch(toConn);
                left.outLinks.add(this);

                length -= lengthOf(leftFab);
                _bounds = null;

                make(gen, oldFromRoom, left, oldFromConn,
                     0, false, 0, false);
            }
        }

        public Room makeFork (PathingGenerator gen, Boolean clockwise)
        {
            // A four-way fork is only used when no direction was asked for and the subclass allows
            // it.
            boolean fourWay = (clockwise == null) && gen.fourwayForkHallOk();

            Room newRoom = gen.pickForkHallway(fromConn, clockwise, fourWay);
            Room oldFromRoom = fromRoom;
            Prefab.Connection oldFromConn = fromConn;

            oldFromRoom.outLinks.remove(this);
            fromRoom = newRoom;
            fromConn = newRoom.pluckUnlinkedMatch(toConn);
            newRoom.outLinks.add(this);
            _bounds = null;
            // This uses the short form of make, so the link into the fork gets the minimum length,
            // is expandable, and may get a random ramp.
            make(gen, oldFromRoom, newRoom, oldFromConn);
            return newRoom;
        }

        public void insert (PathingGenerator gen)
        {
            Room newRoom;
            if (heightDelta != 0) {
                boolean up = heightDelta > 0;
                // Each ramp moves heightDelta back toward zero by one ramp's worth. With a delta
                // of 2, one ramp brings it to 0.
                heightDelta -= RAMP_HEIGHT_DELTA * Math.signum(heightDelta);
                newRoom = new Room(gen.pickRamp(fromConn, up), gen.getRoomPadding());
            } else {
                // When the remaining length is smaller than every hallway, the pick is from all
                // hallways for this key. The length can then go below zero, and the fill loop
                // still stops.
                newRoom = new Room(gen.pickStraightHallway(fromConn, length), gen.getRoomPadding());
            }
            Room oldFromRoom = fromRoom;
            Prefab.Connection oldFromConn = fromConn;

            oldFromRoom.outLinks.remove(this);
            fromRoom = newRoom;
            fromConn = newRoom.pluckUnlinkedMatch(toConn);
            newRoom.outLinks.add(this);

            length -= lengthOf(newRoom.prefab);
            _bounds = null;

            make(gen, oldFromRoom, newRoom, oldFromConn,
                 0, false, 0, false);
        }

        public static Link make (PathingGenerator gen, Room from, Room to, Prefab.Connection fromConn)
        {
            // The starting length becomes the link's minLength, and the link can't shrink below it
            // later.
            int length = gen.minLinkLength();
            Boolean upDown = gen.chooseUpDown(fromConn);
            int heightDelta = 0;
            if (upDown != null) {
                // if there's an up/down route, change the elevation by two levels
                heightDelta = upDown ? RAMP_HEIGHT_DELTA : -RAMP_HEIGHT_DELTA;
                // leave room for a transition on either end that uses one
                if (gen.useTransitions(from.prefab)) {
                    length += TRANSITION_LENGTH;
                }
                if (gen.useTransitions(to.prefab)) {
                    length += TRANSITION_LENGTH;
                }
            }

            // Expandable: the link joins both _expandables and _linksToFill.
            return make(gen, from, to, fromConn, length, true, heightDelta, false);
        }

        public void updateToTranslation ()
        {
            _bounds = null;
            // don't recurse into infinite loops
            if (toRoom.loopLink == this) {
                return;
            }
            // The target is placed so that its connection meets the source connection. It is then
            // pushed along the source orientation by length - 1 and raised by heightDelta.
            toRoom.setTranslation(addLinkOffsets(fromRoom.getTranslation().add(fromConn.location)
                .subtractLocal(toConn.location)));
        }

        public static Link make (
            PathingGenerator gen, Room from, Room to, Prefab.Connection fromConn,
                int length, boolean expandable, int heightDelta, boolean loopLink)
        {
            // Plucking removes the matching connection from the target, so each connection is used
            // by only one link.
            Prefab.Connection toConn = to.pluckUnlinkedMatch(fromConn);
            Link link = new Link(from, fromConn, to, toConn, length, heightDelta, loopLink);
            // Non-expandable links of zero length are skipped, so the fill pass only works on
            // links that need pieces.
            if (expandable || length > 0) {
                gen._linksToFill.add(link);
            }

            if (expandable) {
                // remember this link so it can be grown to make things fit
                gen._expandables.add(link);
            }
            return link;
        }

        protected Link (
            Room from, Prefab.Connection fromConn, Room to, Prefab.Connection toConn, int length,
                int heightDelta, boolean loopLink)
        {
            this.fromRoom = from;
            this.fromConn = fromConn;
            this.toRoom = to;
            this.toConn = toConn;
            this.length = length;
            // minLength is set once from the starting length. A zero-length link therefore can
            // never be grown or shrunk.
            this.minLength = length;
            this.heightDelta = heightDelta;
            from.outLinks.add(this);
            if (loopLink) {
                to.loopLink = this;
            } else {
                to.inLink = this;
                // set the to room's translation, if this is not a loop link
                updateToTranslation();
            }
        }

        protected Vector3f addLinkOffsets (Vector3f v)
        {
            // A length of 1 means the connections touch with no gap. Each unit above that moves
            // the target one step in the GAP_JOINERS direction.
            v.addScaledLocal(GAP_JOINERS[fromConn.orientation], length - 1);
            v.z += heightDelta;
            return v;
        }

        @Override // from Object
        public String toString ()
        {
            return "Link(" + fromRoom + " -> " + toRoom + ")";
        }
    }

    protected interface Intersectable
    {
        /**
         * Gets the bounds in a way that uses the lowest extent, and thereby avoids using
         * z-translation
         */
        public Rectangle getBounds ();

        /**
         * Gets the highest point.
         */
        public int getMaxZ ();

        /**
         * Gets the lowest point.
         */
        public int getMinZ ();
    }

    /**
     * Returns whether the two objects overlap, either directly in 2-D or because the camera
     * projects the height of the one behind onto the one in front.
     */
    protected static boolean intersect (Intersectable o1, Intersectable o2)
    {
        Rectangle r1 = o1.getBounds(), r2 = o2.getBounds();
        // When the x ranges don't overlap, the objects never collide, whatever their height.
        if (r1.x >= r2.x + r2.width || r2.x >= r1.x + r1.width) {
            return false;
        }
        // When the rectangles overlap in both x and y, that counts as a collision even if the z
        // ranges are apart.
        if (r1.y < r2.y + r2.height && r2.y < r1.y + r1.height) {
            return true;
        }
        // the x ranges overlap but the y ranges don't: make r1 the one with the lower y
        if (r1.y > r2.y) {
            Rectangle temp = r1;
            r1 = r2;
            r2 = temp;
            Intersectable tempO = o1;
            o1 = o2;
            o2 = tempO;
        }
        // see whether the back of r1, pushed out by the height difference, reaches r2
        int backOfr1 = r1.y + r1.height;
        int CAMERA_DISTANCE = 10;
        // A gap of more than 10 units in y can't be covered by any height, so the objects don't
        // collide.
        if (backOfr1 + CAMERA_DISTANCE < r2.y) {
            return false;
        }
        // The front object only collides when the back one rises above it. The loopHack values
        // always make this difference negative.
        int Zdiff = o1.getMaxZ() - o2.getMinZ();
        if (Zdiff <= 0) {
            return false;
        }
        float Z_FACTOR = 1.0f;
        // With a y gap of 3 and a z difference of 5, 5 > 3 counts as a collision. With Z_FACTOR at
        // 1, each unit of height covers one unit of y gap.
        return (backOfr1 + Z_FACTOR * Zdiff) > r2.y;
    }

    /** The number of rooms along the key path from the start to the exit. */
    protected int _desiredEndDistance;

    /**
     * The keys are true for up, false for down and null for flat. The values are pick weights, and
     * keys with zero weight are left out.
     */
    protected final Map<Boolean, Float> _elevations = Maps.newHashMapWithExpectedSize(3); // 3 statuses
    protected int _airlocks, _forks;
    protected Room _starter;
    /**
     * This is used as a stack. The newest fork room is the one looked at and removed when placing
     * a gold key.
     */
    protected final LinkedList<Room> _forkRooms = Lists.newLinkedList();

    protected final List<Link> _expandables = Lists.newArrayList();
    protected final List<Link> _linksToFill = Lists.newArrayList();

    protected static final int TRANSITION_LENGTH = 2, RAMP_LENGTH = 5, RAMP_HEIGHT_DELTA = 2;

    /** Debug flag for gold key/door placement. */
    public static final boolean DEBUG_GOLD_DOORS = false;
}
