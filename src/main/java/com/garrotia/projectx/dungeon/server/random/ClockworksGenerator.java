package com.garrotia.projectx.dungeon.server.random;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.samskivert.util.Randoms;
import com.garrotia.math.Vector3f;
import com.garrotia.media.util.AStarPathUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A generator which generates a sprawling clockworks-themed dungeon.
 */
public class ClockworksGenerator extends PathingGenerator
{
    /** A stupid hack for avoiding fitting something that is causing problems. */
    public static final boolean LOOP_FIT_HACK = true;

    /** When we can, bias the generation toward no mid-room. */
    public static final boolean LOOP_MIDROOM_SUPPRESS = true;

    /** Enables loop debugging. */
    public static final boolean DEBUG_LOOPS = false;

    /** Enables treasure generation debugging. */
    public static final boolean DEBUG_TREASURE = false;

    /**
     * A callback for loops, retrieved from their connection point, used for
     * completing the path of the loop.
     */
    protected static class LoopInfo
    {
        public LoopInfo (Room from, Prefab.Connection fromConn,
            Room to, Prefab.Connection toConn)
        {
            _from = from;
            _fromConn = fromConn;
            _to = to;
            _toConn = toConn;
        }

        public boolean build (final ClockworksGenerator gen)
        {
            // first, let's shrink the links we overlap
            for (Link link = _to.inLink; link != _from.inLink;
                    link = link.fromRoom.inLink) {
                gen.tryShrink(link);
            }

            // now time for the terrifying pathfinding

            // length of our intersecting rect(s) depend on the width of the
            // passage to make
            final int width = _fromConn.width;

            // The start point sits one square out from the from-connection and the target two
            // squares out from the to-connection. The path and the link lengths computed later
            // depend on these offsets.
            final Point fromPoint = getLocation(
                _from, _fromConn, 1);
            final Point toPoint = getLocation(
                _to, _toConn, 2);

            // what is the width of a hallway to compare against for bb stuff?
            // as it stands, the test also handles nubs
            final int fatwidth = width + (2*1);
            final int half = fatwidth / 2;
            final int ext = half+1; // +1, so on turns we go just past walls
            // A turn costs twice a diagonal, so the search prefers long straight runs over
            // zigzags.
            final int turnCost = AStarPathUtil.DIAGONAL_COST * 2;

            final int maxLinkLength = gen._spec.get(RandomLevelData.maxLinkLength);

            AStarPathUtil.Stepper stepper = new AStarPathUtil.Stepper () {
                public void considerSteps (int x, int y) {
                    int orient;
                    // The first step has no parent, so it must continue in the from-connection's
                    // facing.
                    if (_node.parent == null) {
                        // next would be from-orient
                        orient = _fromConn.orientation;
                    } else {
                        orient = determineOrient(_node.parent.x, _node.parent.y, x, y);
                    }

                    switch (orient) {
                    case 0:
                        // Straight moves of any length up to the maximum link length cost the same
                        // 10, so one long run is as cheap as one short step.
                        for (int ii = 1; ii <= maxLinkLength; ii++) {
                            // consider going one at a time up to maxlength
                            considerStep(x, y - ii, 10);
                        }

                        // and all that can be turned into one step
                        considerStep(x + half, y - ext, turnCost);
                        considerStep(x - half, y - ext, turnCost);
                        break;

                    case 1:
                        for (int ii = 1; ii <= maxLinkLength; ii++) {
                            // consider going one at a time up to maxlength
                            considerStep(x + ii, y, 10);
                        }

                        // and all that can be turned into one step
                        considerStep(x + ext, y - half, turnCost);
                        considerStep(x + ext, y + half, turnCost);
                        break;

                    case 2:
                        for (int ii = 1; ii <= maxLinkLength; ii++) {
                            // consider going one at a time up to maxlength
                            considerStep(x, y + ii, 10);
                        }

                        // and all that can be turned into one step
                        considerStep(x + half, y + ext, turnCost);
                        considerStep(x - half, y + ext, turnCost);
                        break;

                    default:
                        for (int ii = 1; ii <= maxLinkLength; ii++) {
                            // consider going one at a time up to maxlength
                            considerStep(x - ii, y, 10);
                        }

                        // and all that can be turned into one step
                        considerStep(x - ext, y - half, turnCost);
                        considerStep(x - ext, y + half, turnCost);
                        break;
                    }
                }
            };

            // The orientation a path must arrive with is the reverse of the target connection's
            // facing, e.g. a connection facing 1 must be entered heading 3 ((1 + 2) % 4).
            final int toConnMatchOrient = (_toConn.orientation + 2) % 4;

            AStarPathUtil.ExtendedTraversalPred tpred = new AStarPathUtil.ExtendedTraversalPred () {
                public boolean canTraverse (Object trav, int x, int y) {
                    return true;
                }

                public boolean canTraverse (Object trav, int sx, int sy, int dx, int dy) {
                    // only arrive at the to point when heading into its connection
                    int orient = determineOrient(sx, sy, dx, dy);
                    // The target may only be reached while heading into its connection, so the
                    // last leg always enters straight.
                    if (dx == toPoint.x && dy == toPoint.y) {
                        if (orient != toConnMatchOrient) {
                            return false; // we're early, let's not
                        }
                    }

                    // only ignore the toRoom if we're still heading in the right
                    // orientation, because otherwise that makes for a really
                    // boring tail.
                    // Ditto with fromRoom if heading the same direction as the fromConn
                    Room omit = null;
                    // Omitting a room applies only to straight moves lined up with that room's
                    // connection axis. Even orientations run along y, so x must match, and odd
                    // ones need y to match.
                    if (dx == sx || dy == sy) {
                        // same slant. we should be straight-on
                        if (orient == toConnMatchOrient) {
                            if (toConnMatchOrient % 2 == 0) {
                                if (dx == toPoint.x) {
                                    omit = _to;
                                }

                            } else {
                                if (dy == toPoint.y) {
                                    omit = _to;
                                }
                            }
                        }

                        // and let the fromRoom overlap itself a bit
                        if (orient == _fromConn.orientation) {
                            if (_fromConn.orientation % 2 == 0) {
                                if (dx == fromPoint.x) {
                                    omit = _from;
                                }

                            } else {
                                if (dy == fromPoint.y) {
                                    omit = _from;
                                }
                            }
                        }
                    }

                    // we turn _after_ the specified point
                    switch (orient) {
                    case 0:
                        if (sx == dx) {
                            _rect.setBounds(dx - half, dy, fatwidth, sy - dy);
                        } else {
                            // turning on this square
                            _rect.setBounds(dx - half, dy, fatwidth, fatwidth);
                        }
                        break;

                    case 1:
                        if (sy == dy) {
                            _rect.setBounds(sx, sy - half, dx - sx, fatwidth);
                        } else {
                            _rect.setBounds(sx - half, dy - half, fatwidth, fatwidth);
                        }
                        break;

                    case 2:
                        if (sx == dx) {
                            _rect.setBounds(sx - half, sy, fatwidth, dy - sy);
                        } else {
                            _rect.setBounds(dx - half, sy - half, fatwidth, fatwidth);
                        }
                        break;

                    default:
                        if (sy == dy) {
                            _rect.setBounds(dx, dy - half, sx - dx, fatwidth);
                        } else {
                            _rect.setBounds(dx - half, dy - half, fatwidth, fatwidth);
                        }
                        break;
                    }

                    // The omitted room lets a straight run overlap its own start or end room;
                    // every other room in the starter blocks the step.
                    return !gen._starter.intersects(_sect, omit);
                }

                protected Rectangle _rect = new Rectangle();
                protected Intersectable _sect = new Intersectable() {
                    protected int _maxZ;
                    protected int _minZ;

                    {
                        // The vertical span covers both endpoints, rounded outward, e.g. heights
                        // 2.5 and 4.2 give a span of 2 to 5.
                        float fromZ = _from.getTranslation().add(_fromConn.location).z;
                        float toZ = _to.getTranslation().add(_toConn.location).z;
                        _maxZ = (int)Math.ceil(Math.max(fromZ, toZ));
                        _minZ = (int)Math.floor(Math.min(fromZ, toZ));
                    }

                    public Rectangle getBounds() {
                        return _rect;
                    }

                    // TODO: we could constrain this somewhat, kinda hacky
                    public int getMaxZ () {
                        // The max and min Z bounds are deliberately inverted to extreme values;
                        // the Z range computed in the initializer above is not used by these
                        // getters.
                        return Integer.MIN_VALUE / 2;
                    }

                    public int getMinZ () {
                        return Integer.MAX_VALUE / 2;
                    }

                    public String toString () {
                        return "loop tester";
                    }
                };
            };

            List<Point> path = AStarPathUtil.getPath(
                tpred, stepper, null, 8, fromPoint.x, fromPoint.y, toPoint.x, toPoint.y, false);

            // When no path exists, nothing has been built yet, so returning false leaves the
            // generator unchanged.
            if (path == null) {
                Log.log.debug("Loop building could not find a path.", new Object[0]);
                return false;
            }

            // construct the loop by passing through our list of points
            Room fromRoom = _from;
            Prefab.Connection fromConn = _fromConn;
            int length = 0;

            // seeded from the exterior of fromPoint
            Point lastPoint = getLocation(
                _from, _fromConn, -1);
            // add toLoc point
            path.add(getLocation(
                _to, _toConn, 0));

            // when make fits, they will accept _ANY_ np, as we're in the endgame,
            // although this hack is no longer necessary, because as long as we
            // only loop up one level, the makeFits can still fit no problem.
            boolean fakeFork = LOOP_FIT_HACK;

            // note how the required delta starts with the real height difference,
            // but ultimately ends with what must be applied to the _final_ link -
            // the to link
            float fromHeight = _from.getTranslation().add(_fromConn.location).z;
            float toHeight = _to.getTranslation().add(_toConn.location).z;
            // This remaining height must be consumed by the links along the path; it is truncated
            // toward zero.
            int requiredHeightDelta = (int)(toHeight - fromHeight);

            for (Point p : path) {
                // Axis-aligned points only extend the current straight run; a diagonal point marks
                // a turn that needs an elbow piece.
                if (p.x == lastPoint.x) {
                    length += Math.abs(p.y - lastPoint.y);

                } else if (p.y == lastPoint.y) {
                    length += Math.abs(p.x - lastPoint.x);

                } else {
                    int orient = determineOrient(
                        lastPoint.x, lastPoint.y, p.x, p.y);

                    Room elbow = new Room(
                        gen.pickElbowHallway(fromConn, orient), gen.getRoomPadding());

                    if (fakeFork) {
                        elbow.loopHack = true;
                    }

                    // insert our connector. As we increase in length, try
                    // to increase in height
                    int heightDelta = getLinkHeightDelta(
                        gen, fromRoom, elbow, fromConn, length, requiredHeightDelta);
                    // Whatever rise a link takes is subtracted, so the closing link receives only
                    // the remainder.
                    requiredHeightDelta -= heightDelta;

                    Link link = Link.make(
                        gen, fromRoom, elbow, fromConn, length, false, heightDelta, false);

                    if (fakeFork) {
                        link.loopHack = true;
                    }

                    fromRoom = elbow;

                    // The elbow's one remaining unlinked connection becomes the start of the next
                    // run.
                    fromConn = elbow.unlinked.remove(0);
                    length = 0;
                }

                lastPoint = p;
            }

            // Putting the to-connection back into unlinked lets Link.make attach to it.
            _to.unlinked.add(_toConn);
            int heightDelta = getLinkHeightDelta(
                gen, fromRoom, _to, fromConn, length, requiredHeightDelta);
            requiredHeightDelta -= heightDelta;
            Link link = Link.make(
                gen, fromRoom, _to, fromConn, length, false, heightDelta, true);

            if (fakeFork) {
                link.loopHack = true;
            }

            // finally, back out the to room whenever we're attempting a fit
            // against it. This will cause the piece to be fully reconsidered,
            // and, so long as we're not going horribly wrong somewhere, then
            // the makeFits will loop this at most one time.
            final boolean lengthCouldDiffer = false;
            // The closing link is detached from the target room's out-links and kept only as
            // loopLink.
            if (fakeFork && !lengthCouldDiffer) {
                _to.outLinks.remove(link);
                // note that the loopLink is only currently used for building
                // erroneously unfitted links.
                _to.loopLink = link;
            }

            // Success requires that the links absorbed all of the height difference exactly.
            boolean heightWorked = (requiredHeightDelta == 0);
            if (!heightWorked) {
                Log.log.debug("Could not align heights during loop building.", new Object[0]);
            }

            return heightWorked;
        }

