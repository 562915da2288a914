package com.garrotia.projectx.client.sprite;

import com.garrotia.expr.Scope;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.camera.Camera;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.ui.BaseBalloon;
import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.dungeon.data.actor.Switch;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays a help balloon over an actor.
 */
public class BalloonSprite extends ActorSprite.Original
    implements ProjectXCodes
{
    /**
     * Creates a new balloon sprite.
     */
    public BalloonSprite (
        TudeyContext ctx, Scope parentScope, ProjectXActorSpriteConfig.Balloon config)
    {
        super(ctx, parentScope);
        setConfig(config);
        _msgs = ctx.getMessageManager().getBundle("helptips");
        // Squared once here so it can be compared with distanceSquared without a square root; a
        // visibleDistance of 10 gives 100.
        _visibleDistance = config.visibleDistance * config.visibleDistance;

        // With a local switch the balloon starts hidden and appears only after the target knight
        // interacts nearby.
        _localVisible = !config.localSwitch;
    }

    @Override // documentation inherited
    public void update (Actor actor)
    {
        super.update(actor);

        // determine whether to show or hide the balloon
        if (shouldShow(actor)) {
            // update runs every tick, so the balloon is built and added to the HUD only on the
            // first tick it should show.
            if (_balloon == null) {
                _balloon = new BaseBalloon((ProjectXContext)_ctx) {
                    protected boolean generateLocation () {
                        // update the balloon location
                        return getBalloonLocation(_location);
                    }
                };
                ProjectXActorSpriteConfig.Balloon config =
                    (ProjectXActorSpriteConfig.Balloon)_config;
                _balloon.setBalloon(
                    _msgs.xlate(config.message), _msgs.xlate(config.title),
                    config.titleColor, config.icon, "help_", config.width);
                _balloon.show(FADE_TIME, ALPHA);
                ((ProjectXSceneView)_view).getHudWindow().addBalloon(_balloon);
            }
        } else if (_balloon != null) {
            _balloon.hide(FADE_TIME, ALPHA);
            // Dropping the reference means the next time it should show, a fresh balloon is built
            // and added.
            _balloon = null;
        }
    }

    /**
     * Checks the context type, the switch state (for switches) and the result of
     * {@link #getBalloonLocation(Vector3f)}.
     */
    protected boolean shouldShow (Actor actor)
    {
        // switches only show the balloon when flag 2 is set
        return (_ctx instanceof ProjectXContext) && 
            (!(actor instanceof Switch) || actor.isSet(2)) &&
            getBalloonLocation(new Vector3f());
    }
    
    /**
     * Computes the screen location of the balloon and determines whether it should be visible.
     */
    protected boolean getBalloonLocation (Vector3f result)
    {
        // extractTranslation writes into result, so the projected screen point ends up in the
        // caller's vector, such as the balloon's _location.
        Vector3f trans = _model.getLocalTransform().extractTranslation(result);

        ActorSprite targetSprite = _view.getTargetSprite();
        // Without a target sprite there is no distance to measure, so the balloon is hidden.
        if (targetSprite == null) {
            return false;
        }
        
        ProjectXActorSpriteConfig.Balloon config =
            (ProjectXActorSpriteConfig.Balloon)_config;
        Actor actor = targetSprite.getActor();
        float distance = targetSprite.getModel().getLocalTransform().getTranslation().distanceSquared(trans);

        // check for local visibility first (activity 2 is the interact activity)
        if (config.localSwitch && (actor instanceof Knight)) {
            Knight knight = (Knight)actor;
            // Requiring a start time later than the last toggle makes one interaction toggle only
            // once, although this method runs several times per tick.
            if (knight.getActionDesc() instanceof ActionDesc.PointOfInterest &&
                    knight.getActivity() == 2 && 
                    knight.getActivityStarted() > _localSwitched && 
                    distance < INTERACT_DISTANCE) {
                _localVisible = !_localVisible;
                _localSwitched = knight.getActivityStarted();
            }
        }
        
        // Both sides are squared distances.
        boolean showing = (_localVisible && distance < _visibleDistance);
        
        // project the point into screen space
        trans.z += 0.5f;
        // The point is projected even when hidden so that result always holds a screen location.
        Camera camera = _ctx.getCompositor().getCamera();
        camera.getViewTransform().transformPointLocal(trans);
        camera.getProjection().projectPointLocal(trans);
        
        // hide ourselves next time if we fail to pass the distance/logic test
        if (!showing && config.localSwitch) {
            // Leaving range resets the toggle, so the balloon needs a new interaction before it
            // reappears.
            _localVisible = false;
        }
        return showing; 
    }

    /** Time in milliseconds to fade in and out. */
    protected static long FADE_TIME = 500L;

    /** The target alpha level. */
    protected static float ALPHA = 0.75f;

    /** Whether the balloon is currently toggled visible. */
    protected boolean _localVisible = true;

    /** When we last switched our visibility. */
    protected int _localSwitched;
    
    /** The message bundle. */
    protected MessageBundle _msgs;

    /** The balloon info to display. */
    protected BaseBalloon _balloon;
    
    /** The squared distance before the balloon disappears. */
    protected float _visibleDistance;
    
    /** The squared distance within which an interaction toggles the balloon. */
    protected static float INTERACT_DISTANCE = 2;
}
