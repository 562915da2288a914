package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Bound;
import com.garrotia.expr.Scope;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Bomb;
import com.garrotia.projectx.dungeon.data.actor.Layered;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Renders bombs.
 */
public class BombSprite extends ActorSprite.Original
{
    /**
     * Creates a new bomb sprite.
     */
    public BombSprite (TudeyContext context, Scope parentScope,
            DungeonActorSpriteConfig.Bomb config)
    {
        super(context, parentScope);
        setConfig(config);
    }

    @Override // documentation inherited
    public final boolean b (Actor actor)
    {
        return false;
    }

    @Override // documentation inherited
    public final void update (Actor actor)
    {
        // apply the location/orientation
        Vector2f nloc = actor.getTranslation();
        Transform3D wxf = _model.getLocalTransform();
        // An airborne bomb uses its own height; otherwise the view places it using the floor mask.
        if (((Layered)actor).isAirborne()) {
            float z = ((Layered)actor).getZ();
            wxf.getTranslation().set(nloc.x, nloc.y, z);
            // Adds a quarter turn (pi/2 radians) to the actor's heading.
            wxf.getRotation().fromAngleAxis(1.5707964f + actor.getRotation(), Vector3f.UNIT_Z);

        } else {
            wxf.set(_view.getFloorTransform(nloc.x, nloc.y, actor.getRotation(),
                ((DungeonActorSpriteConfig.Bomb)_config).floorMask));
        }

        _model.updateBounds();
    }

    @Override // documentation inherited
    protected final ConfigReference<ModelConfig> getModelConfig ()
    {
        // return an adjusted reference, one that puts the fuse length in the arguments
        if (((DungeonActorSpriteConfig.Bomb)_config).model == null) {
            return null;
        }
        ConfigReference<ModelConfig> modelRef =
            ((DungeonActorSpriteConfig.Bomb)_config).model.copy();

        ArgumentMap args = modelRef.getArguments();
        Object fuse = args.get("Fuse");
        Bomb bomb = (Bomb)_actor;
        // Only a Float "Fuse" argument is adjusted; any other value is left as is.
        if (fuse instanceof Float) {
            // For example, a fuse of 3.0 with a control delta of 1000 gives 3.0 - 0.5 = 2.5. Max
            // keeps the result from going below 0.
            int currentTick = isControlled() ? _view.getControlDelta() : -bomb.getControlDelta();
            args.put("Fuse", Math.max(0, (Float)fuse + currentTick / 2000f));
        }

        // Recolored only when the bomb has an owner, the context is ProjectXContext, a party
        // exists and the teams differ. The arena party holds no teams, so each member is its own.
        if (bomb.getClientOid() != 0 && this._ctx instanceof ProjectXContext) {
            ProjectXContext ctx = (ProjectXContext)this._ctx;
            ArenaPartyObject party = ctx.getPartyDirector().getPartyObject(ArenaPartyObject.class);
            if (party != null && party.getMemberId(ctx.getPlayerObject().getOid()) !=
                    party.getMemberId(bomb.getClientOid())) {
                args.put("Color", "Red");
            }
        }
        return modelRef;
    }

    /** The bomb to which we are a sprite. */
    @Bound protected Actor _actor;
}