        /**
         * Get the change in height for the specified link.
         * Note that this is a slightly stupid metric. It does not take into
         * account that it's actually the difference in height between the
         * endpoints of the link, it simply takes the link as a straightaway,
         * and tries to go up, going as far up as it possibly can.
         */
        protected int getLinkHeightDelta (
            ClockworksGenerator gen, Room from, Room to,
            Prefab.Connection fromConn, int length, int totalHeightDelta)
        {
            // Each room endpoint takes two squares away from the usable straight length.
            if (from.prefab.type == Prefab.Type.ROOM) {
                length -= 2;
            }

            if (to.prefab.type == Prefab.Type.ROOM) {
                length -= 2;
            }

            // at most one ramp (a rise of 2) every 5 segments
            int ramps = Math.min(length / 5, Math.abs(totalHeightDelta / 2));
            if (ramps == 0) {
                return 0;
            }

            boolean upDown = (totalHeightDelta > 0);
            // If the connection cannot ramp in that direction, the link stays flat and the
            // remainder carries to the next link.
            if (!gen.canRamp(fromConn, upDown)) {
                return 0;
            }

            // no fair moving up too high, either. There are no checks here.
            return (ramps * 2) * (upDown ? 1 : -1);
        }

        /**
         * Orientation 0 is decreasing y, 1 increasing x, 2 increasing y and 3 decreasing x.
         */
        protected int determineOrient (int sx, int sy, int dx, int dy)
        {
            // determine the orientation
            if (dx == sx) {
                return (dy > sy) ? 2 : 0;

            } else if (dy == sy) {
                return (dx > sx) ? 1 : 3;

            } else {
                // must determine from how distant we are from a room
                // kinda hacked, but does nicely compensate for how
                // determine orient gets called, wherein we end up on corners
                if (Math.abs(dx - sx) == (2 + (_fromConn.width / 2))) {
                    // far enough away for _a_ turn, that we can work from there
                    return (dy > sy) ? 2 : 0;

                } else {
                    // we're just _leaving_ a bend, we want to continue to work on that
                    return (dx > sx) ? 1 : 3;
                }
            }
        }

