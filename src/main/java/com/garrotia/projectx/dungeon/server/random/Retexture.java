package com.garrotia.projectx.dungeon.server.random;

public class Retexture
{
}
