/*
 * Controls the guild hall scene: it builds the hall scene and handles the energy well action by
 * opening the energy well dialog for the hall's guild, for members of that guild or admins; other
 * actions go to the parent controller.
 */
package com.garrotia.projectx.guild.client;

import com.garrotia.crowd.client.A;
import com.garrotia.presents.b.b_2;
import com.garrotia.projectx.client.SceneController;
import com.garrotia.projectx.guild.data.EnergyWellDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Scene controller of the guild hall that handles the energy well action.
 */
public final class GuildHallController extends SceneController
{
    // documentation inherited
    @Override
    protected A a (b_2 ctx)
    {
        return aXs = new GuildHallScene((ProjectXContext)ctx, this);
    }

    // documentation inherited
    @Override
    public boolean handleAction (Object source, String name, Object arg)
    {
        if ("energy_well".equals(name)) {
            int hallGuildId = app.getZoneDirector().zb();
            // A player's guild counts only while a guild object is loaded, so a player without one
            // is refused unless an admin.
            if ((app.getGuildDirector().getGuildObject() != null &&
                    app.getGuildDirector().getGuild() == hallGuildId) ||
                app.getPlayerObject().tokens.isAdmin()) {
                app.getPlayerObject().setSceneDialog(new EnergyWellDialogInfo(hallGuildId));
            }
            return true;
        }
        return super.handleAction(source, name, arg);
    }
}