        protected Point getLocation (Room room, Prefab.Connection conn, int padding)
        {
            Vector3f loc = room.getTranslation().add(conn.location);
            // move from the connection by padding squares in its orientation
            loc.addScaledLocal(GAP_JOINERS[conn.orientation], padding);
            // Coordinates are truncated to ints, so fractional positions snap toward zero.
            return new Point((int)loc.x, (int)loc.y);
        }

        protected Room _from, _to;
        protected Prefab.Connection _fromConn, _toConn;
    }

    protected static enum DangerBranch {
        ENTRANCE("entrance_"), DANGER("_danger_"), REWARD("_reward");

        DangerBranch (String filenameStr) {
            pred = filenamePred(filenameStr);
        }

        final public Predicate<Prefab> pred;
    };

    @Override
    public void addStartDetails (List<Object> details) {
        super.addStartDetails(details);
        details.addAll(Arrays.asList(
                           (Object) "desiredGoldDoors", _desiredGoldDoors,
                           "desiredBattles", _desiredBattles,
                           "desiredForks", _desiredForks));
    }

    @Override
    public void addEndDetails (List<Object> details) {
        super.addEndDetails(details);
        details.addAll(Arrays.asList(
                           (Object) "loops", _loops, "dangerRoom", _dangerRoom));
    }

