package com.garrotia.projectx.server.logic;

public class ProjectXActionLogic
{
}
