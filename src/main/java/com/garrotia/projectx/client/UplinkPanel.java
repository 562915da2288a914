package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.config.IconConfig;
import com.garrotia.projectx.uplink.client.MailPanel;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the various uplink sub-panels.
 */
public class UplinkPanel extends UserInterface
    implements HudWindow.NewMailObserver
{
    public UplinkPanel (ProjectXContext ctx)
    {
        // Tabs are found by enum ordinal, so the tab order in this layout must match the order of
        // UplinkWindow.Tab.
        super(ctx, "ui/uplink/interface.dat");

        // keep track of things
        _ctx = ctx;

        _tabs = (TabbedPane)getComponent("tabs");
        // Each placeholder tab at a Tab ordinal is replaced by its live panel.
        _tabs.replaceTab(
            UplinkWindow.Tab.NEWS.ordinal(), new NewsPanel(_ctx));
        _tabs.replaceTab(
            UplinkWindow.Tab.MAIL.ordinal(), _mail = new MailPanel(_ctx));
        _tabs.replaceTab(
            UplinkWindow.Tab.INVITES.ordinal(), new InvitationPanel(_ctx));
    }

    /**
     * Sets the currently selected tab.
     */
    public void setTab (UplinkWindow.Tab tab)
    {
        _tabs.setSelectedIndex(tab.ordinal());
    }

    /**
     * Returns the currently selected tab.
     */
    public UplinkWindow.Tab getTab ()
    {
        // An index past the enum range yields null, not an exception.
        int index = _tabs.getSelectedIndex();
        UplinkWindow.Tab[] tabs = UplinkWindow.Tab.values();
        return (index < tabs.length) ? tabs[index] : null;
    }

    /**
     * Returns the mail tab's panel.
     */
    public MailPanel getMailPanel ()
    {
        return _mail;
    }

    /**
     * Sets whether there is new mail.
     */
    public void setHasNewMail (boolean newMail)
    {
        IconConfig cfg;
        if (newMail) {
            IconConfig.Image imgcfg = new IconConfig.Image();
            imgcfg.file = "ui/icon/notice.png";
            cfg = imgcfg;
        } else {
            cfg = new IconConfig.Blank();
        }
        // The notice icon or a blank icon is applied to the mail tab's button style, so clearing
        // the flag removes the icon.
        _tabs.getTabButton(UplinkWindow.Tab.MAIL.ordinal()).setStyleConfig(
            "Default/Tab", "Icon", cfg);
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        // Only one new-mail observer is registered on the HUD, and it is active only while this
        // panel is in the hierarchy.
        HudWindow.getHud(_ctx).setNewMailObserver(this);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        // The observer is cleared before removal so the HUD stops updating a detached panel.
        HudWindow.getHud(_ctx).setNewMailObserver(null);
        super.wasRemoved();
    }

    /** The context for this window. */
    protected ProjectXContext _ctx;

    /** The panel tabs. */
    protected TabbedPane _tabs;

    /** The mail tab's panel. */
    protected MailPanel _mail;
}