    @Override
    protected void init ()
    {
        super.init();

        int size = _spec.get(RandomLevelData.size);
        _desiredGoldDoors = Math.min(_spec.get(RandomLevelData.maxGoldDoors),
                                     calculateChance(size, _spec.get(RandomLevelData.goldDoorChance)));

        _desiredForks = calculateChance(size, _spec.get(RandomLevelData.forkChance));

        _desiredBattles = Math.max(_spec.get(RandomLevelData.finalBattle) ? 1 : 0,
                calculateChance(size, _spec.get(RandomLevelData.battleChance)));
    }

    @Override
    protected boolean isFinished ()
    {
        // Loops are built only after every loop room is matched and the base generator is done; a
        // failed loop build makes the level unfinished.
        return _unfulfilledLoopRooms.isEmpty() && super.isFinished() && buildLoops();
    }

    @Override
    protected boolean useTransitions (Prefab fab)
    {
        switch (fab.type) {
        case ROOM:
        case AIRLOCK:
            return !fab.attributes.contains(Prefab.Attribute.NO_TRANSITION);
        default:
            return false;
        }
    }

    @Override
    protected boolean useAirlocks ()
    {
        return true;
    }

    @Override
    protected int getRoomPadding ()
    {
        // add a bit more buffer space to our rooms
        return 1;
    }

