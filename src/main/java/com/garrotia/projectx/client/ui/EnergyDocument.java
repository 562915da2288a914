package com.garrotia.projectx.client.ui;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link PlayerCrystalDocument}: numbers from zero to the energy (crystal) the player owns.
 */
public class EnergyDocument extends PlayerCrystalDocument
{
    public EnergyDocument (ProjectXContext ctx)
    {
        // Takes all its limits from PlayerCrystalDocument and adds nothing.
        super(ctx);
    }
}
