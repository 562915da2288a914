package com.garrotia.projectx.server.logic;

import com.garrotia.tudey.server.logic.TargetLogic;

/**
 * Contains game-specific target implementations.
 */
public abstract class ProjectXTargetLogic extends TargetLogic
{
}
