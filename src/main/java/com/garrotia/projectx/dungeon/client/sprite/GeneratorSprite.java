/*
 * Renders a generator actor and spawns the configured generation transient at the model's local
 * transform whenever the generator's count rises between updates. The last count seen is carried
 * from one update call to the next.
 */
package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.math.Transform3D;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Generator;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders generators, showing the generation transient each time the count grows.
 */
public class GeneratorSprite extends ActorSprite.Original
{
    public GeneratorSprite (
        TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Generator config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }

    @Override
    public void update (Actor actor)
    {
        super.update(actor);
        // show the generation transient each time the count grows
        int count = ((Generator)actor).getCount();
        DungeonActorSpriteConfig.Generator config = (DungeonActorSpriteConfig.Generator)_config;
        // _lastCount starts at 0, so counts of 0, 2, 2, 3 spawn at 2 and at 3. A jump of several
        // spawns one transient, and a falling count spawns none.
        if (count > _lastCount && config.generationTransient != null) {
            _view.getScene().spawnTransient(
                config.generationTransient, new Transform3D(_model.getLocalTransform()));
        }
        // Recorded on every update, with or without a transient, so each comparison is against the
        // previous update's count.
        _lastCount = count;
    }

    /** The count last seen. */
    protected int _lastCount;
}
