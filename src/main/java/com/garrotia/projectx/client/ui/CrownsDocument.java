package com.garrotia.projectx.client.ui;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link PlayerCrownsDocument}: numbers from zero to the crowns the player owns.
 */
public class CrownsDocument extends PlayerCrownsDocument
{
    /**
     * Takes all its limits from PlayerCrownsDocument and adds nothing.
     */
    public CrownsDocument (ProjectXContext ctx)
    {
        super(ctx);
    }
}
