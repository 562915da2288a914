/*
 * Handles scene requests directly on the client. clearSceneDialog nulls the player's scene dialog,
 * lookupPlayer and targetPlayer always report m.internal_error, and emote checks the emote, then
 * posts a chat message to the target scene object and plays the emote on the current view. Each
 * emote request gets exactly one aq or pQ call before returning.
 */
package com.garrotia.projectx.client;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.dobj.MessageEvent;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.data.PlaceUserMessage;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXSceneMarshaller;
import com.garrotia.projectx.data.ProjectXSceneObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;
import com.garrotia.util.Name;

/**
 * A loopback marshaller for a scene.
 */
public class LoopbackSceneMarshaller extends ProjectXSceneMarshaller
{
    /**
     * Creates a new loopback marshaller for the specified scene.
     */
    public LoopbackSceneMarshaller (final ProjectXContext ctx, final ProjectXSceneObject target)
    {
        _ctx = ctx;
        _target = target;
    }

    @Override // documentation inherited
    public final void clearSceneDialog (final long dialogId)
    {
        // clear out the scene dialog
        final PlayerObject pobj = _ctx.getPlayerObject();
        // dialogId is ignored; whatever dialog is set is cleared.
        pobj.sceneDialog = null;
    }

    @Override // documentation inherited
    public final void lookupPlayer (final Name name, final F rl)
    {
        // always fails here
        rl.aq("m.internal_error");
    }

    @Override // documentation inherited
    public final void emote (
            final String emote, final Name target, final D cl)
    {
        final EmoteConfig emo = _ctx.getConfigManager().c(
            EmoteConfig.class, emote);
        // An unknown emote name fails without posting anything.
        if (emo == null) {
            cl.aq("m.internal_error");
            return;
        }

        final Name myName = _ctx.getPlayerObject().knight;
        // Any targeted emote with a target fails: naming yourself gives m.emote_self, anyone else
        // m.no_such_player, since no other players are looked up here.
        if (emo.targetable && target != null) {
            cl.aq(myName.equals(target) ? "m.emote_self" : "m.no_such_player");
            return;
        }

        // For example, emote "Wave" gives the key m.wave_format in the chat bundle; if that key is
        // missing, no message or animation is produced, yet the call still reports success.
        final String key = "m." + com.samskivert.util.StringUtil.toUSLowerCase(emote) + "_format";
        if (_ctx.getMessageManager().dI("chat").exists(key)) {
            final PlaceUserMessage message = new PlaceUserMessage(
                myName, "chat", N.tcompose(key, myName),
                (emo.balloonless) ? (byte)6 : (byte)5);

            // The chat event and emote playback are queued on the client's run queue, so they run
            // later rather than within this call.
            _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
                public final void run () {
                    _target.notifyListeners(new MessageEvent(
                        0, "crowd.chat", new Object[] { message }));

                    // and play the emote on the view, if it supports that
                    com.garrotia.opengl.q view = _ctx.getViewManager().getCurrentView();
                    // Views other than PlayerPlaceView only get the chat message.
                    if (view instanceof PlayerPlaceView) {
                        ((PlayerPlaceView)view).playEmote(emo);
                    }
                }
            });
        }
        cl.pQ();
    }

    @Override // documentation inherited
    public final void targetPlayer (final Name target, final D cl)
    {
        // always fails here
        cl.aq("m.internal_error");
    }

    /** Current client context. */
    protected ProjectXContext _ctx;

    /** The target invocation receiver to which we dispatch. */
    protected ProjectXSceneObject _target;
}
