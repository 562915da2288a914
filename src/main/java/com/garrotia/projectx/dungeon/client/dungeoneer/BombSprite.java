package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.am;
import com.garrotia.expr.p;
import com.garrotia.math.Transform3D;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.Bomb;
import com.garrotia.projectx.dungeon.data.actor.Layered;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.m;

/**
 * Renders bombs.
 */
public class BombSprite extends com.garrotia.tudey.a.b.a_2.d
{
    /**
     * Creates a new bomb sprite.
     */
    public BombSprite (m context, am parentScope,
            DungeonActorSpriteConfig.Bomb config)
    {
        super(context, parentScope);
        a(config);
    }

    @Override // documentation inherited
    public final boolean b (Actor actor)
    {
        return false;
    }

    @Override // documentation inherited
    public final void c (Actor actor)
    {
        // apply the location/orientation
        Vector2f nloc = actor.mH();
        Transform3D wxf = _model.getLocalTransform();
        // An airborne bomb uses its own height; otherwise the view places it using the floor mask.
        if (((Layered)actor).isAirborne()) {
            float z = ((Layered)actor).getZ();
            wxf.mL().i(nloc.x, nloc.y, z);
            // Adds a quarter turn (pi/2 radians) to the actor's heading.
            wxf.mM().c(1.5707964f + actor.mI(), Vector3f.Pd);

        } else {
            _view.a(nloc.x, nloc.y, actor.mI(), aZH.floorMask, wxf);
        }

        _model.updateBounds();
    }

    @Override // documentation inherited
    protected final ConfigReference<ModelConfig> zW ()
    {
        // return an adjusted reference, one that puts the fuse length in the arguments
        if (aZH.model == null) {
            return null;
        }
        ConfigReference<ModelConfig> modelRef = aZH.model.gV();

        ArgumentMap args = modelRef.gU();
        Object fuse = args.get("Fuse");
        Bomb bomb = (Bomb)_actor;
        // Only a Float "Fuse" argument is adjusted; any other value is left as is.
        if (fuse instanceof Float) {
            // For example, a fuse of 3.0 with a control delta of 1000 gives 3.0 - 0.5 = 2.5. Max
            // keeps the result from going below 0.
            int currentTick = OP() ? _view.FE() : -bomb.getControlDelta();
            args.put("Fuse", Math.max(0, (Float)fuse + currentTick / 2000f));
        }

        // Recolored only when the bomb has an owner, the context is ProjectXContext, a party
        // exists and the teams differ.
        if (bomb.getClientOid() != 0 && this.aqE instanceof ProjectXContext) {
            ProjectXContext ctx = (ProjectXContext)this.aqE;
            ArenaPartyObject party = ctx.getPartyDirector().getPartyObject(ArenaPartyObject.class);
            if (party != null && party.getTeam(ctx.uk().qb()) != party.getTeam(bomb.getClientOid())) {
                args.put("Color", "Red");
            }
        }
        return modelRef;
    }

    /** The bomb to which we are a sprite. */
    @p protected Actor _actor;
}
