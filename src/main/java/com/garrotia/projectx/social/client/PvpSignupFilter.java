/*
 * Decides which pvp keys the feed may suggest for signup. apply accepts a key only when its mode
 * is not GUILD_TEAM and its game is active at the current server time. apply reads the panel's
 * context, so only instances made with the panel constructor can evaluate keys. The static
 * createFriendSelector does not use that state.
 */
package com.garrotia.projectx.social.client;

import com.google.common.base.Predicate;
import com.garrotia.opengl.gui.ComboBox;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.pvp.client.PvpLobbyItem;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.util.ProjectXContext;

public class PvpSignupFilter implements Predicate<PvpKey>
{
    PvpSignupFilter (FeedListPanel panel)
    {
        this.panel = panel;
    }

    public PvpSignupFilter ()
    {
    }

    public boolean apply (PvpKey pvpKey)
    {
        return pvpKey.getMode() != PvpGame.Mode.GUILD_TEAM &&
            PvpLobbyItem.isGameActive(panel._ctx.getGameData(),
                panel._ctx.getClient().toServerTime(System.currentTimeMillis()), pvpKey.getGame());
    }

    private FeedListPanel panel;

    /**
     * Return a selector with all current friends, headed by <tt>defaultName</tt>.
     */
    public static ComboBox<String> createFriendSelector (
            final ProjectXContext ctx, String defaultName,
            final TextField field, Predicate<FriendEntry> filter) {
        final ComboBox<String> combo = new ComboBox<String>(ctx);
        // defaultName always sits at index 0 and starts selected. Only friends the filter accepts
        // follow it.
        combo.addItem(defaultName);
        for (FriendEntry friend : ctx.getPlayerObject().friends) {
            if (filter.apply(friend)) {
                combo.addItem(friend.name.toString());
            }
        }
        combo.setSelectedIndex(0);
        combo.setPreferredSize(125, -1);
        combo.addListener(new ActionListener2() {
            public void actionPerformed (ActionEvent event)
            {
                // Choosing the default entry leaves the field's text unchanged.
                if (combo.getSelectedIndex() > 0) {
                    field.setText((String)combo.getSelected());
                }
            }
        });
        return combo;
    }
}
