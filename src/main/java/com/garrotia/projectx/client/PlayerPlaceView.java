/*
 * Shows the local player's knight avatar and drives its animation from one value, _activity.
 * Emotes and place-user chat messages set _activity and arm activityTimer, whose expiry sets it
 * back to 3. updateAnimation passes the current activity to the avatar and, once c has created it,
 * to the avatar sprite. Calling c also starts a player-object listener; a "commcenter" message on
 * it makes runWhenReady run actions at once. The map component, HUD, control panel and minimap all
 * come back as null.
 */
package com.garrotia.projectx.client;

import com.samskivert.util.Interval;

import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.data.ChatMessage;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.dobj.MessageEvent;
import com.garrotia.presents.dobj.MessageListener;
import com.garrotia.projectx.client.hud.HudPanel;
import com.garrotia.projectx.client.Minimap;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.data.PlaceUserMessage;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.map.client.VisibilityMapComponent;
import com.garrotia.projectx.util.ProjectXContext;

public final class PlayerPlaceView extends SceneView
{
    public PlayerPlaceView (ProjectXContext ctx, TownPlaceView ctrl)
    {
        super(ctx, ctrl);
        // The Knight gets a null first argument, position 0,0, Vector2f.OY and -π/2; refreshAvatar
        // sets its model config before init is called with the config manager.
        avatar = new Knight(null, 0, 0, Vector2f.OY, -1.5707964f);
        refreshAvatar();
        avatar.init(_ctx.getConfigManager());
    }

    public final void playEmote (EmoteConfig emote)
    {
        if (emote.animation != null) {
            // Emote activities are offset by 9 from the emote's animated index, so an index of 2
            // gives activity 11.
            _activity = 9 + emote.getAnimatedIndex(_ctx.getConfigManager());
            updateAnimation();
            // A zero duration cancels any pending reset, so the emote activity stays until
            // something else changes _activity.
            if (emote.duration != 0) {
                activityTimer.schedule(emote.duration);
            } else {
                activityTimer.cancel();
            }
        }
    }

    public final void refreshAvatar ()
    {
        PlayerObject pObj = _ctx.getPlayerObject();
        // Both flags are fixed to true, so the model is always built with both options on and -1
        // as the last argument.
        boolean battleEye = true;
        boolean battleOutfit = true;

        ConfigReference ref = PlayerObject.getModelReference("Character/PC/Default",
                pObj.createPlayerModel(_ctx.getConfigManager(), battleEye, battleOutfit, -1));
        avatar.setConfig(ref);
        updateAnimation();
    }

    protected final void updateAnimation ()
    {
        PlayerObject pObj = _ctx.getPlayerObject();
        // A status of 1 overrides every emote or message activity with 6; _activity itself is kept
        // for when the status changes.
        int activity = (pObj.status == 1) ? 6 : _activity;
        avatar.setActivity(activity, 0);
        // avatarSprite is null until c runs and again after e, so only the Knight is updated then.
        if (avatarSprite != null) {
            avatarSprite.update(0, avatar, true);
        }
    }

    @Override
    public final void c (PlaceObject plobj)
    {
        super.c(plobj);

        // create the avatar sprite and register it with the view
        refreshAvatar();
        // refreshAvatar runs first so the new sprite starts from the current model; the sprite is
        // stored under key 0 in aYm and also in aBC.
        avatarSprite = new com.garrotia.tudey.a.b.a_2(_ctx, this, 0, avatar);
        aYm.put(0, avatarSprite);
        aBC = avatarSprite;

        // listen for messages on the player object
        _ctx.getPlayerObject().addListener(messageListener);
    }

    @Override
    public final void e (PlaceObject plobj)
    {
        // Undoes c in reverse: the listener is removed and the sprite dropped before the
        // superclass's e runs.
        _ctx.getPlayerObject().removeListener(messageListener);
        avatarSprite = null;
        super.e(plobj);
    }

    @Override
    public final void checkNotifications ()
    {
        super.checkNotifications();
        if (Notifications.isEnabled()) {
            _notifier.flush();
        }
    }

    @Override
    public final void wasAdded ()
    {
        super.wasAdded();
        _notifier.reset();

        // One-shot: checkNotifications runs once, 2000 ms after the view is added, on the client's
        // run queue.
        new Interval(_ctx.getClient().getRunQueue()) {
            @Override public void expired () {
                PlayerPlaceView.this.checkNotifications();
            }
        }.schedule(2000);
    }

    @Override
    public final void runWhenReady (Runnable action)
    {
        // After a commcenter message has arrived, the action runs immediately in the caller
        // instead of going to the superclass.
        if (inCommCenter) {
            action.run();
            return;
        }
        super.runWhenReady(action);
    }

    @Override
    public final boolean displayMessage (ChatMessage msg, boolean alreadyDisplayed)
    {
        if (msg instanceof PlaceUserMessage) {
            int activity = Knight.actionForState(((PlaceUserMessage)msg).mode);
            if (activity != -1) {
                _activity = activity;
                updateAnimation();
                // Activity 7 holds for 3450 ms and every other mapped activity for 1593 ms before
                // reverting to 3; a result of -1 leaves the animation alone.
                activityTimer.schedule(activity == 7 ? 3450 : 1593);
            }
        }
        return super.displayMessage(msg, alreadyDisplayed);
    }

    @Override
    protected final GameView createGameView ()
    {
        return new GameView(_ctx, this) {
            @Override public final VisibilityMapComponent createMapComponent (
                com.garrotia.tudey.util.TudeyContext bounds, com.garrotia.tudey.a.k layer) {
                return null;
            }
            @Override public final HudPanel createHud (
                com.garrotia.tudey.util.TudeyContext bounds, com.garrotia.tudey.a.k layer) {
                return null;
            }
        };
    }

    @Override
    protected final com.garrotia.opengl.gui.aE createControlPanel ()
    {
        return null;
    }

    @Override public final Minimap getMinimap ()
    {
        return null;
    }

    private Knight avatar;

    private com.garrotia.tudey.a.b.a_2 avatarSprite;

    /**
     * Shared by emotes and messages; 3 is also the starting value of _activity.
     */
    private final Interval activityTimer = new Interval(_ctx.getClient().getRunQueue()) {
        @Override public void expired () {
            _activity = 3;
            updateAnimation();
        }
    };

    protected int _activity = 3;

    protected boolean inCommCenter;

    /** Notes when the comm center message arrives. */
    private MessageListener messageListener = new MessageListener() {
        public void messageReceived (MessageEvent event) {
            // Only a message named commcenter sets the flag, and nothing in this class clears it.
            if ("commcenter".equals(event.getName())) {
                inCommCenter = true;
            }
        }
    };
}
