package com.garrotia.projectx.server.logic;

import com.garrotia.tudey.server.logic.EntryLogic;

/**
 * Contains game-specific entry implementations.
 */
public abstract class ProjectXEntryLogic extends EntryLogic
{
}
