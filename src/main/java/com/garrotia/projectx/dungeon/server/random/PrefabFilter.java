package com.garrotia.projectx.dungeon.server.random;

public class PrefabFilter
{
}
