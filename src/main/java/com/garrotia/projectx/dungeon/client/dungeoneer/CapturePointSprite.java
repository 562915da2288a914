/*
 * Keeps a capture point's ring model in step with its actor. Each call to c reads the point's ring
 * size, color and ring color, and rebuilds the model config only when one of them differs from the
 * cached values. Since _ringSize starts at -1f, the first call with any other size forces a
 * rebuild.
 */
package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.expr.Scope;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.actor.CapturePoint;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Displays ring for capture points
 */
public class CapturePointSprite extends com.garrotia.tudey.a.b.a_2.d
{
    /**
     * Creates a new sprite.
     */
    public CapturePointSprite (TudeyContext context, Scope parentScope,
            DungeonActorSpriteConfig.CapturePoint config)
    {
        super(context, parentScope);
        a(config);
    }

    @Override // documentation inherited
    public final void c (Actor actor)
    {
        super.c(actor);

        // The cast throws ClassCastException for any actor that is not a CapturePoint.
        CapturePoint point = (CapturePoint)actor;
        // scale the ring, if needed
        if (point.ringSize != _ringSize || point.color != _color ||
            point.ringColor != _ringColor) {
            // The cache is updated before the rebuild, so later calls with the same three values
            // skip it.
            _ringSize = point.ringSize;
            _color = point.color;
            _ringColor = point.ringColor;
            // For a color of 5 this gives 0x0105, and the aux value below gives 0x0A05.
            int colorization = 0x0100 | _color;
            int colorizationAux = 0x0A00 | _color;
            com.garrotia.media.image.Colorization colorizer =
                aqE.getColorPository().getColorization(
                    "player_aux01", _ringColor);
            _model.setConfig("world/dynamic/pvp/control_point/model_controlPoint.dat",
                "Team Color (ring)", new Color4f(colorizer.getColorizedRoot()),
                "Scale (ring)", _ringSize,
                "Visible (ring)", "true",
                "Colorization", colorization,
                "Colorization Aux", colorizationAux);
        }
    }

    /** The applied ring size. */
    private float _ringSize = -1f;

    /** The color of the control point part*/
    private byte _color;

    /** The color of the ring part*/
    private byte _ringColor;
}
