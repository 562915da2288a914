package com.garrotia.projectx.town.data;

import com.google.common.collect.Sets;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.Collections;
import java.util.Set;

/**
 * A summary of information about a particular town.
 */
public class TownSummary extends SimpleStreamableObject
    implements DSet.Entry
{
    /** Town flag values. */
    public static final int
        TUTORIAL = (1 << 0);

    /** The name of the town. */
    public String name;

    /** The town icon. */
    public String icon;

    /** The town colorizations. */
    public ColorizationConfig[] colorizations;

    /** The town description. */
    public String description;

    /** Flags describing the town. */
    public int flags;

    /** The default scene id. */
    public int defaultSceneId;

    /** The id of the parent town, or 0 if this is a root town. */
    public int parentTownId;

    /**
     * Creates a new town summary.
     */
    public TownSummary (
        int townId, String name, String description, String icon,
        ColorizationConfig[] colorizations, int flags, int defaultSceneId,
        int parentTownId)
    {
        _townId = townId;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.colorizations = colorizations;
        this.flags = flags;
        this.defaultSceneId = defaultSceneId;
        this.parentTownId = parentTownId;
    }

    /**
     * No-arg constructor for deserialization.
     */
    public TownSummary ()
    {
    }

    /**
     * Returns the town's unique identifier.
     */
    public int getTownId ()
    {
        return _townId;
    }

    /**
     * Returns the id of the zone corresponding to this town.
     */
    public int getZoneId ()
    {
        // The zone type must stay 1 to match the type TownSceneManager.didStartup checks before
        // unpacking the town id from a zone id.
        return ZoneUtil.qualifyZoneId((byte)1, _townId);
    }

    /**
     * Checks whether the specified flag is set on the town.
     */
    public boolean isSet (int flag)
    {
        // True if any bit of the mask is set, so a multi-bit mask does not require all of its
        // bits.
        return (flags & flag) != 0;
    }

    /**
     * Returns the set of town ids for "super towns": those that contain this town,
     * either directly through town-wide gates or indirectly through other town-wide
     * gates in the super towns.  Crossing gates in a town-wide gate's bottom wheels
     * does not qualify as entering the town within.
     */
    public Set<Integer> getSuperTownIds (final ServerObject server)
    {
        // The field holds the empty set before the gates are scanned, so a chain of super towns
        // that leads back here gets the partly filled set instead of recursing without end. The
        // result stays cached until invalidate is called.
        if (_superTownIds == null) {
            // start with the town-wide gates and sub-towns
            _superTownIds = Sets.newHashSet();
            for (GateSummary gate : server.gates) {
                GateSummary.Wheel[] wheels = gate.getWheels();
                // -1 means the gate does not lead into this town and is ignored.
                int nwheels = -1;
                if (gate.getDestId() == _townId) {
                    // A gate whose destination is this town contributes the sub-towns in all of
                    // its wheels.
                    nwheels = wheels.length;
                } else {
                    // look through the wedges for a sub-town referring to this one
                    for (int ii = wheels.length - 1; ii >= 0 && nwheels < 0; ii--) {
                        GateSummary.Wheel wheel = wheels[ii];
                        for (GateSummary.Wedge wedge : wheel.getWedges()) {
                            if (wedge instanceof GateSummary.Subtown &&
                                ((GateSummary.Subtown)wedge).getTownId() == _townId) {
                                nwheels = ii;
                                break;
                            }
                        }
                    }
                }
                if (nwheels >= 0) {
                    addSuperTownIds(server, _superTownIds, gate, nwheels);
                }
            }
            // The parent is a super town too. A root town's parent id of 0 adds nothing.
            addSuperTownIds(server, _superTownIds, parentTownId);
            // Wrapped so that callers, including other towns merging this set, cannot change the
            // cache.
            _superTownIds = Collections.unmodifiableSet(_superTownIds);
        }
        return _superTownIds;
    }

    /**
     * Returns the id of the root ancestor of this town.
     */
    public int getRootTownId (final DSet<TownSummary> towns)
    {
        // 0 doubles as the not-yet-computed marker, and invalidate does not reset it.
        if (_rootTownId == 0) {
            _rootTownId = (parentTownId == 0) ? _townId :
                towns.get(parentTownId).getRootTownId(towns);
        }
        return _rootTownId;
    }

    /**
     * Invalidates the cache for this town.
     */
    public void invalidate ()
    {
        // Only the super town set is dropped; the cached root id is kept.
        _superTownIds = null;
    }

    // documentation inherited from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        return _townId;
    }

    /**
     * Adds a gate's super towns to the supplied set.
     */
    protected static void addSuperTownIds (
        ServerObject server, Set<Integer> townIds, GateSummary gate, int nwheels)
    {
        // Adds the gate's source town and its super towns, then the sub-towns of wheels 0 to
        // nwheels - 1.
        addSuperTownIds(server, townIds, gate.getSourceId());
        GateSummary.Wheel[] wheels = gate.getWheels();
        for (int ii = 0; ii < nwheels; ii++) {
            for (GateSummary.Wedge wedge : wheels[ii].getWedges()) {
                if (wedge instanceof GateSummary.Subtown) {
                    addSuperTownIds(
                        server, townIds, ((GateSummary.Subtown)wedge).getTownId());
                }
            }
        }
    }

    /**
     * Adds a town's super towns to the supplied set.
     */
    protected static void addSuperTownIds (
        ServerObject server, Set<Integer> townIds, int townId)
    {
        // Ids of 0 or less are skipped, which covers the 0 used for a missing parent.
        if (townId > 0) {
            townIds.add(townId);
            TownSummary town = server.towns.get(townId);
            townIds.addAll(town.getSuperTownIds(server));
        }
    }

    /** The id of the town that this one represents. */
    protected Integer _townId;

    /** Used to cache the set of super towns (lazily calculated). */
    protected transient Set<Integer> _superTownIds;

    /** Used to cache the root town id (lazily calculated). */
    protected transient int _rootTownId;
}
