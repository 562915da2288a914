package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.projectx.uplink.client.MailPanel;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Displays the user's uplink information: news, messages, invitations.
 */
public class UplinkWindow extends UserInterfaceWindow
    implements ActionListener
{
    /** The tabs available in this panel. */
    public static enum Tab { NEWS, MAIL, INVITES };

    public UplinkWindow (ProjectXContext ctx, Tab tab, HudButtons hud)
    {
        super(ctx, false);

        // keep track of things
        _ctx = ctx;
        _hud = hud;

        _upanel = new UplinkPanel(ctx);
        // The HUD uplink button is marked active for this window's lifetime and reset in
        // dismiss().
        _hud.setUplinkButton(true);

        // close if the user clicks the handle
        _dismiss = (Button)_upanel.getComponent("dismiss");
        _dismiss.addListener(this);

        // add the panel
        add(_upanel, BorderLayout.CENTER);
        // The tab is selected before pack() so the initial size fits the chosen tab.
        _upanel.setTab(tab);
        pack();

        // add ourselves to the windows
        ctx.getRoot().addWindow(this, true);

        // center this on the screen
        center();
    }

    /**
     * Sets the currently selected tab.
     */
    public void setTab (Tab tab)
    {
        _upanel.setTab(tab);
    }

    /**
     * Returns the currently selected tab.
     */
    public Tab getTab ()
    {
        return _upanel.getTab();
    }

    /**
     * Shows the inbox of the mail tab (the inbox has no per-day view to select).
     */
    public void showDay (long dayStamp)
    {
        _upanel.getMailPanel().showPane(MailPanel.Pane.INBOX);
    }

    /**
     * Shows the mail tab's compose pane addressed to the given user.
     */
    public void showUser (Name username)
    {
        _upanel.getMailPanel().showPane(MailPanel.Pane.COMPOSE, username);
    }

    @Override // documentation inherited
    public void dismiss ()
    {
        // The HUD button is reset before the superclass dismisses the window; every close path
        // runs through here, including the dismiss button.
        _hud.setUplinkButton(false);

        super.dismiss();
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();
        }
    }

    /** The context for this window. */
    protected ProjectXContext _ctx;

    /** Used to show various things. */
    protected HudButtons _hud;

    /** Used to dismiss the window. */
    protected Button _dismiss;

    /** What am I showing? */
    protected UplinkPanel _upanel;
}
