// Stand-in for the engine's ScriptLogic, written from this project's callers: one step of an
// agent's script.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.config.ScriptConfig;
import com.garrotia.tudey.server.TudeySceneManager;

public abstract class ScriptLogic extends Logic
{
    public void init (TudeySceneManager scenemgr, ScriptConfig config, AgentLogic agent)
    {
        super.init(scenemgr);
        _config = config;
        _agent = agent;
        didInit();
    }

    /** Starts the step. */
    public void start (int timestamp)
    {
    }

    /** Ticks the step, returning true when it has finished. */
    public boolean tick (int timestamp)
    {
        return true;
    }

    protected ScriptConfig _config;
    protected AgentLogic _agent;
}
