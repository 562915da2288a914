/*
 * Client sprite for territory props that recolors its model whenever the actor's color id changes.
 * Each actor update through c() compares the prop's colorId with the cached _colorId; on a change
 * it derives two colorization ids and a Color4f, rewrites matching arguments throughout the model
 * config's argument tree via recolorArguments, and installs the config instance built from those
 * arguments. The constructor applies the sprite config via a().
 */
package com.garrotia.projectx.dungeon.arena.sprite;

import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.dungeon.arena.config.ArenaActorSpriteConfig;
import com.garrotia.projectx.dungeon.arena.data.actor.TerritoryProp;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

import java.util.Map;

/**
 * Client-side delegate for territory props.
 */
public class TerritoryPropSprite extends a_2.d
{
    /**
     * Creates a new sprite with the specified configuration.
     */
    public TerritoryPropSprite (TudeyContext ctx, Scope parentScope,
        ArenaActorSpriteConfig.TerritoryProp spriteConfig)
    {
        super(ctx, parentScope);
        a(spriteConfig);
    }

    @Override // documentation inherited
    public final void c (Actor actor)
    {
        super.c(actor);
        TerritoryProp support = (TerritoryProp)actor;
        // Skipping unchanged ids avoids rebuilding the model config on every update.
        if (support.colorId == _colorId) {
            return;
        }
        _colorId = support.colorId;
        // Example: color id 5 gives colorization 0x0105 and auxiliary colorization 0x0A05.
        int colorization = _colorId | 0x0100;
        int colorizationAux = _colorId | 0x0A00;
        Color4f color = new Color4f(aqE.getColorPository().aU(colorization).getColorizedRoot());
        ModelConfig oconfig = _model.getConfig();
        ArgumentMap args = oconfig.getReference().gU();
        // The argument map is edited in place before a new config instance is built from it.
        recolorArguments(args, colorization, colorizationAux, color);
        _model.setConfig((ModelConfig)oconfig.getInstance(args));
    }
    
    /**
     * Recursively recolors the specified argument map.
     */
    private void recolorArguments (ArgumentMap args, int colorization,
                                     int colorizationAux, Color4f color)
    {
        for (Map.Entry<String, Object> e : args.entrySet()) {
            String name = e.getKey();
            // Only these three argument names are rewritten; matching values are replaced without
            // being inspected.
            if ("Colorization".equals(name)) {
                e.setValue(colorization);
                continue;
            } else if ("Colorization Aux".equals(name)) {
                e.setValue(colorizationAux);
                continue;
            } else if ("Color".equals(name)) {
                e.setValue(color);
                continue;
            }
            Object value = e.getValue();
            // Nested config references are descended into so colors inside sub-configs change too;
            // references without arguments are skipped.
            if (value instanceof ConfigReference) {
                args = ((ConfigReference)value).gU();
                if (args == null) {
                    continue;
                }
                recolorArguments(args, colorization, colorizationAux, color);
            }
        }
    }
    
    /** The color id currently applied to the model. */
    private byte _colorId = 99;
}
