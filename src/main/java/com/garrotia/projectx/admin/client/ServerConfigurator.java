/*
 * Shows the server configuration editor only while the client is logged on, and rebuilds it each
 * time the panel is attached. A client observer adds the editor on logon and clears the panel on
 * logoff.
 */
package com.garrotia.projectx.admin.client;

import com.garrotia.admin.client.ConfigEditorPanel;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Allows one to edit the server configuration.
 */
public class ServerConfigurator extends AdminTool
{
    public ServerConfigurator (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "server_configurator");
    }

    @Override
    public void addNotify ()
    {
        super.addNotify();

        // if we're logged on, add the editor immediately
        if (_ctx.getClient().isLoggedOn()) {
            add(new ConfigEditorPanel(_ctx));
        }

        // listen for client logon/logoff events
        _ctx.getClient().addClientObserver(_clientobs);
    }

    @Override
    public void removeNotify ()
    {
        super.removeNotify();

        removeAll();
        // Removing the observer keeps a detached panel from gaining an editor on a later logon.
        // The next addNotify registers it again.
        _ctx.getClient().removeClientObserver(_clientobs);
    }

    /** Listens for client logon/logoff. */
    protected ClientAdapter _clientobs = new ClientAdapter() {
        @Override
        public void clientDidLogon (Client client) {
            add(new ConfigEditorPanel(_ctx));
        }

        @Override
        public void clientDidLogoff (Client client) {
            removeAll();
            repaint();
        }
    };
}
