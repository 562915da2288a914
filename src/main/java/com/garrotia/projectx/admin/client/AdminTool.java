package com.garrotia.projectx.admin.client;

import com.samskivert.swing.GroupLayout;
import com.samskivert.swing.VGroupLayout;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import javax.swing.JPanel;

/**
 * Interface implemented by the various administrative tools.
 */
public abstract class AdminTool extends JPanel
{
    public AdminTool (ProjectXContext ctx, AdminDashboard dashboard, String name)
    {
        // Children stretch in both directions, stack from the top, 5 pixels apart.
        super(new VGroupLayout(GroupLayout.STRETCH, GroupLayout.STRETCH, 5, GroupLayout.TOP));
        _ctx = ctx;
        _dashboard = dashboard;
        _msgs = _ctx.getMessageManager().getBundle("admin");
        // Looks up "m." plus the name, e.g. "actor_spawner" gives "m.actor_spawner".
        _name = _msgs.get("m." + name);
    }

    /**
     * Called when the window is closed.
     */
    public void dispose ()
    {
    }

    @Override
    public String toString ()
    {
        // The dashboard combo box shows each tool by this string.
        return _name;
    }

    /** The context. */
    protected ProjectXContext _ctx;

    /** The dashboard window. */
    protected AdminDashboard _dashboard;

    /** The translatable name of this tool. */
    protected String _name;

    /** The translation messages. */
    protected MessageBundle _msgs;
}
