package com.garrotia.projectx.pvp.client;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.util.DateRange;

/**
 * Represents an item in the pvp lobby selection list.
 */
public class PvpLobbyItem
{
    /**
     * Integer division rounds down: rarity 5 gives 2.
     */
    public static int getHalfCount (PlayerObject player)
    {
        int rarity = player.getBestLoadoutRarity();
        return rarity / 2;
    }

    public static Iterable<PvpGame> activeGames (
        final ServerObject server, final long time)
    {
        // This is a live filtered view, so each pass checks again against the given server and
        // time.
        return Iterables.filter(PvpGame.ACTIVE_VALUES, new Predicate() {
            public final boolean apply (Object value) {
                return isGameActive(server, time, (PvpGame)value);
            }
        });
    }

    // a game with an enable event is active only during that event; one with a disable
    // event is active except during that event
    public static boolean isGameActive (
        ServerObject server, long time, PvpGame game)
    {
        // If both events are set, the enable event wins and the disable event is ignored.
        if (game.enableEvent != null) {
            DateRange range = server.events.get(game.enableEvent);
            // An enable event with no known range means the game is inactive.
            return range != null && range.contains(time);
        } else if (game.disableEvent != null) {
            DateRange range = server.events.get(game.disableEvent);
            // A disable event with no known range means the game is active.
            return range == null || !range.contains(time);
        } else {
            return true;
        }
    }

    /**
     * Leaves the title and component null and sets available to false.
     */
    public PvpLobbyItem () {}

    public PvpLobbyItem (String title, boolean available, q component) {
        this.title     = title;
        this.available = available;
        this.component = component;
    }

    /** The title */
    public String title;

    public boolean available;

    public q component;
}
