package com.garrotia.projectx.client.hud;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * The menu at the left of the head-up display: buttons for the main menu, the social panel, the
 * feed, mail and help, each shown pressed while its window is open, and an alert for unread mail
 * and unclaimed gifts.
 */
public class LeftMenuPanel extends ConfigurableHudPanel
{
    public LeftMenuPanel (ProjectXContext ctx, final ClientController controller)
    {
        super(ctx, "ui/hud_v2/interface_leftmenu.dat");
        _controller = controller;
        // A listener whose button is missing from the layout is skipped.
        addButtonListener("menu", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // The click's source is cast to e_2 for the popup, so the "menu" component must be
                // of that type, or the cast throws ClassCastException.
                controller.showMenuPopup((e_2)event.getSource());
            }
        });
        addButtonListener("social", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                controller.toggleSocial();
            }
        });
        addButtonListener("feed", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                controller.toggleFeed();
            }
        });
        addButtonListener("mail", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // The "mail" button toggles the uplink window.
                controller.toggleUplink();
            }
        });
        addButtonListener("help", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                controller.toggleHelp();
            }
        });
    }

    /**
     * Links the menu at the other side of the display.
     */
    public void setRightMenu (RightMenuPanel rightMenu)
    {
        // The link is only stored here.
        _rightMenu = rightMenu;
    }

    /**
     * Labels the buttons with the keys bound to their commands.
     */
    public void bindCommands ()
    {
        // "menu" gets no binding tip; the others name their keys as bound at call time.
        MessageBundle msgs = _ctx.getMessageManager().getBundle("projectx");
        setBindingTip("social", msgs, Command.TOGGLE_SOCIAL);
        setBindingTip("feed", msgs, Command.TOGGLE_FEED);
        setBindingTip("mail", msgs, Command.TOGGLE_UPLINK);
        setBindingTip("help", msgs, Command.TOGGLE_HELP);
    }

    /**
     * Called with each change of the player object.
     */
    public void handleEvent (NamedEvent event)
    {
    }

    /**
     * These setters change only the pressed look of the button; they do not open or close any
     * window.
     */
    public void setMenuShown (boolean shown)
    {
        setPressed("menu", shown);
    }

    public void setSocialShown (boolean shown)
    {
        setPressed("social", shown);
    }

    public void setFeedShown (boolean shown)
    {
        setPressed("feed", shown);
    }

    public void setMailShown (boolean shown)
    {
        setPressed("mail", shown);
    }

    public void setHelpShown (boolean shown)
    {
        setPressed("help", shown);
    }

    /**
     * Shows or hides the alert for unread mail and unclaimed gifts.
     */
    public void setAlert (boolean alert)
    {
        // Without an "alert" component this call does nothing.
        Component comp = getComponent("alert");
        if (comp != null) {
            comp.setVisible(alert);
        }
    }

    protected ClientController _controller;

    /** The menu at the other side of the display. */
    protected RightMenuPanel _rightMenu;
}
