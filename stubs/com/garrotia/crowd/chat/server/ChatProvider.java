// Stand-in for the server's chat provider, written from this project's callers: a broadcast
// is delivered on the object of every place.
package com.garrotia.crowd.chat.server;

import java.util.Iterator;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.garrotia.crowd.chat.data.ChatCodes;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.presents.server.InvocationProvider;
import com.garrotia.util.Name;

@Singleton
public class ChatProvider implements InvocationProvider
{
    /** Broadcasts a message from the given speaker (or from the system if null). */
    public void broadcast (Name from, String bundle, String msg, boolean attention,
        boolean forward)
    {
        for (Iterator<PlaceManager> it = _plreg.enumeratePlaceManagers(); it.hasNext(); ) {
            PlaceManager plmgr = it.next();
            if (plmgr.getPlaceObject() == null) {
                continue;
            }
            if (from == null) {
                if (attention) {
                    SpeakUtil.sendAttention(plmgr.getPlaceObject(), bundle, msg);
                } else {
                    SpeakUtil.sendInfo(plmgr.getPlaceObject(), bundle, msg);
                }
            } else {
                SpeakUtil.sendSpeak(plmgr.getPlaceObject(), from, bundle, msg,
                    ChatCodes.BROADCAST_MODE);
            }
        }
    }

    @Inject protected PlaceRegistry _plreg;
}
