package com.garrotia.projectx.util;

import com.google.common.eventbus.EventBus;

import com.garrotia.crowd.chat.client.MuteDirector;
import com.garrotia.projectx.item.util.ItemContext;
import com.garrotia.projectx.item.util.RarityFilter;
import com.garrotia.projectx.admin.client.AdminDirector;
import com.garrotia.projectx.client.ItemPreview;
import com.garrotia.projectx.client.ItemSelection;
import com.garrotia.projectx.client.Previewer;
import com.garrotia.projectx.client.ProjectXApp;
import com.garrotia.projectx.client.ProjectXZoneDirector;
import com.garrotia.projectx.client.ZoneInstanceDirector;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.client.PartyDirector;
import com.garrotia.projectx.guild.client.GuildDirector;
import com.garrotia.projectx.guild.client.OfficerDirector;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.partner.client.SteamDirector;
import com.garrotia.projectx.social.client.NotificationDirector;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Provides access to Project X services and data that are used throughout the client code.
 */
public interface ProjectXContext extends TudeyContext, ItemContext
{
    /**
     * Returns a reference to the application.
     */
    public ProjectXApp getApp ();

    /**
     * Returns a reference to the local mute director.
     */
    public MuteDirector getMuteDirector ();

    /**
     * Returns a reference to the local zone director.
     */
    public ProjectXZoneDirector getZoneDirector ();
    
    /**
     * Returns a reference to the general zone instance director.
     */
    public ZoneInstanceDirector getZoneGeneralDirector ();
    
    /**
     * Returns a reference to the trade zone instance director.
     */
    public ZoneInstanceDirector getZoneTradeDirector ();
    
    /**
     * Returns a reference to the notification director.
     */
    public NotificationDirector getNotificationDirector ();
    
    /**
     * Returns a reference to the administration director.
     */
    public AdminDirector getAdminDirector ();
    
    /**
     * Returns a reference to the guild director.
     */
    public GuildDirector getGuildDirector ();
    
    /**
     * Returns a reference to the officer director.
     */
    public OfficerDirector getOfficerDirector ();
    
    /**
     * Returns a reference to the dungeon party director.
     */
    public PartyDirector getPartyDirector ();

    /**
     * Returns the director of Steam presence, invites, voice and controller modes.
     */
    public SteamDirector getSteamDirector ();
    
    /**
     * Returns a reference to the local player's player object, if any.
     */
    public PlayerObject getPlayerObject ();

    /**
     * Same as {@link #getPlayerObject}: the names the other callers use for the local player's
     * object.
     */
    public default PlayerObject getUserObject ()
    {
        return getPlayerObject();
    }

    public default PlayerObject getKnightObject ()
    {
        return getPlayerObject();
    }

    public default PlayerObject uk ()
    {
        return getPlayerObject();
    }

    public default PlayerObject getPlayer ()
    {
        return getPlayerObject();
    }

    /** Same as {@link #getPlayerObject}: the client's object, read for what its views show. */
    public default PlayerObject getClientInfo ()
    {
        return getPlayerObject();
    }

    /**
     * Same as {@link #getApp}, under the names the other callers use.
     */
    public default ProjectXApp getClientApp ()
    {
        return getApp();
    }

    public default ProjectXApp xb ()
    {
        return getApp();
    }

    /**
     * Same as {@link #getApp}: the app, as the manager of the client's windows that scene dialogs
     * tell when they close.
     */
    public default ProjectXApp getUiManager ()
    {
        return getApp();
    }

    public default ProjectXApp getUIManager ()
    {
        return getApp();
    }
    
    /**
     * Returns a reference to the server object, or <code>null</code> if we aren't logged in.
     */
    public ServerObject getServerObject ();

    /**
     * Same as {@link #getServerObject} (which carries the game's towns and gates), under the
     * names the other callers use.
     */
    public default ServerObject getGameData ()
    {
        return getServerObject();
    }

    public default ServerObject xn ()
    {
        return getServerObject();
    }

    /**
     * Shows the given dialog over the scene (or, with null, closes it) by setting it on the local
     * player's object, as the dialog infos' own show methods do.
     */
    public default void setSceneDialog (DialogInfo info)
    {
        getPlayerObject().setSceneDialog(info);
    }
    
    /**
     * Translates the specified message using the default bundle.
     */
    public String xlate (String message);

    /**
     * Translates the specified message using the specified bundle.
     */
    public String xlate (String bundle, String message);

    /**
     * Returns the bus on which client-wide events (such as preference changes) are posted.
     */
    public EventBus getEventBus ();

    /**
     * Returns the filter of the item rarities that the player's item lists show.
     */
    public RarityFilter getRarityFilter ();

    /**
     * Returns the previewer that shows models in a preview window.
     */
    public default Previewer getPreviewer ()
    {
        return new Previewer(this);
    }

    /**
     * Returns the item preview that item lists open from their preview button.
     */
    public ItemPreview getItemPreview ();

    /**
     * Returns the client-wide item selection.
     */
    public ItemSelection getItemSelection ();

    /**
     * Readies the player's items before an item list is refilled from them (RecipeListPanel calls
     * it). The lists read the items straight from the player object, so nothing needs preparing.
     */
    public default void prepareItems ()
    {
    }

    /**
     * Returns the container of the player's own items.
     */
    public default ItemContainer getInventory ()
    {
        return getPlayerObject();
    }
}
