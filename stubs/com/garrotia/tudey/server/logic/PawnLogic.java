// Stand-in for the engine's PawnLogic, written from this project's callers: the server side
// of a player's pawn.
package com.garrotia.tudey.server.logic;

public class PawnLogic extends AgentLogic
{
}