    @Override
    protected boolean forkOk ()
    {
        // we need a main trunk that has room to grow
        return _forks < _desiredForks && (!hasExit() || _rooms < _spec.get(RandomLevelData.size));
    }

    @Override
    protected boolean fourwayForkHallOk ()
    {
        // A four-way fork needs at least two forks still wanted, and even then it is taken only
        // half the time.
        return _desiredForks-1 > _forks && Randoms.threadLocal().getBoolean();
    }

    protected boolean canAddLoop ()
    {
        return _loops < _spec.get(RandomLevelData.maxLoops);
    }

    /**
     * Manipulate the end distance if necessary.
     */
    @Override
    protected int calculateEndDistance (int size)
    {
        // The end lands between size minus a third of size and size, e.g. size 12 gives 8 to 12.
        return size - Randoms.threadLocal().getInt((size / 3) + 1);
    }

    protected boolean buildLoops ()
    {
        // This stops at the first loop that fails; loops built before it stay built.
        for (LoopInfo loop : _loopInfos) {
            if (!loop.build(this)) {
                return false;
            }
        }

        return true;
    }

    public Room pickLoopMidRoom (final Prefab.Connection matchConn)
    {
        // Half the time no mid-room is used, so the loop joins the fork connection directly.
        if (LOOP_MIDROOM_SUPPRESS && Randoms.threadLocal().getBoolean()) {
            // this forces us to always match up the loop with matchConn,
            // making orientation and length simpler.
            return null;
        }

        // Candidates are keyed by the connection rotated 180 degrees, i.e. the side that faces
        // matchConn.
        int key = matchConn.getRotatedKey(2);

        List<Prefab> candidates = _fabset.rooms.get(key);
        List<Predicate<Prefab>> filters = Lists.newArrayList();
        filters.add(_exclusiveTagsPred);

        // TODO: these could still be on for many simple rooms
        filters.add(Generator.not(Prefab.Attribute.HAS_GOLD_KEY));
        filters.add(Generator.not(Prefab.Attribute.HAS_GOLD_DOOR));

        filters.add(Generator.not(Prefab.Attribute.BATTLE_EVENT));

        // no trivial, no forking, gogogo!
        filters.add(Generator.not(Prefab.Attribute.TRIVIAL));
        filters.add(_noFork);

        // a connection with matchConn's orientation is required, so the
        // direction of the room matters.
        filters.add(new Predicate<Prefab>() {
            public boolean apply (Prefab p) {
                for (Prefab.Connection conn : p.connections) {
                     if (conn.orientation == matchConn.orientation) {
                         return true;
                     }
                }
                return false;
            }
        });

        // make it so
        candidates = smartFilter(candidates, Predicates.<Prefab>and(filters));
        if (candidates.isEmpty()) {
            return null;
        }

        return pickRoom(candidates);
    }

    @Override
    protected Generator.SimpleRoom noteRoomAdded (Generator.SimpleRoom room)
    {
        super.noteRoomAdded(room);

        // Rooms with a disconnected-type connection open a loop that must later be closed.
        boolean isLoop = !_noDisconnects.apply(room.prefab);

        // TODO: we may not want unfulfillable loops to go up over skipPaths, etc...
        // ... even though it's fun
        @SuppressWarnings("unused")
        int loopy = Math.max(0, room.prefab.connections.size() - (isLoop ? 3 : 2));

        if (isLoop) {
            _loops++;
            _unfulfilledLoopRooms.add((Room) room);
        }

        return room;
    }

