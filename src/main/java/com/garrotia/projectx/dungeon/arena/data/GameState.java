package com.garrotia.projectx.dungeon.arena.data;

/**
 * {@link ArenaPartyObject} transitions between these states.
 */
public enum GameState
{
    /** Players, aka Gladiators, are in the arena stretching and waiting for others to join. */
    PRE_GAME,

    /** The short countdown after everyone is assembled and ready. */
    PRE_COUNTDOWN,

    /** The longer countdown while the game is now starting. */
    COUNTDOWN,

    /** The main event. */
    PLAYING,

    /** The game is over. */
    GAME_OVER,

    /** back in the party - results, loot, xp, etc. */
    POST_GAME
}
