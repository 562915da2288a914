package com.garrotia.projectx.dungeon.server;

public class DepthUtil
{
}