    @Override
    protected List<Predicate<Prefab>> getRoomFilters (int nextEndDistance, Boolean goldKey)
    {
        List<Predicate<Prefab>> preds = super.getRoomFilters(nextEndDistance, goldKey);

        preds.add(NO_DANGER);

        boolean onMainPath = !hasExit();
        int battlesNeeded = 0;
        int goldDoorsNeeded = 0;
        // Before the first room exists the needs stay zero, so the first room is never forced to
        // have a battle or gold door.
        if (_rooms >= 1) {
            battlesNeeded = _desiredBattles -
                _attributes.count(Prefab.Attribute.BATTLE_EVENT);
            goldDoorsNeeded = _desiredGoldDoors -
                _attributes.count(Prefab.Attribute.HAS_GOLD_DOOR);
        }

        if (battlesNeeded <= 0 || !onMainPath) {
            // no battles once we have enough, nor off the main path
            preds.add(Generator.not(Prefab.Attribute.BATTLE_EVENT));
        }

        if (!canAddLoop()) {
            preds.add(_noDisconnects);
        }

        if (onMainPath) {
            Room lastRoom = getLastRoom();
            if (lastRoom == null) {
                // there's a chance we're a fresh start, so there's no lastRoom
                // so don't check it.
            } else if (goldDoorsNeeded <= 0) {
                preds.add(Generator.not(Prefab.Attribute.HAS_GOLD_DOOR));

            } else if (lastRoom.prefab.type == Prefab.Type.AIRLOCK) {
                // otherwise, no gold door right after an airlock
                preds.add(not(softAttributePred(Prefab.Attribute.HAS_GOLD_DOOR)));
                goldDoorsNeeded = 0;
            }

            // save the last battle for the end
            boolean suppressEarlyBattle = _spec.get(RandomLevelData.finalBattle)
                && battlesNeeded == 1 && nextEndDistance > 1;

            if (suppressEarlyBattle) {
                preds.add(not(softAttributePred(Prefab.Attribute.BATTLE_EVENT)));
            }

            int need = Math.max(goldDoorsNeeded, 0) + Math.max(battlesNeeded, 0);
            // If the remaining needs exceed the rooms left before the end, battles are pushed
            // first and gold doors half the time.
            if (need > (nextEndDistance - 1)) {

                if (battlesNeeded > 0 && !suppressEarlyBattle) {
                    preds.add(softAttributePred(Prefab.Attribute.BATTLE_EVENT));

                } else if (goldDoorsNeeded > 0) {
                    if (Randoms.threadLocal().getChance(2)) {
                        preds.add(softAttributePred(Prefab.Attribute.HAS_GOLD_DOOR));
                    }
                }
            }

        } else {
            if (goldDoorsNeeded <= 0) {
                // no more except as needed
                preds.add(not(Prefab.Attribute.HAS_GOLD_DOOR));

            } else {
                // if we still need gold doors, prefer them here
                preds.add(softAttributePred(Prefab.Attribute.HAS_GOLD_DOOR));
            }

            if (_rooms < _spec.get(RandomLevelData.size)) {
                // on forks, filter trivials if we're not nearing completion
                preds.add(not(_isTrivial));

            } else {
                // else only allow trivials
                preds.add(_isTrivial);
            }
        }

        return preds;
    }

    @Override
    protected boolean generateExtra ()
    {
        // if we failed to close off all our loops, we failed! Good day!
        if (!_unfulfilledLoopRooms.isEmpty()) {
            Log.log.debug("Couldn't fulfill a loop.", new Object[0]);
            return false;
        }

        ensureSizeAndTreasure();

        if (Randoms.threadLocal().getProbability(_spec.get(RandomLevelData.dangerRoom))) {
            addDangerRoom();
        }

        return true;
    }

    protected void ensureSizeAndTreasure ()
    {
        int itr = 0;

        // if we're not done, try to fill in a fork...
        // and haven't surpassed the max number of attempts.
        while ((_rooms < _spec.get(RandomLevelData.size) ||
                    needsTreasure() || needsMinerals()) &&
                   (itr++ < 20 || itrFailure("Breaking iteration",
                     "rooms", _rooms, "treasure?", needsTreasure(),
                     "minerals?", needsMinerals()))) {

            // prefer forking from links deep in the map
            List<Link> forkLinks = smartFilter(_expandables, new Predicate<Link>() {
                public boolean apply(Link l) {
                    return l.isFarFromEntrance();
                }
            });
            if (forkLinks.isEmpty()) {
                forkLinks = _expandables;
            }

            // This assumes _expandables is non-empty; pick returns null on an empty list, and
            // makeFork would then fail.
            Link link = Randoms.threadLocal().pick(forkLinks, null);
            Room newRoom = link.makeFork(this, null);

            int nextEndDistance = 1;
            if (_rooms < _spec.get(RandomLevelData.size)) {
                nextEndDistance = 2; // kinda hacky
            }

            generate(newRoom, false, false, nextEndDistance, true);
        }
    }

