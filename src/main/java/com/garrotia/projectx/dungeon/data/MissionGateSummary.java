package com.garrotia.projectx.dungeon.data;

/**
 * The gate of a gate mission, published among the server's gates. Written from this project's
 * callers (the mission panel and the gate map view).
 */
public class MissionGateSummary extends GateSummary
{
    /** The id of the mission whose gate this is. */
    public String missionId;
}
