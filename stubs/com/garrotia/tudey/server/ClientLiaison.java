// Stand-in for the engine's ClientLiaison, written from this project's callers: keeps track of
// what a client sees of a Tudey scene; sends nothing itself.
package com.garrotia.tudey.server;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.server.CrowdSession;
import com.garrotia.tudey.data.TudeySceneObject;
import com.garrotia.tudey.server.logic.ActorLogic;

import java.util.HashSet;
import java.util.Set;

public class ClientLiaison
{
    public ClientLiaison (TudeySceneManager scenemgr, BodyObject bodyobj, CrowdSession session)
    {
        _scenemgr = scenemgr;
        _bodyobj = bodyobj;
        _session = session;
        _tsobj = scenemgr._tsobj;
    }

    /** Sends the client the changes of the scene since its last acknowledged state (no client
     * connection is served here, so nothing is sent). */
    public void postDelta ()
    {
    }

    /** Finds the actors the client should see. */
    protected void populateVisibleActors ()
    {
        // Takes every actor; the engine takes only those near the client.
        _visibleActors.clear();
        for (ActorLogic logic : _scenemgr._actors.values()) {
            _visibleActors.add(logic);
        }
    }

    protected TudeySceneManager _scenemgr;
    protected BodyObject _bodyobj;
    protected CrowdSession _session;
    protected TudeySceneObject _tsobj;
    protected ActorLogic _target;
    protected int _lastInput;
    protected Set<ActorLogic> _visibleActors = new HashSet<ActorLogic>();
}
