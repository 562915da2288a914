// Stand-in for the engine's ExpressionConfig, written from this project's callers.
package com.garrotia.tudey.config;

import com.garrotia.export.Exportable;

public abstract class ExpressionConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    public abstract String getLogicClassName ();

    public void invalidate ()
    {
    }
}
