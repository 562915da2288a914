package com.garrotia.projectx.pvp.data;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;

import java.util.List;

/**
 * The kinds of pvp game, each with the modes it is played in and the stats its postgame report
 * shows.
 */
public enum PvpGame
{
    /** Every knight for themselves; the report shows kills, deaths and hits. */
    SUPER_BRAWL("super_brawl", true, null, null, new Mode[] { Mode.FFA },
        "h.kills", "h.deaths", "h.hits"),

    /** Teams hold territory. */
    LOCKDOWN("lockdown", false, null, null, new Mode[] { Mode.RANDOM_TEAM, Mode.GUILD_TEAM }),

    /** Super brawl in which the knights who did the most damage to a victim share assist credit. */
    KILL_ASSIST_SUPER_BRAWL("kill_assist_super_brawl", true, null, null, new Mode[] { Mode.FFA },
        "h.kills", "h.deaths", "h.hits");

    /**
     * How players are grouped in a game. The order is that of the lobby's buttons.
     */
    public enum Mode
    {
        /** Free for all. */
        FFA,

        /** Teams drawn at random. */
        RANDOM_TEAM,

        /** A team of one guild against a team of another. */
        GUILD_TEAM;
    }

    /** The games that are offered. */
    public static final List<PvpGame> ACTIVE_VALUES = ImmutableList.copyOf(values());

    /** The modes the game is played in, each with the translation key of its name. */
    public final ImmutableSortedMap<Mode, String> modes;

    /** The server event during which alone the game is offered, or null. */
    public final String enableEvent;

    /** The server event during which the game is not offered, or null. */
    public final String disableEvent;

    /** Returns the translation key of the game's name. */
    public String getName ()
    {
        // For example, "super_brawl" gives "m.super_brawl". getDesc and getIcon build on the same
        // key.
        return "m." + _key;
    }

    /** Returns the translation key of the game's description. */
    public String getDesc ()
    {
        return "m." + _key + "_desc";
    }

    /** Returns the path of the game's icon. */
    public String getIcon ()
    {
        return "ui/icon/pvp/" + _key + ".png";
    }

    /** Returns whether players are matched with others of their tier. */
    public boolean divideByTier ()
    {
        return _divideByTier;
    }

    /**
     * Returns the translation key of the header of the given stat column, or null if the game
     * has no such stat.
     */
    public String getStatHeader (int idx)
    {
        // Any index past the headers gives null, so LOCKDOWN gives null for every index. A
        // negative index throws.
        return (idx < _statHeaders.length) ? _statHeaders[idx] : null;
    }

    /**
     * Returns the given stat from a player's game stats (one count per stat header), or "" if
     * there is none.
     */
    public String getStat (int idx, Object stats)
    {
        // The stats must be an int[]. Anything else, including null, or an index past its end
        // gives "".
        return (stats instanceof int[] && idx < ((int[])stats).length) ?
            String.valueOf(((int[])stats)[idx]) : "";
    }

    /**
     * The modes map sorts by Mode declaration order, not by the order passed in. Each name key is
     * "m." plus the lowercase mode name, for example GUILD_TEAM gives "m.guild_team". A mode given
     * twice makes build throw.
     */
    PvpGame (String key, boolean divideByTier, String enableEvent, String disableEvent,
        Mode[] modes, String... statHeaders)
    {
        _key = key;
        _divideByTier = divideByTier;
        this.enableEvent = enableEvent;
        this.disableEvent = disableEvent;
        ImmutableSortedMap.Builder<Mode, String> builder = ImmutableSortedMap.naturalOrder();
        for (Mode mode : modes) {
            builder.put(mode, "m." + mode.name().toLowerCase());
        }
        this.modes = builder.build();
        _statHeaders = statHeaders;
    }

    protected final String _key;
    protected final boolean _divideByTier;
    protected final String[] _statHeaders;
}
