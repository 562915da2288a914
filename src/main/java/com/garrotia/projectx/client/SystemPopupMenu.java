package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.MenuItem;
import com.garrotia.opengl.gui.PopupMenu;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.exchange.data.ExchangeDialogInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays the user's currently available player-related actions.
 */
public class SystemPopupMenu extends PopupMenu
    implements ProjectXCodes, ActionListener
{
    public SystemPopupMenu (ProjectXContext ctx, Window parent, HudWindow hud)
    {
        super(ctx, parent);

        // keep track of things
        _ctx = ctx;
        _msgs = _ctx.getMessageManager().getBundle("projectx");
        _hud = hud;

        // listen to ourselves
        addListener(this);

        // build our menu items
        Label nlabel = new Label(_ctx, _msgs.get("m.main_menu"));
        nlabel.setStyleConfig("Menu/PlayerTitle");
        getItemContainer().add(nlabel, GroupLayout.FIXED);
        addMenuItem("arsenal_item", Command.TOGGLE_ARSENAL);
        addMenuItem("status_item", Command.TOGGLE_CHARACTER);
        addMenuItem("social_item", Command.TOGGLE_SOCIAL);
        addMenuItem("recipes_item", Command.TOGGLE_RECIPES);
        addMenuItem("messages_item");
        addMenuItem("options_item");
        addMenuItem("help_item", Command.SHOW_HELP);
        addMenuItem("support_item");
        // Support-plus players get the full world map entry; everyone else only sees a map entry
        // while in a party, and then only a gate map.
        boolean support = _ctx.getPlayerObject().tokens.isSupportPlus();
        if (support)
        {
            addMenuItem("world_map_item");
        }
        // A party object is present only while the player is in a party, so the gate map and party
        // entries appear only then.
        if (_ctx.getPartyDirector().getDObject() != null)
        {
            if (!support)
            {
                // The label key is given explicitly because the action must stay "world_map_item",
                // so actionPerformed opens the same world map panel either way.
                addMenuItem("m.gate_map_item", "world_map_item");
            }
            // The party entry reuses the social toggle command for its shortcut label, and
            // actionPerformed opens the same social list panel as the social entry.
            addMenuItem("party_item", Command.TOGGLE_SOCIAL);
        }
        addMenuItem("purchase_energy_item");
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Actions are matched by the exact strings passed to addMenuItem; an action with no
        // matching branch is silently ignored.
        String action = event.getAction();
        if (action.equals("arsenal_item")) {
            _hud.toggleArsenalPanel();
        } else if (action.equals("status_item")) {
            _hud.toggleCharacterPanel();
        } else if (action.equals("social_item")) {
            _hud.toggleSocialListPanel();
        } else if (action.equals("recipes_item")) {
            _hud.toggleRecipesPanel();
        } else if (action.equals("messages_item")) {
            _hud.toggleUplinkPanel();
        } else if (action.equals("options_item")) {
            _ctx.getApp().getGlobalControls().showOptionsDialog();
        } else if (action.equals("party_item")) {
            _hud.toggleSocialListPanel();
        } else if (action.equals("world_map_item")) {
            _hud.toggleWorldMapPanel();
        } else if (action.equals("purchase_energy_item")) {
            ExchangeDialogInfo.openDialog(_ctx, _hud.getView());
        } else if (action.equals("help_item")) {
            _hud.showHelp();
        } else if (action.equals("support_item")) {
            _hud.showSupport();
        }
    }

    /**
     * Adds a menu item that uses the action as the message.
     */
    protected void addMenuItem (String action)
    {
        // The message key is the action with an "m." prefix, so "help_item" is shown as the
        // translation of "m.help_item".
        addMenuItem("m." + action, action);
    }

    /**
     * Adds a menu item that uses the specified action for the given
     * command.
     */
    protected void addMenuItem (String action, Command command)
    {
        addMenuItem("m." + action, action, command);
    }

    /**
     * Adds a menu item with an explicitly specified translation.
     * The action is still passed to the component when clicked.
     */
    protected void addMenuItem (String text, String action)
    {
        addMenuItem(text, action, null);
    }

    /**
     * Adds a menu item with an explicitly specified translation.
     * The action is still passed to the component when clicked.
     */
    protected void addMenuItem (String text, String action, Command command)
    {
        addMenuItem(text, action, null, command);
    }

    /**
     * Adds a menu item with an explcitly specified translation for the
     * menu item's text and an explicitly specified icon. The action is
     * still passed to the component when clicked.
     */
    protected void addMenuItem (String text, String action, Icon icon,
                                Command command)
    {
        // When a command is given, the translated name is wrapped with its mapped key through
        // "m.add_command_key", so the label also shows the shortcut.
        String name = _msgs.get(text);
        if (command != null) {
            String keyName = ProjectXPrefs.getMappableKeyName(_msgs, command);
            name = _msgs.get("m.add_command_key", new String[] { name, keyName });
        }
        addMenuItem(new MenuItem(_ctx, name, icon, action));
    }

    /** Provides access to player data and services. */
    protected ProjectXContext _ctx;

    /** Used for translating item names. */
    protected MessageBundle _msgs;

    /** Used to show various things. */
    protected HudWindow _hud;
}
