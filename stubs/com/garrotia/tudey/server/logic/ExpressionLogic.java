// Stand-in for the engine's ExpressionLogic, written from this project's callers: evaluates an
// ExpressionConfig on the server.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.config.ExpressionConfig;
import com.garrotia.tudey.server.TudeySceneManager;

public abstract class ExpressionLogic extends Logic
{
    public void init (TudeySceneManager scenemgr, ExpressionConfig config, Logic source)
    {
        super.init(scenemgr);
        _config = config;
        _source = source;
        didInit();
    }

    /** Evaluates the expression; previous is the last value. */
    public abstract Object evaluate (Logic activator, Object previous);

    protected ExpressionConfig _config;
    protected Logic _source;
}
