/*
 * Resolves a visible name to a body object by asking the knight manager for the player with that
 * knight name.
 */
package com.garrotia.projectx.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.server.BodyLocator;
import com.garrotia.util.Name;

/**
 * Finds players by knight.
 */
@Singleton
public class KnightLocator extends BodyLocator
{
    @Override // documentation inherited
    public BodyObject lookupBody (Name visibleName)
    {
        return _knightmgr.getPlayer(visibleName);
    }

    @Inject protected KnightManager _knightmgr;
}
