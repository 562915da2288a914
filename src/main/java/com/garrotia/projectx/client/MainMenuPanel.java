/*
 * Builds the main menu from keyed items and routes each selection, by its key, to the client
 * controller or to the global dialogs. The constructor decides which items exist: missions only
 * when that feature is enabled, and the gate map and party items only while the user is in a
 * party. Being added or removed also tells the controller whether the menu is showing.
 */
package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.H;
import com.garrotia.opengl.gui.aE;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.exchange.data.DepotDialogInfo;
import com.garrotia.projectx.mission.client.MissionPanel;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays the main menu.
 */
public final class MainMenuPanel extends ActionPanel
    implements ProjectXCodes
{
    /**
     * Creates a new main menu panel.
     */
    public MainMenuPanel (ProjectXContext ctx, aE parent,
                          ClientController ctl)
    {
        super(ctx, parent);
        controller = ctl;

        // set up the title
        setTitle(_msgs.get("m.main_menu"));

        // create menu items
        createItem("arsenal_item", Command.TOGGLE_ARSENAL);
        createItem("status_item", Command.TOGGLE_CHARACTER);
        // The missions item appears only when MissionPanel.isEnabled passes for this context.
        if (MissionPanel.isEnabled(_ctx)) {
            createItem("missions_item", Command.TOGGLE_MISSION);
        }
        createItem("social_item", Command.TOGGLE_SOCIAL);
        createItem("feed_item", Command.TOGGLE_FEED);
        createItem("recipes_item", Command.TOGGLE_RECIPES);
        createItem("achievements", Command.TOGGLE_PROGRESS);
        createItem("messages_item", null);
        createItem("options_item", null);
        createItem("help_item", Command.TOGGLE_HELP);
        createItem("support_item", null);
        PartyObject dungObj = _ctx.getPartyDirector().getPartyObject();
        // The gate map and party items need a party. The gate map item is created through
        // createMenuItem, so it gets no shortcut suffix, and it is disabled while isGateComplete
        // holds.
        if (dungObj != null) {
            createMenuItem("projectx", "gate_map_item").setEnabled(!isGateComplete(dungObj));
            createItem("party_item", Command.TOGGLE_SOCIAL);
        }
        createItem("purchase_energy_item", null);
        BroadcastChannels.onMainMenuCreated();
        createItem("redeem_code", null);
    }

    @Override
    public final void handleAction (String action, Object source)
    {
        // Dispatches on the key each item was created with. party_item and social_item both toggle
        // the social panel, and an unrecognized key is only logged.
        if (action.equals("arsenal_item")) {
            controller.toggleArsenal();

        } else if (action.equals("status_item")) {
            controller.toggleCharacter();

        } else if (action.equals("missions_item")) {
            controller.toggleMission();

        } else if (action.equals("social_item")) {
            controller.toggleSocial();

        } else if (action.equals("feed_item")) {
            controller.toggleFeed();

        } else if (action.equals("recipes_item")) {
            controller.toggleCraftRecipes();

        } else if (action.equals("achievements")) {
            controller.toggleProgress();

        } else if (action.equals("messages_item")) {
            controller.toggleUplink();

        } else if (action.equals("options_item")) {
            _ctx.getApp().getGlobalControls().showOptionsDialog();

        } else if (action.equals("party_item")) {
            controller.toggleSocial();

        } else if (action.equals("gate_map_item")) {
            controller.toggleMapPanel();

        } else if (action.equals("purchase_energy_item")) {
            DepotDialogInfo.showDialog(_ctx, "purchase");

        } else if (action.equals("help_item")) {
            controller.toggleHelp();

        } else if (action.equals("support_item")) {
            controller.showSupport();

        } else if (action.equals("redeem_code")) {
            _ctx.getApp().getGlobalControls().showRewardDialog();

        } else {
            ProjectXLog.log.warning("Unknown action: " + action);
        }
    }

    // documentation inherited
    @Override
    protected final void wasAdded ()
    {
        super.wasAdded();
        controller.setMainMenuShowing(true);
    }

    // documentation inherited
    @Override
    protected final void wasRemoved ()
    {
        // The controller is told the menu is gone before the superclass removal runs, the reverse
        // of wasAdded, where it is told after.
        controller.setMainMenuShowing(false);
        super.wasRemoved();
    }

    /**
     * Creates a menu item with the supplied bundle and command.
     */
    private H createItem (String key, Command command)
    {
        // The label comes from "m." plus the key. When the command maps to a key name, the label
        // is reformatted through "m.add_command_key" to include that key; items with a null
        // command keep the plain label. The same key string is passed to the item and matched in
        // handleAction.
        String text = _msgs.get("m." + key);
        if (command != null) {
            String commandKey = ProjectXPrefs.getMappableKeyName(_msgs, command);
            if (commandKey != null) {
                text = _msgs.g("m.add_command_key", text, commandKey);
            }
        }
        H item = new H(_ctx, text, null, key);
        addMenuItem(item);
        return item;
    }

    /**
     * Determines whether the gate map is unavailable for the supplied party.
     */
    private boolean isGateComplete (PartyObject partyObj)
    {
        // A party that is not a level party never counts as complete. A level party does when its
        // actual gate differs from its gate, or when that gate's data reports isSet(16).
        if (!(partyObj instanceof LevelPartyObject)) {
            return false;
        }
        LevelPartyObject levelObj = (LevelPartyObject)partyObj;
        return levelObj.actualGateId != levelObj.gateId ||
            _ctx.getGameData().gates.get(Integer.valueOf(levelObj.gateId)).isSet(16);
    }

    /** The client controller */
    private ClientController controller;

    private MessageBundle _msgs;
    {
        // This instance initializer runs after the superclass constructor returns and before the
        // constructor body, so _msgs is ready for setTitle and createItem. It relies on _ctx
        // having been set by the superclass constructor.
        _msgs = _ctx.getMessageManager().dI("projectx");
    }
}
