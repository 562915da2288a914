// Stand-in for the engine's ScriptConfig, written from this project's callers: a script step
// run by the server's ScriptLogic of the named class.
package com.garrotia.tudey.config;

import com.garrotia.config.ParameterizedConfig;

public abstract class ScriptConfig extends ParameterizedConfig
{
    public abstract String getLogicClassName ();

    public void invalidate ()
    {
    }
}
