/*
 * Lift sprite that adds no behavior of its own: the constructor passes its arguments to LiftSprite
 * and update only calls super.update.
 */
package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.projectx.client.sprite.LiftSprite;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

public class DungeonLiftSprite extends LiftSprite
{
    /**
     * Creates a new lift sprite.
     */
    public DungeonLiftSprite (TudeyContext context, Scope parentScope,
        ProjectXActorSpriteConfig.Lift lift)
    {
        super(context, parentScope, lift);
    }

    /**
     * Overridden only to make it final, so subclasses cannot replace update.
     */
    @Override //documentation inherited
    public final void update (Actor actor)
    {
        super.update(actor);
    }
}
