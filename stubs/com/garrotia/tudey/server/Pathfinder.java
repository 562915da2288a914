// Stand-in for the engine's pathfinder, written from this project's callers: finds a path for
// an agent to a point; with no scene geometry to route around, the path is straight unless an
// actor blocks it.
package com.garrotia.tudey.server;

import com.garrotia.math.Vector2f;
import com.garrotia.tudey.server.logic.AgentLogic;
import com.garrotia.tudey.shape.Segment;

public class Pathfinder
{
    public Pathfinder (TudeySceneManager scenemgr)
    {
        _scenemgr = scenemgr;
    }

    /**
     * Returns the path from the agent to the point, or null if there is none within the longest
     * allowed length.
     */
    public Vector2f[] getPath (AgentLogic agent, float longest, float x, float y,
        boolean partial, boolean shortcut)
    {
        // Ignores partial and shortcut, which the engine's pathfinder honors.
        Vector2f start = agent.getTranslation(), end = new Vector2f(x, y);
        if (start.distance(end) > longest) {
            return null;
        }
        if (_scenemgr.collides(agent.getActor(), new Segment(start, end))) {
            return null;
        }
        return new Vector2f[] { new Vector2f(start), end };
    }

    protected TudeySceneManager _scenemgr;
}
