/*
 * Link window for the material finder, titled with the material's name from the owning panel's
 * craft bundle. Activating a link asks the client controller to show the mission for that url.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.util.ProjectXContext;

final class MaterialFinderWindow extends ActionPanel
{
    MaterialFinderWindow (FindMaterialsListener listener, ProjectXContext ctx, Window parent)
    {
        super(ctx, parent);
        this.listener = listener;
        setTitle(listener.owner._msgs.get("t.mat_finder", listener.name));
    }

    @Override
    public final void linkActivated (String url, Object data)
    {
        // Every link is opened as a mission link, and the data argument is ignored.
        ClientController.get(_ctx).showMission(url);
    }

    private FindMaterialsListener listener;
}
