package com.garrotia.projectx.item.server.logic;

public class UseLogic
{
}
