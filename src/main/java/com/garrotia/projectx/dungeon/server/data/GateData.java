package com.garrotia.projectx.dungeon.server.data;

import com.google.common.base.Preconditions;
import com.google.inject.Injector;
import com.samskivert.util.Calendars;
import com.samskivert.util.Randoms;
import com.garrotia.export.Exportable;
import com.garrotia.io.ObjectInputStream;
import com.garrotia.io.ObjectOutputStream;
import com.garrotia.io.Streamable;
import com.garrotia.math.FloatMath;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.dungeon.server.Gate;
import com.garrotia.projectx.dungeon.server.persist.LevelRecord;
import com.garrotia.projectx.dungeon.server.random.RandomLevelData;
import com.garrotia.projectx.dungeon.util.GateUtil;
import com.garrotia.projectx.server.ProjectXSceneRegistry;
import com.garrotia.projectx.town.server.TownManager;
import com.garrotia.projectx.town.server.persist.TownRecord;
import com.garrotia.util.DeepObject;
import com.garrotia.util.MessageBundle;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.io.IOException;

/**
 * Persistent gate data.
 */
public class GateData extends DeepObject 
    implements Exportable, Streamable, DungeonCodes
{
    /**
     * Represents a wheel on a gate.
     */
    public static abstract class Wheel extends DeepObject
        implements Exportable, Streamable
    {
        /**
         * Configures the wedges.
         */
        public void setWedges (Wedge[] wedges)
        {
            _wedges = wedges;
        }

        /**
         * Returns the wedges of this wheel.
         */
        public Wedge[] getWedges ()
        {
            return _wedges;
        }

        /**
         * Returns the wedge at the provided position.
         */
        public Wedge getWedge (float position)
        {
            return _wedges[getWedgeIndex(position)];
        }

        /**
         * Calculate the current wedge for this position, at the given time.
         */
        public int getWedgeIndex (float position, long when)
        {
            // The absolute position is first turned into the wheel's own frame by removing the
            // rotation at that time, then looked up against the fixed wedge layout.
            return getWedgeIndex(getRelativePosition(position, when));
        }

        /**
         * Calculates the wedge index of the wedge that intersects the given position.
         */
        public abstract int getWedgeIndex (float position);

        /**
         * Calculate the current wedge position for the given wedge, at the given time.
         */
        public float getWedgePosition (int index, long when)
        {
            // Inverse of getWedgeIndex(float, long): the wedge's fixed wheel-frame position is
            // carried forward by the rotation at that time.
            return getAbsolutePosition(getWedgePosition(index), when);
        }

        /**
         * Returns the wheel position of the given wedge index.
         */
        public abstract float getWedgePosition (int index);

        /**
         * Calculate the current wheel position for the given absolute position, at the given time.
         */
        public float getRelativePosition (float absolute, long when)
        {
            // Normalized so a rotation past a full turn still maps into the wedge layout's angle
            // range.
            return FloatMath.normalizeAngle(absolute - getRotation(when));
        }

        /**
         * Calculate the absolute position for the given relative position, at the given time.
         */
        public float getAbsolutePosition (float relative, long when)
        {
            return FloatMath.normalizeAngle(getRotation(when) + relative);
        }

        /**
         * Returns the wheel's current rotation, in radians, at the provided time.
         */
        public abstract float getRotation (long when);

        /**
         * Returns the time, in milliseconds, until the wheel position will next advance into or
         * out of a resolvable wedge given the specified resolvable position.
         */
        public abstract long getResolvableUpdateDelay (float position);

        /**
         * Creates the summary for this wheel.
         */
        public abstract GateSummary.Wheel createSummary (Injector injector);

        protected GateSummary.Wedge[] createWedgeSummaries (Injector injector)
        {
            // One summary per wedge in the same order, so summary indexes line up with wedge
            // indexes.
            GateSummary.Wedge[] summaries = new GateSummary.Wedge[_wedges.length];
            for (int ii = 0; ii < _wedges.length; ii++) {
                summaries[ii] = _wedges[ii].createSummary(injector);
            }
            return summaries;
        }

        /** The wedges on this wheel. */
        protected Wedge[] _wedges;
    }

    /**
     * Represents a wheel that rotates the same, given the same initial position, every day.
     */
    public static class Constant extends Wheel
    {
        /**
         * Returns the constant wheel velocity in radians per second.
         */
        public float getVelocity ()
        {
            return _velocity;
        }

        /**
         * Configures the constant wheel velocity in radians per second.
         */
        public void setVelocity (float velocity)
        {
            _velocity = velocity;
        }

        /**
         * Configures the lengths of the wedges.
         */
        public void setLengths (float[] lengths)
        {
            _lengths = lengths;
        }

        @Override
        public int getWedgeIndex (float position)
        {
            return GateUtil.getWedgeIndex(_lengths, position);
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
        public long getResolvableUpdateDelay (float position)
        {
            // A velocity within 1E-6 rad/s of zero is treated as stopped, so the wheel never
            // changes and the delay is Long.MAX_VALUE; this also keeps the divisions below off a
            // zero divisor.
            float speed = Math.abs(_velocity);
            if (speed < 1E-6F) {
                return Long.MAX_VALUE;
            }
            int idx = getWedgeIndex(position);
            boolean resolvable = _wedges[idx].isResolvable();
            // For forward rotation the time left is the rest of the current wedge (its length
            // minus the offset); for reverse rotation it is the offset already covered, since the
            // wedge boundary behind comes first.
            float partial = (_velocity > 0.0F) ? 
                _lengths[idx] - getWedgeOffset(position) : getWedgeOffset(position);
            // Radians over radians per second gives seconds, scaled to milliseconds; for example
            // 0.5 rad left at 0.25 rad/s gives 2000 ms.
            long delay = (long)(partial * 1000f / speed);
            // Walks the other wedges in rotation order (forward or backward) and adds each whole
            // wedge's duration until the resolvable state flips; the first wedge that flips ends
            // the wait.
            for (int ii = 1; ii < _wedges.length; ii++) {
                int offset = (_velocity > 0.0F) ? ii : (_wedges.length - ii);
                // With negative velocity, the offset length - ii steps backward by ii modulo the
                // wedge count, so for 4 wedges from index 1 the order is 0, 3, 2.
                int oidx = (idx + offset) % _wedges.length;
                if (_wedges[oidx].isResolvable() != resolvable) {
                    return delay;
                }
                delay += (long)(_lengths[oidx] * 1000f / speed);
            }
            // Every wedge has the same resolvable state as the current one, so no change will ever
            // come.
            return Long.MAX_VALUE;
        }

        @Override
        public GateSummary.Wheel createSummary (Injector injector)
        {
            return new GateSummary.Constant(
                createWedgeSummaries(injector), _velocity, _lengths, _start);
        }

        /**
         * Returns the offset of the given position within its wedge.
         */
        protected float getWedgeOffset (float position)
        {
            // The position is negated before being folded into [0, 2π), so wedge offsets are
            // measured in the opposite sense to the raw angle; the same convention is assumed in
            // the lengths passed to GateUtil.
            position = FloatMath.normalizeAnglePositive(-position);
            for (int ii = 0; ii < _lengths.length; ii++) {
                float length = _lengths[ii];
                if (position < length) {
                    return position;
                }
                position -= length;
            }
            // Reached only when the lengths sum to less than the full turn and the position lies
            // past the last wedge; the leftover beyond that wedge is returned.
            return position;
        }

        /** The wheel velocity in radians per second. */
        protected float _velocity;

        /** The length of the wedges. */
        protected float[] _lengths;

        /** The first rotation time, rounded to the beginning of the day. */
        protected transient long _start = Calendars.now().zeroTime().toTime();
    }

    /**
     * Represents a wheel that rotates randomly.
     */
    public static class Random extends Wheel
    {
        @Override
        public int getWedgeIndex (float position)
        {
            // The index is chosen at random on every call, ignoring the position, so two calls for
            // the same position can give different wedges; an empty wedge array makes this fail.
            return Randoms.RAND.getInt(_wedges.length);
        }

        @Override
        public float getWedgePosition (int idx)
        {
            // A random wheel never turns, so every wedge reports position zero and rotation is
            // always zero.
            return 0f;
        }

        @Override
        public float getRotation (long when)
        {
            return 0f;
        }

        @Override
        public long getResolvableUpdateDelay (float position)
        {
            // The wheel never rotates, so no timed change in resolvability is ever expected.
            return Long.MAX_VALUE;
        }

        @Override
        public GateSummary.Wheel createSummary (Injector injector)
        {
            return new GateSummary.Random(createWedgeSummaries(injector));
        }
    }

    /**
     * Represents a wedge on a wheel.
     */
    public static abstract class Wedge extends DeepObject
        implements Exportable, Streamable
    {
        /**
         * Creates the summary of this wedge.
         */
        public abstract GateSummary.Wedge createSummary (Injector injector);

        /**
         * Determines whether this wedge can be resolved to a gate location.
         */
        public boolean isResolvable ()
        {
            return true;
        }

        /**
         * Resolves this wedge to a gate location.
         */
        public abstract Gate.Floor resolve (Injector injector);

        /**
         * Gets the log name for the gate pointed to by this wedge.
         */
        public abstract String getLogName (Injector injector);
    }

    /**
     * Test wedge.
     */
    public static class Test extends Wedge
    {
        /** The scene id of the test scene. */
        public void setSceneId (int sceneId)
        {
            _sceneId = sceneId;
        }

        /** The scene id of the test scene. */
        public int getSceneId ()
        {
            return _sceneId;
        }

        /**
         * Configures the depth offset.
         */
        public void setDepthOffset (int offset)
        {
            _depthOffset = offset;
        }

        @Override
        public GateSummary.Wedge createSummary (Injector injector)
        {
            return new GateSummary.Test();
        }

        @Override
        public Gate.Floor resolve (Injector injector)
        {
            String name = MessageBundle.taint("Test");
            // Test floors use the zone type 2 with id 0 and no match time limit
            // (Integer.MAX_VALUE).
            return new Gate.Floor(name, name, "test", ZoneUtil.qualifyZoneId(
                (byte) 2, 0), _sceneId, _depthOffset, Integer.MAX_VALUE);
        }

        @Override
        public String getLogName (Injector injector)
        {
            return "Test:test";
        }

        /** The id of the test scene. */
        protected int _sceneId;

        /** The depth offset. */
        protected int _depthOffset;
    }

    /**
     * Regular level wedge.
     */
    public static class Level extends Wedge
    {
        /**
         * Configures the level id.
         */
        public void setLevelId (int levelId)
        {
            _levelId = levelId;
        }

        /**
         * Configures the depth offset.
         */
        public void setDepthOffset (int depthOffset)
        {
            _depthOffset = depthOffset;
        }

        /**
         * Configures whether or not the level is restricted.
         */
        public void setRestricted (boolean restricted)
        {
            _restricted = restricted;
        }

        @Override
        public GateSummary.Wedge createSummary (Injector injector)
        {
            DungeonManager dungeonmgr = injector.getInstance(DungeonManager.class);
            LevelRecord level = dungeonmgr.getLevelRecord(_levelId);
            // A level id with no record turns into an empty-slot summary rather than failing.
            return (level == null) ? new GateSummary.None() : new GateSummary.Level(
                level.name, level.icon, level.getColorizations(), level.description,
                isLobby(), isFree(), _restricted);
        }

        @Override
        public Gate.Floor resolve (Injector injector)
        {
            DungeonManager dungeonmgr = injector.getInstance(DungeonManager.class);
            LevelRecord level = dungeonmgr.getLevelRecord(_levelId);
            ProjectXSceneRegistry sceneReg = injector.getInstance(ProjectXSceneRegistry.class);
            // Returns null when the level record is missing, the same result a None wedge gives.
            return (level == null) ? null : createFloor(level, sceneReg);
        }

        @Override
        public String getLogName (Injector injector)
        {
            DungeonManager dungeonmgr = injector.getInstance(DungeonManager.class);
            LevelRecord level = dungeonmgr.getLevelRecord(_levelId);
            // Unlike createSummary and resolve, no null check here: a missing level record throws
            // NullPointerException.
            return logPrefix() + level.name;
        }

        /**
         * Creates the floor for this wedge.
         */
        protected Gate.Floor createFloor (LevelRecord level, ProjectXSceneRegistry sceneReg)
        {
            return new Gate.Floor(level.name, sceneReg.getSceneName(level.defaultSceneId),
                level.internalId, level.getZoneId(), level.defaultSceneId, _depthOffset,
                level.matchSeconds, isLobby(), isFree(), _restricted);
        }

        /**
         * Returns the prefix to use in the log name.
         */
        protected String logPrefix ()
        {
            return "Level:";
        }

        /**
         * Returns true if this is a wedge for a lobby.
         */
        protected boolean isLobby ()
        {
            return false;
        }

        /**
         * Returns true if this is a wedge for a free level.
         */
        protected boolean isFree ()
        {
            return false;
        }

        /** The level identifier. */
        protected int _levelId;

        /** The depth offset. */
        protected int _depthOffset;

        /** True if the level is restricted. */
        protected boolean _restricted;
    }

    /**
     * Lobby wedge.
     */
    public static class Lobby extends Level
    {
        @Override
        protected String logPrefix ()
        {
            return "Lobby:";
        }

        @Override
        protected Gate.Floor createFloor (LevelRecord level, ProjectXSceneRegistry sceneReg)
        {
            return new Gate.Floor(level.name, sceneReg.getSceneName(level.defaultSceneId),
                level.internalId, level.getZoneId(), level.defaultSceneId, _depthOffset,
                Integer.MAX_VALUE, isLobby(), isFree(), _restricted);
        }

        @Override
        protected boolean isLobby ()
        {
            return true;
        }

        @Override
        protected boolean isFree ()
        {
            return true;
        }
    }

    /**
     * Free terminal wedge.
     */
    public static class Terminal extends Level
    {
        @Override
        protected String logPrefix ()
        {
            return "Terminal:";
        }

        @Override
        protected Gate.Floor createFloor (LevelRecord level, ProjectXSceneRegistry sceneReg)
        {
            return new Gate.Floor(level.name, sceneReg.getSceneName(level.defaultSceneId),
                level.internalId, level.getZoneId(), level.defaultSceneId, _depthOffset,
                Integer.MAX_VALUE, false, true, _restricted);
        }

        @Override
        protected boolean isFree ()
        {
            return true;
        }
    }

    /**
     * Random level wedge.
     */
    public static class RandomLevel extends Wedge
    {
        /**
         * Configures the prototype, depth offset, restriction, and match length.
         */
        public void configure (String proto, int depthOffset, int matchSeconds, boolean restricted)
        {
            _proto = proto;
            _depthOffset = depthOffset;
            _matchSeconds = matchSeconds;
            _restricted = restricted;
        }

        @Override
        public GateSummary.Wedge createSummary (Injector injector)
        {
            RandomLevelData data = getData(injector);
            return new GateSummary.Level(data.get(RandomLevelData.name),
                data.get(RandomLevelData.icon), data.get(RandomLevelData.iconColors),
                    MessageBundle.taint(""), false, false, _restricted);
        }

        @Override
        public Gate.Floor resolve (Injector injector)
        {
            RandomLevelData data = getData(injector);
            String name = data.get(RandomLevelData.name);
            // Each resolve registers a fresh random level scene, so calling it twice registers two
            // scenes.
            int sceneId = injector.getInstance(ProjectXSceneRegistry.class).
                registerRandomLevel(data);
            return new Gate.Floor(name, MessageBundle.qualify(
                "dungeon", name), name,
                ZoneUtil.qualifyZoneId((byte) 2, 0),
                sceneId, _depthOffset, _matchSeconds, false, false, _restricted);
        }

        @Override
        public String getLogName (Injector injector)
        {
            return "RandomLevel:" + getData(injector).get(RandomLevelData.name);
        }

        /**
         * Retrieves the data for this random level.
         */
        protected RandomLevelData getData (Injector injector)
        {
            // A prototype name with no data fails fast with the name in the message instead of
            // returning null.
            return Preconditions.checkNotNull(injector.getInstance(DungeonManager.class).
                getRandomLevelData(_proto), "Could not find prototype '%s'", _proto);
        }

        /** The random level prototype. */
        protected String _proto;

        /** The depth offset. */
        protected int _depthOffset;

        /** The length of the match in seconds. */
        protected int _matchSeconds = 120;

        /** True if the level is restricted. */
        protected boolean _restricted;
    }

    /**
     * Represents a subtown wedge.
     */
    public static class Subtown extends Wedge
    {
        /** The subtown identifier. */
        public int townId;

        @Override
        public GateSummary.Wedge createSummary (Injector injector)
        {
            return new GateSummary.Subtown(townId);
        }

        @Override
        public Gate.Floor resolve (Injector injector)
        {
            TownRecord record = injector.getInstance(TownManager.class).getTownRecord(townId);
            // Subtown floors use zone type 1 qualified by the town id, with depth offset and match
            // seconds both zero; a missing town record throws NullPointerException.
            return new Gate.Floor(record.name, record.name, record.internalId,
                ZoneUtil.qualifyZoneId((byte) 1, townId), record.defaultSceneId, 0, 0);
        }

        @Override
        public String getLogName (Injector injector)
        {
            TownRecord record = injector.getInstance(TownManager.class).getTownRecord(townId);
            // The same "RandomLevel:" prefix as random levels is used for subtown log names.
            return "RandomLevel:" + record.name;
        }
    }

    /**
     * Core wedge.
     */
    public static class Core extends Level
    {
        @Override
        public GateSummary.Wedge createSummary (Injector injector)
        {
            // Core wedges show a core summary but resolve through the Level path with the
            // configured level id.
            return new GateSummary.Core();
        }

        @Override
        protected String logPrefix ()
        {
            return "Core:";
        }
    }

    /**
     * Empty wheel location.
     */
    public static class None extends Wedge
    {
        @Override
        public GateSummary.Wedge createSummary (Injector injector)
        {
            return new GateSummary.None();
        }

        @Override
        public boolean isResolvable ()
        {
            return false;
        }

        @Override
        public Gate.Floor resolve (Injector injector)
        {
            return null;
        }

        @Override
        public String getLogName (Injector injector)
        {
            return "None:";
        }
    }

    /**
     * Configures the gate id.
     */
    public void setGateId (int gateId)
    {
        _gateId = gateId;
    }

    /**
     * Returns the gate id.
     */
    public int getGateId ()
    {
        return _gateId;
    }

    /**
     * Configures the internal id.
     */
    public void setInternalId (String internalId)
    {
        _internalId = internalId;
    }

    /**
     * Returns the internal id.
     */
    public String getInternalId ()
    {
        return _internalId;
    }

    /**
     * Configures the name.
     */
    public void setName (String name)
    {
        _name = name;
    }

    /**
     * Returns the name.
     */
    public String getName ()
    {
        return _name;
    }

    /**
     * Configures the icon.
     */
    public void setIcon (String icon)
    {
        _icon = icon;
    }

    /**
     * Returns the icon.
     */
    public String getIcon ()
    {
        return _icon;
    }

    /**
     * Configures the colorizations.
     */
    public void setColorizations (ColorizationConfig[] zations)
    {
        _colorizations = zations;
    }

    /**
     * Returns a reference to the colorizations.
     */
    public ColorizationConfig[] getColorizations ()
    {
        return _colorizations;
    }

    /**
     * Configures the description.
     */
    public void setDescription (String description)
    {
        _description = description;
    }

    /**
     * Returns the description.
     */
    public String getDescription ()
    {
        return _description;
    }

    /**
     * Configures the priority.
     */
    public void setPriority (int priority)
    {
        _priority = priority;
    }

    /**
     * Returns the priority.
     */
    public int getPriority ()
    {
        return _priority;
    }

    /**
     * Configures the total number of tokens to be rewarded for completing a dungeon.
     */
    public void setTokens (int tokens)
    {
        _tokens = tokens;
    }

    /**
     * Returns the total number of tokens to be rewarded for completing a dungeon.
     */
    public int getTokens ()
    {
        return _tokens;
    }

    /**
     * Configures the gate flags.
     */
    public void setFlags (int flags)
    {
        _flags = flags;
    }

    /**
     * Returns the gate flags.
     */
    public int getFlags ()
    {
        return _flags;
    }

    /**
     * Returns true if the gate has the specified flag set.
     */
    public boolean isSet (int flag)
    {
        // True if any bit of the given mask is set, so a multi-bit mask does not require all of
        // its bits.
        return (_flags & flag) != 0;
    }

    /**
     * Configures the source town id.
     */
    public void setSourceId (int sourceId)
    {
        _sourceId = sourceId;
    }

    /**
     * Returns the source town id.
     */
    public int getSourceId ()
    {
        return _sourceId;
    }

    /**
     * Configures the source portal id.
     */
    public void setSourcePortal (String portal)
    {
        _sourcePortal = portal;
    }

    /**
     * Returns the source portal id.
     */
    public String getSourcePortal ()
    {
        return _sourcePortal;
    }

    /**
     * Configures the destination town id.
     */
    public void setDestId (int destId)
    {
        _destId = destId;
    }

    /**
     * Returns the destination town id.
     */
    public int getDestId ()
    {
        return _destId;
    }

    /**
     * Configures the gate depth.
     */
    public void setDepth (int depth)
    {
        _depth = depth;
    }

    /**
     * Returns the depth.
     */
    public int getDepth ()
    {
        return _depth;
    }

    /**
     * Configures the wheels for this gate.
     */
    public void setWheels (Wheel[] wheels)
    {
        _wheels = wheels;
    }

    /**
     * Returns the wheels on this gate.
     */
    public Wheel[] getWheels ()
    {
        return _wheels;
    }

    /**
     * Returns the gate class.
     */
    public Class<? extends Gate> getGateClass ()
    {
        return Gate.class;
    }

    /**
     * Creates the summary of this gate data.
     */
    public GateSummary createSummary (Injector injector)
    {
        return new GateSummary(_gateId, _name, _icon, _colorizations, _description,
            _sourceId, _destId, _depth, _priority, _tokens, _flags, createWheelSummaries(injector));
    }

    /**
     * Creates the summaries for the wheels.
     */
    public GateSummary.Wheel[] createWheelSummaries (Injector injector)
    {
        GateSummary.Wheel[] summaries = new GateSummary.Wheel[_wheels.length];
        for (int ii = 0; ii < _wheels.length; ii++) {
            summaries[ii] = _wheels[ii].createSummary(injector);
        }
        return summaries;
    }

    /**
     * Writes the default fields followed by the transient gate id, internal id and name.
     */
    public void writeObject (ObjectOutputStream out)
        throws IOException
    {
        // The transient gate id, internal id and name are written by hand after the default
        // fields; readObject must read them back in the same order.
        out.defaultWriteObject();
        out.writeInt(_gateId);
        // writeUTF needs non-null strings, so the internal id and name must be set before
        // streaming.
        out.writeUTF(_internalId);
        out.writeUTF(_name);
    }

    /**
     * Reads the default fields followed by the transient gate id, internal id and name.
     */
    public void readObject (ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        _gateId = in.readInt();
        _internalId = in.readUTF();
        _name = in.readUTF();
    }

    /** The gate id. */
    protected transient int _gateId;

    /** The gate's internal id. */
    protected transient String _internalId;

    /** The human-friendly name of the gate. */
    protected transient String _name;

    /** The icon for the gate. */
    protected String _icon;

    /** The colorizations of the gate. */
    protected ColorizationConfig[] _colorizations;

    /** The description of the gate. */
    protected String _description;

    /** The priority of this gate. */
    protected int _priority;

    /** The total number of tokens to be rewarded for completing a dungeon. */
    protected int _tokens;

    /** The gate flags. */
    protected int _flags;

    /** The town id at the source end of the gate. */
    protected int _sourceId;

    /** The id of the source portal. */
    protected String _sourcePortal;

    /** The town to which this gate points. */
    protected int _destId;

    /** The depth of this gate. */
    protected int _depth;

    /** The gate wheels. */
    protected Wheel[] _wheels;
}
