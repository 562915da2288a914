package com.garrotia.projectx.pvp.data;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.io.SimpleStreamableObject;

/**
 * Contains a single {@code PvpGame} / {@code Mode} pair.
 */
public class PvpKey extends SimpleStreamableObject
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

    @Override // from Object
    public int hashCode ()
    {
        // Consistent with equals, since equal keys hold the same game and mode.
        return _game.hashCode() ^ _mode.hashCode();
    }

    @Override // from Object
    public boolean equals (Object other)
    {
        if (other instanceof PvpKey) {
            PvpKey pk = (PvpKey)other;
            // Games and modes are compared by reference, not with equals.
            return _game == pk._game && _mode == pk._mode;
        }
        return false;
    }

    @Override
    public String toString ()
    {
        // Formats as the game name, a colon, then the mode name.
        return _game.name() + ":" + _mode.name();
    }

    protected PvpGame _game;
    protected PvpGame.Mode _mode;
}
