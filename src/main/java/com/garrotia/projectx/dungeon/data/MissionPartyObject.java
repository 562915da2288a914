package com.garrotia.projectx.dungeon.data;

/**
 * The party object of a party on a mission. Written from this project's callers (the mission
 * panel).
 */
public class MissionPartyObject extends PartyObject
{
    /** The id of the mission that the party is on. */
    public String missionId;
}
