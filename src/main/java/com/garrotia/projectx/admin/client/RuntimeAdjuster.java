/*
 * Shows an admin panel holding the editor that the RuntimeAdjust library builds for its registered
 * runtime-adjustable values.
 */
package com.garrotia.projectx.admin.client;

import com.samskivert.swing.RuntimeAdjust;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays a simple table of runtime-adjustable values.
 */
public class RuntimeAdjuster extends AdminTool
{
    public RuntimeAdjuster (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "runtime_adjuster");
        add(RuntimeAdjust.createAdjustEditor());
    }
}
