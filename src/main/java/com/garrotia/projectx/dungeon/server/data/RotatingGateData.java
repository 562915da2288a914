package com.garrotia.projectx.dungeon.server.data;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.inject.Injector;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.RotatingGateSummary;
import com.garrotia.projectx.dungeon.server.Gate;
import com.garrotia.projectx.dungeon.server.RotatingGate;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.util.DeepOmit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Persistent rotating gate data.
 */
public class RotatingGateData extends GateData
{
    /**
     * Creates a new dormant rotating gate with randomized mineral order.
     */
    public static RotatingGateData createDormant ()
    {
        RotatingGateData gate = new RotatingGateData();
        List<Mineral> minerals = Lists.newArrayList(Mineral.VALUES);
        Collections.shuffle(minerals);
        // Each dormant gate gets its own random permutation of every mineral, so the explicit
        // ordering built from it covers all values.
        gate._mineralOrder = Iterables.toArray(minerals, Mineral.class);
        return gate;
    }

    /**
     * Creates an ordering of the minerals specified for this gate.
     */
    public Ordering<Mineral> getMineralOrdering ()
    {
        if (_mineralOrdering == null) {
            if (_mineralOrder == null) {
                // Older or non-dormant data with no stored order falls back to the enum's declared
                // order and stores it, so later reads agree.
                _mineralOrder = Mineral.values();
            }
            // Built once and cached; it is transient and omitted from deep copies, so copies and
            // deserialized gates rebuild it on first use.
            _mineralOrdering = Ordering.explicit(Arrays.asList(_mineralOrder));
        }
        return _mineralOrdering;
    }

    /**
     * Sets the gate's current countdown value.
     */
    public void setCountdown (int countdown)
    {
        _countdown = countdown;
    }

    /**
     * Returns the current countdown, where zero means that the gate is open.
     */
    public int getCountdown ()
    {
        return _countdown;
    }

    /**
     * Configures the minerals per floor using the total value from the base
     * and a percentage for the core race.
     */
    public void setMineralsPerFloor (int mineralsPerFloor, float coreRacePercent)
    {
        // Floors whose subtier has a null dungeon entry are counted as real floors; minerals not
        // given to those floors go to the core.
        int totalMinerals = mineralsPerFloor * RotatingGate.CONTENT_FLOORS;
        List<String> dungeons = getDungeons();
        int actualFloors = 0;
        for (int ii = 0; ii < RotatingGate.SUBTIER_COUNT; ii++) {
            if (dungeons.get(ii) == null) {
                actualFloors += RotatingGate.SUBTIERS.get(ii).size;
            }
        }
        // With 100 per floor, 10 content floors and 0.2 for the core race: 1000 total, 80 per
        // floor; if 6 floors count, the core gets 1000 - 480 = 520.
        _mineralsPerFloor = (int) ((1 - coreRacePercent) * totalMinerals / RotatingGate.CONTENT_FLOORS);
        _mineralsToCore = totalMinerals - (_mineralsPerFloor * actualFloors);
    }

    /**
     * Returns the minerals per floor.
     */
    public int getMineralsPerFloor ()
    {
        return _mineralsPerFloor;
    }

    /**
     * Returns the minerals to be sent directly to the core.
     */
    public int getMineralsToCore ()
    {
        return _mineralsToCore;
    }

    /**
     * Sets the proto dungeon names (or null for builtins).
     */
    public void setDungeons (List<String> dungeons)
    {
        // Exactly six entries, one per subtier, matching the six-entry defaults of getDungeons and
        // getThemes.
        Preconditions.checkArgument(dungeons.size() == 6);
        _dungeons = Iterables.toArray(dungeons, String.class);
    }

    /**
     * Returns the proto dungeon names;
     */
    public List<String> getDungeons ()
    {
        if (_dungeons == null) {
            // With nothing set every subtier is null, which means the builtin dungeon is used.
            return Collections.nCopies(6, (String) null);
        } else {
            return Arrays.asList(_dungeons);
        }
    }

    /**
     * Sets the names of the presets to be used.
     */
    public void setPresets (Set<String> presets)
    {
        _presets = Iterables.toArray(presets, String.class);
    }

    /**
     * Returns the names of the presets to be used.
     */
    public Set<String> getPresets ()
    {
        if (_presets == null) {
            return ImmutableSet.of();
        } else {
            // Returns a copy, so changes to the result never reach the stored array.
            return ImmutableSet.copyOf(_presets);
        }
    }

    /**
     * Sets the subtier themes.
     */
    public void setThemes (List<Theme> themes)
    {
        _themes = Iterables.toArray(themes, Theme.class);
    }

    /**
     * Returns the subtier themes.
     */
    public List<Theme> getThemes ()
    {
        if (_themes == null) {
            return Collections.nCopies(6, Theme.FIRE);
        } else {
            return Arrays.asList(_themes);
        }
    }

    /**
     * Sets the core reached flag.
     */
    public void setReachedCore (boolean reachedCore)
    {
        _core = reachedCore;
    }

    /**
     * Returns whether the gate has ever reached its core.
     */
    public boolean getReachedCore ()
    {
        return _core;
    }

    @Override
    public Class<? extends Gate> getGateClass ()
    {
        return RotatingGate.class;
    }

    @Override
    public GateSummary createSummary (Injector injector)
    {
        RotatingGateSummary summary = new RotatingGateSummary(_gateId, _name, _icon,
                _colorizations, _description, _sourceId, _destId, _depth, _priority, _tokens,
                _flags, _countdown, createWheelSummaries(injector));
        // the client's themes are found by the same keys
        List<Theme> themes = getThemes();
        summary.themes = new com.garrotia.projectx.dungeon.data.Theme[themes.size()];
        for (int ii = 0; ii < summary.themes.length; ii++) {
            summary.themes[ii] = com.garrotia.projectx.dungeon.data.Theme.KEY_TO_THEME.get(
                themes.get(ii).getKey());
        }
        return summary;
    }

    @Override
    public GateSummary.Wheel[] createWheelSummaries (Injector injector)
    {
        // Wheels are only summarized once the countdown reaches zero (gate open); before that
        // clients receive no wheels.
        return (_countdown == 0) ? super.createWheelSummaries(injector) : new GateSummary.Wheel[0];
    }

    /** The current countdown. */
    protected int _countdown;

    /** The actual minerals per floor. */
    protected int _mineralsPerFloor;

    /** The order of minerals. */
    protected Mineral[] _mineralOrder;

    /** The proto names of dungeons to use for each subtier. */
    protected String[] _dungeons;

    /** The names of the presets to use. */
    protected String[] _presets;

    /** The themes for each subtier. */
    protected Theme[] _themes;

    /** The minerals to be sent directly to the core. */
    protected int _mineralsToCore;

    /** Whether the core has ever been reached. */
    protected boolean _core;

    /** The cached mineral ordering object. */
    @DeepOmit
    protected transient Ordering<Mineral> _mineralOrdering;
}
