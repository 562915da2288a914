package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.garrotia.expr.am;
import com.garrotia.expr.p;
import com.garrotia.projectx.dungeon.client.ActorChatBubble;
import com.garrotia.projectx.dungeon.config.DungeonActorSpriteConfig;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.m;

/**
 * Handles client-side chat logic for any characters that can send and receive chat messages.
 */
public class ChatSprite extends com.garrotia.tudey.a.b.a_2.d
{
    /**
     * Creates a new chat sprite of an actor.
     */
    public ChatSprite (m context, am parentScope, DungeonActorSpriteConfig.Chat config)
    {
        super(context, parentScope, config);

        PartyObject partyObject = null;
        // The balloon exists only with a ProjectXContext and a current party; otherwise it stays
        // null.
        if (this.aqE instanceof ProjectXContext) {
            partyObject = ((ProjectXContext)this.aqE).getPartyDirector().getParty();
        }
        if (partyObject != null) {
            _balloon = new ActorChatBubble((ProjectXContext)this.aqE, this._actor.getId(),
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
    @p protected Actor _actor;

    /** The actor's chat bubble */
    private ActorChatBubble _balloon;
}
