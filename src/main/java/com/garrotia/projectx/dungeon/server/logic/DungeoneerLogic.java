package com.garrotia.projectx.dungeon.server.logic;

public class DungeoneerLogic
{
}
