package com.garrotia.projectx.server.logic;

import com.garrotia.tudey.server.logic.BehaviorLogic;

/**
 * Provides common functionality for ProjectX behaviors.
 */
public abstract class ProjectXBehaviorLogic extends BehaviorLogic
{
}
