package com.garrotia.projectx.town.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.expr.Scope;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.projectx.town.client.sprite.GateDisplaySprite;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Sprite configurations of the town.
 */
@EditorTypes({ TownActorSpriteConfig.GateDisplay.class })
public abstract class TownActorSpriteConfig extends ProjectXActorSpriteConfig
{
    /**
     * The sprite of a gate's display in town.
     */
    public static class GateDisplay extends ActorSpriteConfig.Default
    {
        /**
         * The check compares exact classes, so a subclass of GateDisplaySprite or any other
         * implementation is replaced by a new sprite.
         */
        @Override
        public ActorSprite.Implementation getImplementation (
            TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
        {
            // Reuse the existing sprite only when its class matches exactly.
            if (oldImpl == null || oldImpl.getClass() != GateDisplaySprite.class) {
                // parentScope is only used when a new sprite is built.
                return new GateDisplaySprite(ctx, parentScope, this);
            } else {
                ((GateDisplaySprite)oldImpl).setConfig(this);
                // On reuse only the config is swapped; the old sprite keeps the scope it was built
                // with.
                return oldImpl;
            }
        }
    }
}
