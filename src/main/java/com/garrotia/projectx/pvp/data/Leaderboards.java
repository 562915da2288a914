package com.garrotia.projectx.pvp.data;

import com.garrotia.io.SimpleStreamableObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The boards of the top knights and guilds sent to a player: one board of each kind per game of
 * {@link PvpGame#ACTIVE_VALUES} (guild boards only for games with a guild team mode).
 */
public class Leaderboards extends SimpleStreamableObject
{
    /** A place on a board. */
    public static class Entry extends SimpleStreamableObject
    {
        /** The knight's or guild's id. */
        public int id;

        /** The points. */
        public int points;
    }

    /** The top entries of a board and the requesting player's place on it. */
    public static class Board extends SimpleStreamableObject
    {
        /** The top entries, best first. */
        public List<Entry> entries = new ArrayList<Entry>();

        /** The player's zero-based rank, or -1 if unranked. */
        public int myRank = -1;

        /** The player's points. */
        public int myPoints;
    }

    /** The knight boards, the boards of the player's friends and the guild boards. */
    public List<Board> knights = new ArrayList<Board>(), friends = new ArrayList<Board>(),
        guilds = new ArrayList<Board>();

    /** The names of the knights and guilds on the boards, by id. */
    public Map<Integer, String> knightNames = new HashMap<Integer, String>(),
        guildNames = new HashMap<Integer, String>();
}
