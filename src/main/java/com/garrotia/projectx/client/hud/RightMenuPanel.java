package com.garrotia.projectx.client.hud;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * The menu at the right of the head-up display: buttons for the character, loadout and forge
 * windows, each shown pressed while its window is open, and a mark when an item is ready to
 * advance. The menu is hidden while the display is hidden or another window takes its place.
 */
public class RightMenuPanel extends ConfigurableHudPanel
{
    public RightMenuPanel (ProjectXContext ctx, final ClientController controller)
    {
        // The layout path is fixed.
        super(ctx, "ui/hud_v2/interface_rightmenu.dat");
        _controller = controller;
        addButtonListener("character", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                controller.toggleCharacter();
            }
        });
        addButtonListener("loadout", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                controller.toggleLoadout();
            }
        });
        addButtonListener("forge", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                controller.toggleForge();
            }
        });
    }

    /**
     * Links the menu at the other side of the display.
     */
    public void setLeftMenu (LeftMenuPanel leftMenu)
    {
        _leftMenu = leftMenu;
    }

    /**
     * Labels the buttons with the keys bound to their commands.
     */
    public void bindCommands ()
    {
        // Tips name the keys as bound at call time; call this again after the bindings change.
        MessageBundle msgs = _ctx.getMessageManager().getBundle("projectx");
        setBindingTip("character", msgs, Command.TOGGLE_CHARACTER);
        setBindingTip("loadout", msgs, Command.TOGGLE_LOADOUT);
        setBindingTip("forge", msgs, Command.TOGGLE_FORGE);
    }

    /**
     * Called with each change of the player object.
     */
    public void handleEvent (NamedEvent event)
    {
    }

    /**
     * Hides the menu while the display is hidden and, when given, shows the help button only
     * while help is not showing.
     */
    public void updateState (boolean hidden, Boolean helpVisible)
    {
        // Hiding the whole menu leaves the help component's own visibility alone, so help comes
        // back as it was last set.
        setVisible(!hidden);
        Component help = getComponent("help");
        // A null helpVisible leaves the help button as it is and applies only hidden.
        if (help != null && helpVisible != null) {
            help.setVisible(!helpVisible);
        }
    }

    /**
     * These setters change only the pressed look of the button; they do not open or close any
     * window.
     */
    public void setCharacterShown (boolean shown)
    {
        setPressed("character", shown);
    }

    public void setLoadoutShown (boolean shown)
    {
        setPressed("loadout", shown);
    }

    public void setForgeShown (boolean shown)
    {
        setPressed("forge", shown);
    }

    /**
     * Shows or hides the mark for an item that is ready to advance.
     */
    public void setItemReady (boolean ready)
    {
        // Without an "item_ready" component this call does nothing.
        Component comp = getComponent("item_ready");
        if (comp != null) {
            comp.setVisible(ready);
        }
    }

    protected ClientController _controller;

    /** The menu at the other side of the display. */
    protected LeftMenuPanel _leftMenu;
}