    protected void addDangerRoom ()
    {
        // we take a link from our links, and wedge the danger rooms between
        // the endpoints of that link: the entrance takes the link's place,
        // leads south to the danger room and its reward, and continues on
        // to the original destination room.

        // we filter our links to east/west orientations.
        List<Link> links = Lists.newArrayList(Iterables.filter(_expandables,
            new Predicate<Link>() {
            public boolean apply(Link l) {
                // Only east or west facing links are used so that the entrance can lead south from
                // the middle of the link.
                return (l.fromConn.orientation % 2 == 1);
            }
        }));

        // kind of hacky pathing to reuse stuff
        while (true) {
            Link oldLink = Randoms.threadLocal().pluck(links, null);
            if (oldLink == null) {
                Log.log.debug("Could not add danger room.", new Object[0]);
                return;
            }

            Room oldFromRoom = oldLink.fromRoom;
            Room oldToRoom = oldLink.toRoom;
            Prefab.Connection oldToConn = oldLink.toConn;

            // do the actual surgery, stealing away the room as required.
            oldFromRoom.outLinks.remove(oldLink);
            oldToRoom.inLink = null;

            // hold aside the links we're about to make so we can check them
            List<Link> dangerLinks = Lists.newArrayList();
            Room entrance = pickDangerRoom(oldLink.fromConn, DangerBranch.ENTRANCE);
            dangerLinks.add(Link.make(this, oldFromRoom, entrance, oldLink.fromConn));

            // The entrance's south exit (orientation 2) leads to the danger room; its remaining
            // exit reconnects to the original destination.
            Prefab.Connection conn = entrance.pluckExit(2);
            Room danger = pickDangerRoom(conn, DangerBranch.DANGER);
            dangerLinks.add(Link.make(this, entrance, danger, conn));

            conn = danger.pluckExit();
            Room reward = pickDangerRoom(conn, DangerBranch.REWARD);
            dangerLinks.add(Link.make(this, danger, reward, conn));

            oldToRoom.unlinked.add(oldToConn);
            dangerLinks.add(Link.make(this, entrance, oldToRoom, entrance.pluckExit()));

            // On success the new rooms are recorded only now, so a failed fit leaves the room
            // counts untouched.
            if (makeFit()) {
                // we're done, no backout necessary
                _expandables.remove(oldLink);
                _linksToFill.remove(oldLink);

                noteRoomAdded(entrance);
                noteRoomAdded(danger);
                noteRoomAdded(reward);

                // make note of that.
                _dangerRoom = true;

                return;
            }

            // clean up the dangerLinks
            _expandables.removeAll(dangerLinks);
            _linksToFill.removeAll(dangerLinks);
            // reconnect
            oldFromRoom.outLinks.add(oldLink);
            oldToRoom.inLink = oldLink;
            oldLink.updateToTranslation();

            // try again
        }
    }

    protected Room pickDangerRoom (Prefab.Connection matchConn, DangerBranch danger)
    {
        int key = matchConn.getRotatedKey(2);
        // all reward rooms are end rooms.
        int nextEndDistance = (danger == DangerBranch.REWARD) ? 0 : 1;
        List<Prefab> candidates = pickRoomSet(nextEndDistance).get(key);
        List<Predicate<Prefab>> preds = Lists.newArrayList();
        preds.add(_depthPred);
        preds.add(IS_DANGER);
        preds.add(danger.pred);

        return new Room(pick(candidates, preds, true), getRoomPadding());
    }

