package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Bomb;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders bombs on the floor, with the fuse of their model adjusted by the control delta.
 */
public class BombSprite extends ActorSprite.Original
{
    public BombSprite (TudeyContext ctx, Scope parentScope, DungeonActorSpriteConfig.Bomb config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }

    @Override
    public void update (Actor actor)
    {
        super.update(actor);
        Vector2f nloc = actor.getTranslation();
        _model.setLocalTransform(_view.getFloorTransform(nloc.x, nloc.y, actor.getRotation(),
            ((DungeonActorSpriteConfig.Bomb)_config).floorMask));
        _model.updateBounds();
    }

    @Override
    protected ConfigReference<ModelConfig> getModelConfig ()
    {
        ConfigReference<ModelConfig> model = super.getModelConfig();
        Bomb bomb = (Bomb)((ActorSprite)_parentScope).getActor();
        if (model == null || bomb == null) {
            return model;
        }
        // put the fuse, adjusted by the control delta, in a copy of the reference
        ConfigReference<ModelConfig> ref = model.copy();
        ArgumentMap args = ref.getArguments();
        Object fuse = args.get("Fuse");
        if (fuse instanceof Float) {
            int delta = isControlled() ? _view.getControlDelta() : -bomb.getControlDelta();
            args.put("Fuse", Math.max(0f, (Float)fuse + delta / 2000f));
        }
        return ref;
    }
}
