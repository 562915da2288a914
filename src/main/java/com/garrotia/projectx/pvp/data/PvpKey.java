package com.garrotia.projectx.pvp.data;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.io.SimpleStreamableObject;

/**
 * Contains a single {@code PvpGame} / {@code Mode} pair.
 */
public class PvpKey extends SimpleStreamableObject
    implements Comparable<PvpKey>
{
    /**
     * Built once when the class loads: one key per game in PvpGame.ACTIVE_VALUES and per mode in
     * that game's modes map, in that order. copyOf snapshots the lazy transformed views.
     */
    public static final ImmutableList<PvpKey> allKeys =
            ImmutableList.copyOf(Iterables.concat(Iterables.transform(
            PvpGame.ACTIVE_VALUES, (s) -> {
                final PvpGame game = (PvpGame) s;
                return Lists.transform(game.modes.keySet().asList(),
                    (m) -> new PvpKey(game, (PvpGame.Mode) m));
            })));

    /** The Super Brawl keys of each tier, and of no tier. */
    public static final PvpKey SB_T1 = new PvpKey(PvpGame.SUPER_BRAWL, PvpGame.Mode.FFA, 1);
    public static final PvpKey SB_T2 = new PvpKey(PvpGame.SUPER_BRAWL, PvpGame.Mode.FFA, 2);
    public static final PvpKey SB_T3 = new PvpKey(PvpGame.SUPER_BRAWL, PvpGame.Mode.FFA, 3);
    public static final PvpKey SB_U = new PvpKey(PvpGame.SUPER_BRAWL, PvpGame.Mode.FFA);

    /**
     * Creates the key of a game and mode open to players of the given tier (0 for all).
     */
    public PvpKey (final PvpGame game, final PvpGame.Mode mode, int tier)
    {
        this(game, mode);
        _tier = tier;
    }

    public PvpKey (final PvpGame game, final PvpGame.Mode mode)
    {
        // game.modes is read before any field is set, so a null game fails here.
        Preconditions.checkArgument(game.modes.containsKey(mode));
        _game = game;
        _mode = mode;
    }

    /** For serialization. */
    public PvpKey ()
    {
    }

    public final PvpGame getGame ()
    {
        return _game;
    }

    public final PvpGame.Mode getMode ()
    {
        return _mode;
    }

    /** Returns the tier of players the key is open to (0 for all). */
    public final int getTier ()
    {
        return _tier;
    }

    /** Returns the translation key of the game's name. */
    public final String getName ()
    {
        return _game.getName();
    }

    /** Returns the translation key of the game's description. */
    public final String getDesc ()
    {
        return _game.getDesc();
    }

    /** Returns the path of the game's icon. */
    public final String getIcon ()
    {
        return _game.getIcon();
    }

    /** Returns the colorizations of the game's icon: none are configured, so null. */
    public final com.garrotia.opengl.renderer.config.ColorizationConfig[] getColorizationConfigs ()
    {
        return null;
    }

    // from interface Comparable
    public int compareTo (PvpKey other)
    {
        return ComparisonChain.start().compare(_game, other._game).compare(_mode, other._mode)
            .compare(_tier, other._tier).result();
    }

    @Override // from Object
    public int hashCode ()
    {
        // Consistent with equals, since equal keys hold the same game and mode.
        return _game.hashCode() ^ _mode.hashCode() ^ _tier;
    }

    @Override // from Object
    public boolean equals (Object other)
    {
        if (other instanceof PvpKey) {
            PvpKey pk = (PvpKey)other;
            // Games and modes are compared by reference, not with equals.
            return _game == pk._game && _mode == pk._mode && _tier == pk._tier;
        }
        return false;
    }

    @Override
    public String toString ()
    {
        // Formats as the game name, a colon, then the mode name.
        return _game.name() + ":" + _mode.name() + (_tier == 0 ? "" : ":" + _tier);
    }

    protected PvpGame _game;
    protected PvpGame.Mode _mode;
    protected int _tier;
}
