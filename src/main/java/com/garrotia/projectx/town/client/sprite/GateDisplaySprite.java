package com.garrotia.projectx.town.client.sprite;

import com.google.common.base.Objects;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Animation;
import com.garrotia.projectx.town.config.TownActorSpriteConfig;
import com.garrotia.projectx.town.data.actor.GateDisplay;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

import java.util.Arrays;

/**
 * Displays the state of a gate.
 */
public class GateDisplaySprite extends ActorSprite.Original
{
    @Override // documentation inherited
    public void update (Actor actor)
    {
        super.update(actor);
        if (_animation != null && !_animation.hasCompleted()) {
            // don't disrupt currently running animations
            return;
        }
        GateDisplay gd = (GateDisplay)actor;
        // A stratum of -1 is treated as the launched, active state; the same value drives the
        // "Launched" model state below.
        boolean active = (gd.stratum == -1);
        if (gd.gateId != _gateId || _active != active) {
            // _gateId starts at -1, so this is true only for the first update this sprite
            // receives.
            boolean first = (_gateId == -1);
            _gateId = gd.gateId;
            _active = active;
            if (first) {
                // Gate id 0 gets only the closed animation, with no model config; later material
                // changes are also skipped for it.
                if (_gateId == 0) {
                    _model.getAnimation(CLOSE).start();
                } else {
                    update(gd);
                }
            } else {
                // A change of gate or state after the first update plays Deactivate first; the new
                // model is applied only once it completes.
                _animation = _model.getAnimation(DEACTIVATE);
                _animation.start();
            }
            return;
        } else if (_animation != null) {
            // Deactivate has finished: swap to the new model now, then play Activate over it.
            if (_animation == _model.getAnimation(DEACTIVATE)) {
                update(gd);
                _animation = _model.getAnimation(ACTIVATE);
                _animation.start();
                return;
            }
            // we just finished running another animation; move from there
            _animation = null;
        }
        // same gate and state; may need to change materials
        if (_gateId != 0 && (gd.stratum != _stratum || gd.reachedCore != _reachedCore ||
            !Arrays.equals(gd.themes, _themes))) {
            update(gd);
        }
    }

    /**
     * Sets the model and animation to correspond with the provided display-gate.
     */
    protected void update (GateDisplay gd) {
        _stratum = gd.stratum;
        // The themes are cloned so a later change to the actor's array still shows up as a
        // difference in the check above.
        _themes = (gd.themes == null) ? null : gd.themes.clone();
        _reachedCore = gd.reachedCore;
        // Strata 0 to 5 map to arrows "1" to "6"; anything else, including -1, shows "Off".
        String arrow = (_stratum >= 0 && _stratum <= 5) ? String.valueOf(_stratum + 1) : "Off";

        _model.setConfig("world/dynamic/gates/arcade_pillar/model_v2.dat",
                "Icon1", icon(0),
                "Icon2", icon(1),
                "Icon3", icon(2),
                "Icon4", icon(3),
                "Icon5", icon(4),
                "Icon6", icon(5),
                "Arrow", arrow,
                "State", (_stratum == -1) ? "Launched" : "Dormant");
    }

    /**
     * Return icon path
     *
     * @param index from 0 - 5
     * @return path
     */
    protected String icon (int index) {
        // A null array or a null entry falls back to the "unk" icon; an index past the array's
        // length throws.
        String theme = (_themes == null) ? "unk"
            : Objects.firstNonNull(_themes[index], "unk");
        return "ui/icon/theme/" + theme + ".png";
    }

    /**
     * @param config the sprite configuration.
     */
    public GateDisplaySprite (
        TudeyContext ctx, Scope parentScope, TownActorSpriteConfig.GateDisplay config)
    {
        super(ctx, parentScope);
        setConfig(config);
    }

    /** The currently running animation, if any. */
    protected Animation _animation;

    /** The id of the gate that this sprite represents. */
    protected int _gateId = -1;

    /** True if we were active. */
    protected boolean _active = false;

    /** The current stratum of the gate. */
    protected int _stratum = -1;

    /** The currently set up theme icons. */
    protected String[] _themes = null;

    /** Is the core reached. */
    protected boolean _reachedCore;

    protected static final String ACTIVATE = "Activate";
    protected static final String DEACTIVATE = "Deactivate";
    protected static final String CLOSE = "state_closed";
}
