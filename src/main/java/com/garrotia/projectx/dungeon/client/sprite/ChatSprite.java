package com.garrotia.projectx.dungeon.client.sprite;

import com.garrotia.expr.Bound;
import com.garrotia.expr.Scope;
import com.garrotia.projectx.dungeon.client.ActorChatBubble;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Handles client-side chat logic for any characters that can send and receive chat messages.
 */
public class ChatSprite extends ActorSprite.Original
{
    /**
     * Creates a new chat sprite of an actor.
     */
    public ChatSprite (
        TudeyContext context, Scope parentScope, DungeonActorSpriteConfig.Chat config)
    {
        super(context, parentScope, config);

        PartyObject partyObject = null;
        // The balloon exists only with a ProjectXContext and a current party; otherwise it stays
        // null.
        if (this._ctx instanceof ProjectXContext) {
            partyObject = ((ProjectXContext)this._ctx).getPartyDirector().getParty();
        }
        if (partyObject != null) {
            _balloon = new ActorChatBubble((ProjectXContext)this._ctx, this._actor.getId(),
                    _model, config.balloonOffset, partyObject);
        }
    }

    @Override // documentation inherited
    public void dispose ()
    {
        super.dispose();

        // dispose of the balloon
        if (_balloon != null) {
            _balloon.dispose();
        }
    }

    /** The associated actor */
    @Bound protected Actor _actor;

    /** The actor's chat bubble */
    private ActorChatBubble _balloon;
}