    /**
     * Prepare our loop!
     */
    @Override
    protected boolean buildSpecial (Room current, boolean mainPath, Prefab.Connection conn)
    {
        // Off the main path, first try closing the most recent open loop.
        if (!mainPath && // and we're not flowing on the main train

                !_unfulfilledLoopRooms.isEmpty() && // and we have loose ends
                tryBuildLoop(current, _unfulfilledLoopRooms.getLast(), conn)) {
            // we've just built a loop out of a regular join
            return true;
        }

        if (!mainPath && // and it's on a different branch
                canAddLoop() &&
                !_forkRooms.isEmpty()) { // and we have a branch point

            Room prevFork = _forkRooms.getLast();
            // A new loop back to a fork is tried only when the fork is exactly one room behind.
            if (current.distanceBackTo(prevFork) == 1) {

                // loop back to the fork one room behind us
                if (tryBuildLoop(current, prevFork, conn)) {
                    _forkRooms.removeLast();
                    _loops++;
                    return true;
                }
            }
        }

        return super.buildSpecial(current, mainPath, conn);
    }
    /**
     * Determine whether we can loop to loopRoom and add a loop or two, setting
     * it up as a new midRoom node if need be.
     */
    protected boolean tryBuildLoop (Room current, Room loopRoom, Prefab.Connection conn)
    {
        // we're coming in from conn, we need to go back in the midroom
        // or, we're already leaving it on an outlink; this path works both
        // uses for our fork-node loop.
        int distance = current.distanceBackTo(loopRoom);
        // Only a loop room that is the current room itself or its direct predecessor can be
        // joined.
        if (distance < 0) {
            return false;

        } else if (distance > 1) {
            // something's awry, we can't hook up the loop
            return false;
        }

        Prefab.Connection loopConn;
        // A disconnected incoming connection can serve as the loop end directly; otherwise the
        // loop room needs a spare disconnected one.
        if (conn.type == Prefab.Connection.Type.DISCONNECTED) {
            // disconnects are easy
            loopConn = conn;

        } else if ((loopConn=loopRoom.getDisconnected()) == null) {
            // we need disconnects to pull this off, sorry
            return false;
        }

        if (loopConn.width != conn.width) {
            // the connected hallway will need to match width
            Log.log.debug("Can't fulfill, the width is wrong.",
                          new Object[0]);
            return false;
        }

        // we might end up on the midroom, calculate our actual endpoints
        if (loopRoom == current) {
            // midpiece from a branch back to itself.
            if (loopRoom.outLinks.isEmpty()) {
                Log.log.debug("Loop room has no outlinks?",
                                "room", loopRoom);
                return false;
            }

            // first, grab the future loop's outbound fromConn,
            // this will be our fork link
            Link outLink = loopRoom.outLinks.get(0);
            if (outLink.fromConn.width != loopConn.width) {
                Log.log.debug("Loop room has non-matching width, can't fulfill.",
                              new Object[0]);
                return false;
            }

            // determine which way round we go, stepping clockwise from the
            // outlink and checking whether we hit the entry first
            int orient = outLink.fromConn.orientation;
            boolean clockwise = true;
            while (orient != loopConn.orientation) {
                if (orient == loopRoom.inLink.toConn.orientation) {
                    clockwise = false;
                    break;
                }
                orient = (orient + 1) % 4;
            }

            Room fork = outLink.makeFork(this, clockwise);

            // grab the next point from the new fork
            Prefab.Connection forkConn = fork.pluckExit();
            Room midRoom;
            if ((midRoom=pickLoopMidRoom(forkConn)) != null) {
                // add it! And reset our from:
                Link.make(this, fork, midRoom, forkConn);
                current = midRoom;
                conn = midRoom.pluckExit();
            } else {
                // use fork as from
                current = fork;
                conn = forkConn;
            }
        }

        _loopInfos.add(new LoopInfo(loopRoom, loopConn, current, conn));

        int maxLinkLength = _spec.get(RandomLevelData.maxLinkLength);

        // also, ensure that everything from origin to midpoint is shrink-worthy
        // note: the midRoom itself will NEVER want to shrink
        for (Link link = current.inLink; link != loopRoom.inLink; link = link.fromRoom.inLink) {
            link.setLength(maxLinkLength);
            _expandables.remove(link);
        }

        // lastly, remove ourselves from the loop list
        loopRoom.unlinked.remove(loopConn);
        _unfulfilledLoopRooms.remove(loopRoom);

        return true;
    }

    protected final LinkedList<Room> _unfulfilledLoopRooms = Lists.newLinkedList();
    protected final List<LoopInfo> _loopInfos = Lists.newArrayList();

    protected int _desiredGoldDoors, _desiredBattles;
    protected int _desiredForks;
    protected int _loops;
    protected boolean _dangerRoom; /* stats */

    protected static final Predicate<Prefab> IS_DANGER = new PrefPred(
        PrefPred.Importance.REQUIRED, "isDangerRoom") {
        public boolean apply (Prefab fab) {
            return fab.filename.contains("/danger/");
        }
    };

    protected static final Predicate<Prefab> NO_DANGER = not(IS_DANGER);
}
