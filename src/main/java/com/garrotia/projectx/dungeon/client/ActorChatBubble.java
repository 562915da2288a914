package com.garrotia.projectx.dungeon.client;

import com.garrotia.math.Vector3f;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.chat.ProjectXChatDirector;
import com.garrotia.projectx.client.ui.ChatBubble;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays chat bubbles for actors.
 */
public final class ActorChatBubble
    implements PartyObject.ActorChatListener
{
    /**
     * Creates a new actor chat bubble.
     */
    public ActorChatBubble (
        ProjectXContext ctx, int id, Model model,
        float heightOffset, PartyObject partyObj)
    {
        _ctx = ctx;
        _id = id;
        _model = model;
        this.heightOffset = heightOffset;
        partyObject = partyObj;
        partyObject.addListener(this);
    }

    // documentation inherited from interface PartyObject.ActorChatListener
    public final void actorChatted (PartyObject.ActorChatEvent event)
    {
        // make sure that the event is directed toward us
        if (event.getActorId() != _id) {
            return;
        }

        // if necessary, get a new bubble
        if (bubble == null && isOnScreen(new Vector3f())) {
            bubble = new ChatBubble(_ctx) {
                @Override
                public final boolean update () {
                    if (super.update()) {
                        return true;

                    } else {
                        // When the bubble's update reports it finished, the reference is cleared
                        // so the next chat creates a fresh bubble.
                        bubble = null;

                        return false;
                    }
                }

                @Override
                protected final boolean updatePosition () {
                    return isOnScreen(screenPosition);
                }
            };
            ClientController.get(_ctx).addBubble(bubble);
        }
        
        // update and expire the bubble
        String text = _ctx.xlate(event.getMessage());
        if (bubble != null) {
            bubble.setMessage(text, null, event.getKind().type());
            bubble.setStartTime(0L);
            // Display time grows with the text. For example, 40 characters gives 3000 + 2000 =
            // 5000 ms, with a 500 ms fade.
            long duration = 3000L + 50L * text.length();
            bubble.setLifetime(duration, 500L);
        }
        
        // also send out on chat channel if necessary
        if (event.isBroadcast()) {
            ((ProjectXChatDirector)_ctx.getChatDirector()).sendPlaceChat(
                _ctx.xlate(event.getSpeaker()), text, event.getKind().mode());
        }
    }
    
    /**
     * Returns <code>true</code> if the actor is on screen (the element of the supplied vector will be set to the screen
     * space location if <code>true</code>).
     */
    protected final boolean isOnScreen (Vector3f result)
    {
        // check the z coordinate
        _model.getLocalTransform().transformPointLocal(result);
        // The point is raised by heightOffset before projection so the bubble sits above the
        // actor.
        result.z += heightOffset;
        com.garrotia.opengl.camera.Camera camera = _ctx.getCompositor().getCamera();
        camera.getViewTransform().transformPointLocal(result);
        // The actor counts as off screen when its view-space z is above -6 or it is more than 30
        // units away.
        if (result.z > -6f || result.length() > 30f) {
            return false;
        }
        
        // then the screen position
        camera.getProjection().projectPointLocal(result);
        return true;
    }

    /**
     * Disposes the chat bubble.
     */
    public final void dispose ()
    {
        // The listener must be removed here, or the party object keeps this bubble alive and keeps
        // sending it events.
        partyObject.removeListener(this);
        if (bubble != null) {
            ClientController.get(_ctx).removeBubble(bubble);
            bubble = null;
        }
    }
    
    /** The client context. */
    private ProjectXContext _ctx;

    /** The id of the associated actor. */
    private int _id;
    
    /** The model for the actor. */
    private Model _model;
    
    /** The height offset of the actor origin. */
    private float heightOffset;

    /** The party object. */
    private PartyObject partyObject;
    
    /** The actor's chat bubble. */
    protected ChatBubble bubble;
}
