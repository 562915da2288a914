// Short name callers use for a director (see BasicDirector).
package com.garrotia.presents.client;

import com.garrotia.presents.util.PresentsContext;

public class a_2 extends BasicDirector
{
    public a_2 (PresentsContext ctx)
    {
        super(ctx);
    }

    protected a_2 ()
    {
    }
}
