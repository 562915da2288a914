package com.garrotia.projectx.client.input;

import com.garrotia.projectx.client.util.ProjectXStats;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * The statistics overlay (see {@link ProjectXStats}) that admins toggle with a key.
 */
public class DebugOverlay extends ProjectXStats
{
    public DebugOverlay (ProjectXContext ctx)
    {
        super(ctx);
    }
}
