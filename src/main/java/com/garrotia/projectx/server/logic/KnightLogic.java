package com.garrotia.projectx.server.logic;

public class KnightLogic
{
}
