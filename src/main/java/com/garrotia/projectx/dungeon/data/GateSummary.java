package com.garrotia.projectx.dungeon.data;

import com.samskivert.util.Randoms;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.util.GateUtil;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Represents a dungeon gate.
 */
public class GateSummary extends SimpleStreamableObject
    implements DSet.Entry, DungeonCodes
{
    /**
     * Represents a wheel made up of wedges.
     */
    public abstract static class Wheel extends SimpleStreamableObject
    {
        /**
         * Creates a new wheel with the specified wedges.
         */
        public Wheel (Wedge[] wedges)
        {
            _wedges = wedges;
        }

        /**
         * No-arg constructor for deserialization.
         */
        public Wheel ()
        {
        }

        /**
         * Returns <code>true</code> if this wheel has a parameterized Town wedge
         */
        public boolean hasSubtown ()
        {
            // Relies on town ids being positive, since 0 means there is no subtown.
            return getSubtownId() > 0;
        }

        /**
         * Gets the subtown wedge id if this wheel has one, or <code>0</code>.
         */
        public int getSubtownId ()
        {
            // Only the first Subtown wedge counts, and any later ones are ignored.
            for (Wedge wedge : _wedges) {
                if (wedge instanceof Subtown) {
                    return ((Subtown)wedge).getTownId();
                }
            }
            return 0;
        }

        /**
         * Returns <code>true</code> if this wheel contains at least one lobby.
         */
        public boolean hasLobby ()
        {
            for (Wedge wedge : _wedges) {
                if (wedge.isLobby()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the wheel's entries.
         */
        public Wedge[] getWedges ()
        {
            return _wedges;
        }

        /**
         * Returns the index of the wedge at the given [absolute] position/time.
         */
        public int getWedgeIndex (float position, long when)
        {
            // Takes off the rotation at the given time before the lookup, so subclasses only deal
            // with the relative position.
            return getWedgeIndex(getRelativePosition(position, when));
        }

        /**
         * Returns the index of the wedge at the given relative position.
         */
        public abstract int getWedgeIndex (float position);

        /**
         * Returns the boundary between the wedge at the given [absolute] position/time and the
         * next: -1, 0, or 1 for left, inside, and right respectively.
         */
        public int getWedgeBoundary (float position, long when)
        {
            return getWedgeBoundary(getRelativePosition(position, when));
        }

        /**
         * Returns the boundary between the wedge at the given relative position and the next:
         * -1, 0, or 1 for left, inside, and right respectively.
         */
        public abstract int getWedgeBoundary (float position);

        /**
         * Returns the [absolute] position of the wedge at the given index at the given time.
         */
        public float getWedgePosition (int index, long when)
        {
            return getAbsolutePosition(getWedgePosition(index), when);
        }

        /**
         * Returns the relative position of the given wedge (the position when the rotation is
         * zero).
         */
        public abstract float getWedgePosition (int index);

        /**
         * Converts an absolute position of the wheel at the given time into one relative to the
         * zeroth degree point.
         */
        public float getRelativePosition (float absolute, long when)
        {
            // The result is normalized, so an angle that wraps past the full turn still maps onto
            // the wedge lengths.
            return FloatMath.normalizeAngle(absolute - getRotation(when));
        }

        /**
         * Converts a position relative to the zeroth degree point at the given time into an
         * absolute angle.
         */
        public float getAbsolutePosition (float relative, long when)
        {
            // This is the inverse of getRelativePosition for the same time.
            return FloatMath.normalizeAngle(getRotation(when) + relative);
        }

        /**
         * Returns the rotation of the wheel at the given time.
         */
        public abstract float getRotation (long when);

        /**
         * Returns the direction of the wheel: -1, 0, or 1
         */
        public abstract int getDirection ();

        /** The entrances to the wheel. */
        protected Wedge[] _wedges;
    }

    /**
     * A wheel that spins around according to some formula.
     */
    public static class Constant extends Wheel
    {
        public Constant (Wedge[] wedges, float velocity, float[] lengths, long start)
        {
            // The lengths array is kept by reference, and wedge i is assumed to span lengths[i].
            super(wedges);
            _velocity = velocity;
            _lengths = lengths;
            _start = start;
        }

        /**
         * No-arg constructor for deserialization.
         */
        public Constant ()
        {
        }

        @Override
        public int getWedgeIndex (float position)
        {
            return GateUtil.getWedgeIndex(_lengths, position);
        }

        @Override
        public int getWedgeBoundary (float position)
        {
            return GateUtil.getWedgeBoundary(_lengths, position);
        }

        @Override
        public float getWedgePosition (int idx)
        {
            return GateUtil.getWedgePosition(_lengths, idx);
        }

        @Override
        public float getRotation (long when)
        {
            return GateUtil.getRotation(_velocity, _start, when);
        }

        @Override
        public int getDirection ()
        {
            // A negative velocity gives -1 and a zero velocity gives 0, meaning the wheel does not
            // spin.
            return (int)Math.signum(_velocity);
        }

        /** The velocity of the wheel. */
        protected float _velocity;

        /** The lengths of the wedges. */
        protected float[] _lengths;

        /** The time at which the wheel started spinning. */
        protected long _start;
    }

    /**
     * A wheel whose wedge is picked at random.
     */
    public static class Random extends Wheel
    {
        public Random (Wedge[] wedges)
        {
            super(wedges);
        }

        /**
         * No-arg constructor for deserialization.
         */
        public Random ()
        {
        }

        @Override
        public int getWedgeIndex (float position)
        {
            // The result is random on every call, so two calls for the same position can disagree.
            // It throws if there are no wedges.
            return Randoms.RAND.getInt(_wedges.length);
        }

        @Override
        public int getWedgeBoundary (float position)
        {
            // There is never a boundary on a random wheel, because it has no positions.
            return 0;
        }

        @Override
        public float getWedgePosition (int idx)
        {
            return 0f;
        }

        @Override
        public float getRotation (long when)
        {
            return 0f;
        }

        @Override
        public int getDirection ()
        {
            return 0;
        }
    }

    /**
     * Represents an entry on a wheel.
     */
    public static abstract class Wedge extends SimpleStreamableObject
    {
        /**
         * Get this wedge's name.
         */
        public String getName (ProjectXContext ctx)
        {
            return "";
        }

        /**
         * Get this wedge's icon.
         */
        public String getIcon (ProjectXContext ctx)
        {
            return "pawn";
        }
        
        /**
         * Get this wedge's colorizations.
         */
        public ColorizationConfig[] getColorizations (ProjectXContext ctx)
        {
            return new ColorizationConfig[0];
        }
        
        /**
         * Get this wedge's description.
         */
        public String getDescription (ProjectXContext ctx)
        {
            return "";
        }

        /**
         * Returns whether or not this wedge represents a lobby.
         */
        public boolean isLobby ()
        {
            return false;
        }

        /**
         * Returns whether or not this wedge is a free entry option.
         */
        public boolean isFree ()
        {
            return false;
        }

        /**
         * Returns whether or not this wedge is restricted.
         */
        public boolean isRestricted ()
        {
            return false;
        }
    }

    /**
     * A Level wedge.
     */
    public static class Level extends Wedge
    {
        /**
         * The name and description are translation keys resolved through ctx. The icon and
         * colorizations are used as given.
         */
        public Level (String name, String icon, ColorizationConfig[] colorizations,
            String description, boolean lobby, boolean free, boolean restricted)
        {
            _name = name;
            _icon = icon;
            _colorizations = colorizations;
            _description = description;
            _lobby = lobby;
            _free = free;
            _restricted = restricted;
        }

        /**
         * No-arg constructor for deserialization.
         */
        public Level ()
        {
        }

        @Override
        public String getName (ProjectXContext ctx)
        {
            // Translated in the dungeon bundle at display time, not when the wedge is built.
            return ctx.xlate(DUNGEON_MSGS, _name);
        }

        @Override
        public String getIcon (ProjectXContext ctx)
        {
            return _icon;
        }
        
        @Override
        public ColorizationConfig[] getColorizations (ProjectXContext ctx)
        {
            return _colorizations;
        }
        
        @Override
        public String getDescription (ProjectXContext ctx)
        {
            return ctx.xlate(DUNGEON_MSGS, _description);
        }

        @Override
        public boolean isLobby ()
        {
            return _lobby;
        }

        @Override
        public boolean isFree ()
        {
            return _free;
        }

        @Override
        public boolean isRestricted ()
        {
            return _restricted;
        }

        /** The Level name. */
        protected String _name;

        /** The Level icon. */
        protected String _icon;
        
        /** The Level colorizations. */
        protected ColorizationConfig[] _colorizations;
        
        /** The Level description. */
        protected String _description;

        /** Whether or not this wedge is a lobby. */
        protected boolean _lobby;

        /** Whether or not this wedge is a free entry option. */
        protected boolean _free;

        /** Whether or not this wedge is restricted. */
        protected boolean _restricted;
    }

    /**
     * A Subtown wedge. This wedge contains the town id of the subtown that 'owns' this wedge.
     */
    public static class Subtown extends Wedge
    {
        /**
         * Creates a Subtown wedge with the specified townId.
         */
        public Subtown (int townId)
        {
            _townId = townId;
        }

        /**
         * No-arg constructor for deserialization.
         */
        public Subtown ()
        {
        }

        /**
         * Retrieves the townId for this Subtown wedge.
         */
        public int getTownId ()
        {
            return _townId;
        }

        @Override
        public String getName (ProjectXContext ctx)
        {
            // Assumes the server object's towns map holds this id. A missing town gives null, and
            // reading .name from it throws.
            return ctx.xlate("town", ctx.getServerObject().towns.get(_townId).name);
        }

        @Override
        public String getIcon (ProjectXContext ctx)
        {
            return ctx.getServerObject().towns.get(_townId).icon;
        }

        @Override
        public ColorizationConfig[] getColorizations (ProjectXContext ctx)
        {
            return ctx.getServerObject().towns.get(_townId).colorizations;
        }

        @Override
        public String getDescription (ProjectXContext ctx)
        {
            return ctx.xlate("town", ctx.getServerObject().towns.get(_townId).description);
        }

        @Override
        public boolean isFree ()
        {
            // Subtown wedges are always free entry options.
            return true;
        }

        /** The dungeon town id of the subtown that 'owns' this wedge. */
        protected int _townId;
    }

    /**
     * A Core wedge, representing the experimental Core system's dungeon entry.
     */
    public static class Core extends Wedge
    {

        @Override
        public String getName (ProjectXContext ctx)
        {
            return ctx.xlate(DUNGEON_MSGS, "m.core");
        }

        @Override
        public String getIcon (ProjectXContext ctx)
        {
            return "core";
        }

        @Override
        public ColorizationConfig[] getColorizations (ProjectXContext ctx)
        {
            return new ColorizationConfig[0];
        }

        @Override
        public String getDescription (ProjectXContext ctx)
        {
            return ctx.xlate(DUNGEON_MSGS, "m.core_desc");
        }
    }

    /**
     * An empty wedge.
     */
    public static class None extends Wedge
    {
    }

    /**
     * A placeholder wedge named "Test".
     */
    public static class Test extends Wedge
    {
        @Override
        public String getName (ProjectXContext ctx)
        {
            return "Test";
        }
    }

    /** A tutorial gate. */
    public static final int TUTORIAL = 1 << 0;

    /** A gate that should only be visible to solo adventurers. */
    public static final int SOLO = 1 << 1;

    /** A gate that shouldn't be openable when the adventurer doesn't have
     * enough crowns. */
    public static final int CHEAP = 1 << 2;

    /** A gate that is no longer available. */
    public static final int OUTDATED = 1 << 3;

    /**
     * Creates a new gate summary.
     */
    public GateSummary (
        int gateId, String name, String icon, ColorizationConfig[] configs, String description,
        int sourceId, int destId, int depth, int priority, int tokens, int flags, Wheel[] wheels)
    {
        _gateId = gateId;
        _name = name;
        _icon = icon;
        _colorizations = configs;
        _description = description;
        _sourceId = sourceId;
        _destId = destId;
        _depth = depth;
        _priority = priority;
        _tokens = tokens;
        _flags = flags;
        _wheels = wheels;
    }

    /**
     * No-arg constructor for deserialization.
     */
    public GateSummary ()
    {
    }

    /**
     * Returns the id of the gate.
     */
    public int getGateId ()
    {
        return _gateId;
    }

    /**
     * Returns the name of the gate.
     */
    public String getName ()
    {
        return _name;
    }

    /**
     * Returns the icon of the gate.
     */
    public String getIcon ()
    {
        return _icon;
    }

    /**
     * Returns the complete resource path of the gate's icon.
     */
    public String getIconPath ()
    {
        // For example, the icon "fire" gives "ui/icon/gate/fire.png".
        return "ui/icon/gate/" + _icon + ".png";
    }
    
    /**
     * Returns the colorizations of the gate.
     */
    public ColorizationConfig[] getColorizations ()
    {
        return _colorizations;
    }

    /**
     * Returns the description of the gate.
     */
    public String getDescription ()
    {
        return _description;
    }

    /**
     * Returns the id of the town that the gate originates from.
     */
    public int getSourceId ()
    {
        return _sourceId;
    }

    /**
     * Returns the id of the town to which the gate leads.
     */
    public int getDestId ()
    {
        return _destId;
    }

    /**
     * Returns the depth of the gate.
     */
    public int getDepth ()
    {
        return _depth;
    }

    /**
     * Returns the depth of the specified floor.
     */
    public int getFloorDepth (int floor)
    {
        // Assumes each floor adds exactly one depth level.
        return _depth + floor;
    }

    /**
     * Returns the depth of the specified segment.
     */
    public int getSegmentDepth (int segment)
    {
        // The scan starts at wheel 1 because wheel 0 is the entrance wheel. Depth goes up once for
        // every floor passed, whether or not it has a lobby.
        int depth = _depth, ii = 1;
        // advance floor by floor until the requested number of lobbies has been passed
        int jj = 0;
        // If segment is above the number of lobbies, ii runs past the last wheel and the array
        // access throws.
        while (jj < segment) {
            if (_wheels[ii].hasLobby()) {
                jj++;
            }
            depth++;
            ii++;
        }
        return depth;
    }

    /**
     * Returns the priority of the gate.
     */
    public int getPriority ()
    {
        return _priority;
    }

    /**
     * Returns the identifier of the tokens that the user requires to see this gate, or
     * <code>0</code> if anyone can see it.
     */
    public int getTokens ()
    {
        return _tokens;
    }

    /** Returns the gate flags (or requirements) field. */
    public int getFlags ()
    {
        return _flags;
    }

    /**
     * Checks whether a particular flag is set.
     */
    public boolean isSet (int flag)
    {
        return (_flags & flag) != 0;
    }

    /**
     * Returns the number of floors accessible in the gate.
     */
    public int getFloors ()
    {
        // Wheel 0 is the entrance, so one wheel per floor follows it. Zero wheels gives 0, not -1.
        return Math.max(0, _wheels.length - 1);
    }

    /**
     * Returns the crown cost to open the gate up to the given segment.
     */
    public int getCrowns (PlayerObject player, int segment, ServerObject serverobj)
    {
        // If already have access, there is no fee.
        return (player.hasGateAccess(_gateId.intValue(), segment, true) ?
            0 : serverobj.getGateSegmentCost(segment));
    }

    /**
     * Get the gate's wheels.
     */
    public Wheel[] getWheels ()
    {
        return _wheels;
    }

    /**
     * Determines whether the player has access to this gate.
     */
    public boolean canAccess (PlayerObject player)
    {
        return canAccess(player, 0);
    }

    /**
     * Determines whether the player has access to this gate.
     */
    public boolean canAccess (PlayerObject player, int floor)
    {
        // All three must hold. A source id of 0 means any town, and the support-plus tokens let a
        // player use a gate from another town.
        return canSee(player) && player.hasGateAccess(_gateId, getSegmentForFloor(floor), false) &&
            (_sourceId == 0 || _sourceId == player.getTownId() ||
                player.tokens.isSupportPlus());
    }

    /**
     * Determines whether the player can see it (and indirectly access) this gate.
     */
    public boolean canSee (PlayerObject player)
    {
        // Zero tokens means the gate is visible to everyone.
        return _tokens == 0 || player.tokens.holdsAnyToken(_tokens);
    }

    /**
     * Checks whether this dungeon can be segmented.
     */
    public boolean hasSegments ()
    {
        // skip over the entrances wheel
        for (int ii = 1; ii < _wheels.length; ii++) {
            if (_wheels[ii].hasLobby()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the number of segments including the entrance.
     */
    public int getSegmentCount ()
    {
        int count = 1;
        // skip over the entrances wheel
        for (int ii = 1; ii < _wheels.length; ii++) {
            // Every later wheel with a lobby starts a new segment. For example, lobbies on wheels
            // 2 and 4 give 3 segments.
            if (_wheels[ii].hasLobby()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the segment that, when opened, allows the specified floor to be accessed.
     * Note that there will always be at least one segment (the entrance).
     *
     * @return The segment number, which will be <code>0</code> for the entrance or the
     * number of lobbies up to and including the floor otherwise.
     */
    public int getSegmentForFloor (int floor)
    {
        // the entrance is always segment 0
        int segment = 0;
        // Wheels run from 1 up to and including the floor, so a lobby on the floor itself already
        // counts toward its segment. Floor 0 always maps to segment 0.
        for (int ii = 1; ii <= floor; ii++) {
            if (_wheels[ii].hasLobby()) {
                segment++;
            }
        }
        return segment;
    }

    /**
     * Returns the floor for the given segment number.
     *
     * @return The floor number, or <code>0</code> for the entrance, or <code>0</code> if the
     * segment number is invalid.
     */
    public int getFloorForSegment (int segment)
    {
        if (segment == 0) {
            return 0;

        }
        for (int ii = 1; ii < _wheels.length; ii++) {
            if (_wheels[ii].hasLobby()) {
                // Returns the wheel index of the segment-th lobby, which is also its floor number.
                if (--segment == 0) {
                    return ii;
                }
            }
        }

        // An out-of-range segment also maps to the entrance floor 0.
        return 0;
    }

    // documentation inherited from interface DSet$Entry
    public Comparable<?> getKey ()
    {
        return _gateId;
    }

    /** The id of the gate. */
    protected Integer _gateId;

    /** The name of the gate. */
    protected String _name;

    /** The icon of the gate. */
    protected String _icon;

    /** The colorizations of the gate */
    protected ColorizationConfig[] _colorizations;
    
    /** The description of the gate. */
    protected String _description;

    /** The source of the gate. */
    protected int _sourceId;

    /** The destination of the gate. */
    protected int _destId;

    /** The depth of the gate. */
    protected int _depth;

    /** Some indication of how special this gate is. */
    protected int _priority;

    /** The tokens required to see the gate. */
    protected int _tokens;

    /** Flags for gate types, restrictions, etc. */
    protected int _flags;

    /** The wheels of the gate. */
    protected Wheel[] _wheels;
}
