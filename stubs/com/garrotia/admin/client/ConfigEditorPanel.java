// Stand-in for the admin panel that edits the server's config objects, written from this
// project's callers. With no server connection there are no config objects to show, so it
// holds a label saying so.
package com.garrotia.admin.client;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.garrotia.presents.util.PresentsContext;

public class ConfigEditorPanel extends JPanel
{
    public ConfigEditorPanel (PresentsContext ctx)
    {
        _ctx = ctx;
        add(new JLabel(ctx.getClient().isLoggedOn() ? "" : "m.not_connected"));
    }

    protected PresentsContext _ctx;
}
