package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.expr.am;
import com.garrotia.projectx.client.sprite.LiftSprite;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.m;

/**
 * Adds nothing to LiftSprite. The update override only delegates, so behavior is LiftSprite's.
 */
public class DungeonLiftSprite extends LiftSprite
{
    /**
     * Creates a new lift sprite.
     */
    public DungeonLiftSprite (m context, am parentScope,
        ProjectXActorSpriteConfig.Lift lift)
    {
        super(context, parentScope, lift);
    }

    @Override //documentation inherited
    public final void c (Actor actor)
    {
        super.c(actor);
    }
}
