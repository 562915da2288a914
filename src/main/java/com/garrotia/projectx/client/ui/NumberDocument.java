package com.garrotia.projectx.client.ui;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * A {@link PlayerCrownsDocument} for the crowns field of a trade offer.
 */
public class NumberDocument extends PlayerCrownsDocument
{
    /**
     * Takes all its limits from PlayerCrownsDocument and adds nothing.
     */
    public NumberDocument (ProjectXContext ctx)
    {
        super(ctx);
    }
}
