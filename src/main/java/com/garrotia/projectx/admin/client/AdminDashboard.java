/*
 * Builds the administration window: a menu bar of commands plus a combo box of tool panels, with
 * the selected tool shown in the center. Menu items register this frame as their listener, and
 * actionPerformed dispatches on the same action names used to create them. Admin-only menus and
 * tools are chosen by isAdmin once, while the window is built. Selecting a tool in the combo box
 * swaps its panel in through setActiveTool. Closing the window disposes the frame, and
 * removeNotify then disposes every tool in the combo box, whether or not it was shown.
 */
package com.garrotia.projectx.admin.client;

import com.samskivert.swing.util.SwingUtil;
import com.garrotia.config.tools.ConfigEditor;
import com.garrotia.config.tools.ResourceEditor;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.ToolUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Allows miscellaneous administration tasks to be performed.
 */
public class AdminDashboard extends JFrame
    implements ActionListener
{
    public AdminDashboard (ProjectXContext ctx)
    {
        super(ctx.xlate("admin", "t.admin_dashboard"));
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("admin");
        // Disposing on close matters because disposal triggers removeNotify, which releases every
        // tool.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(550, 600);
        SwingUtil.centerWindow(this);

        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);

        JMenu file = createMenu("file", KeyEvent.VK_F);
        menubar.add(file);
        file.add(createMenuItem("close", KeyEvent.VK_C, KeyEvent.VK_W));

        // isAdmin is checked only here, so the menus do not change if the player's tokens change
        // after the window is built.
        if (isAdmin()) {
            JMenu edit = createMenu("edit", KeyEvent.VK_E);
            menubar.add(edit);
            edit.add(createMenuItem("configs", KeyEvent.VK_C, KeyEvent.VK_G));
            edit.add(createMenuItem("resources", KeyEvent.VK_R, KeyEvent.VK_R));
        }

        JMenu debug = createMenu("debug", KeyEvent.VK_D);
        menubar.add(debug);
        if (isAdmin()) {
            debug.add(createMenuItem("gc", KeyEvent.VK_G, KeyEvent.VK_C));
        }
        debug.add(createMenuItem("refresh", KeyEvent.VK_R, KeyEvent.VK_F));

        JPanel cpanel = new JPanel();
        add(cpanel, BorderLayout.NORTH);
        cpanel.add(new JLabel(_msgs.get("m.tool")));
        cpanel.add(_tools = new JComboBox());
        // The listener is registered before any items are added, so the first addItem, which
        // selects that item in an empty combo box, already shows the item creator.
        _tools.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                setActiveTool((AdminTool)_tools.getSelectedItem());
            };
        });

        // Every tool is constructed up front, including ones that are never selected, and each one
        // stays alive until removeNotify disposes it.
        _tools.addItem(new ItemCreator(ctx, this));
        _tools.addItem(new ActorSpawner(ctx, this));

        if (isAdmin()) {
            _tools.addItem(new EffectFirer(ctx, this));
            _tools.addItem(new SceneTester(ctx, this));
        }
        _tools.addItem(new StatusViewer(ctx, this));
        _tools.addItem(new PlaceBrowser(ctx, this));

        if (isAdmin()) {
            _tools.addItem(new ServerConfigurator(ctx, this));
            _tools.addItem(new PeerAdministrator(ctx, this));
        }
        _tools.addItem(new RuntimeAdjuster(ctx, this));
        _tools.addItem(new PrefabTester(ctx, this));
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        String action = event.getActionCommand();
        if (action.equals("close")) {
            // dispose leads to removeNotify, which releases all the tools.
            dispose();

        } else if (action.equals("configs")) {
            // Each click opens a new editor frame rather than reusing an earlier one.
            showFrame(new ConfigEditor(_ctx.getMessageManager(), _ctx.getConfigManager(),
                _ctx.getColorPository()));

        } else if (action.equals("resources")) {
            showFrame(new ResourceEditor(_ctx.getMessageManager(), _ctx.getConfigManager(),
                _ctx.getColorPository()));

        } else if (action.equals("gc")) {
            // Asks the server to run garbage collection, and the feedback listener reports the
            // result to the user.
            _ctx.getClient().requireService(ProjectXAdminService.class).gc(
                new FeedbackListener(_ctx, "admin"));

        } else if (action.equals("refresh")) {
            // This is a local resource check, and it is not sent to the server.
            _ctx.getResourceManager().checkForModifications();
        }
    }

    @Override
    public void removeNotify ()
    {
        super.removeNotify();

        // The cast holds because only AdminTool instances are ever added to the combo box.
        int count = _tools.getItemCount();
        for (int ii = 0; ii < count; ii++) {
            ((AdminTool)_tools.getItemAt(ii)).dispose();
        }
    }

    /**
     * Creates a menu with the specified action name and mnemonic.
     */
    protected JMenu createMenu (String name, int mnemonic)
    {
        return ToolUtil.createMenu(_msgs, name, mnemonic);
    }

    /**
     * Creates a menu item with the specified action name, mnemonic, and accelerator.  The label
     * and command keys are derived using the action name.
     */
    protected JMenuItem createMenuItem (String action, int mnemonic, int accelerator)
    {
        return ToolUtil.createMenuItem(this, _msgs, action, mnemonic, accelerator);
    }

    /**
     * Creates a menu item with the specified action name, mnemonic, accelerator, and
     * modifiers.  The label and command keys are derived using the action name.
     */
    protected JMenuItem createMenuItem (
        String action, int mnemonic, int accelerator, int modifiers)
    {
        return ToolUtil.createMenuItem(this, _msgs, action, mnemonic, accelerator, modifiers);
    }

    /**
     * Displays the specified auxiliary frame.
     */
    protected void showFrame (JFrame frame)
    {
        // Offsets the new frame 16 pixels right and down from the dashboard so that it does not
        // exactly cover it.
        frame.setLocation(getX() + 16, getY() + 16);
        frame.setVisible(true);
    }

    /**
     * Sets the active tool.
     */
    protected void setActiveTool (AdminTool tool)
    {
        // Reselecting the current tool does nothing, which avoids removing the panel and adding it
        // back.
        if (_activeTool == tool) {
            return;
        }
        if (_activeTool != null) {
            remove(_activeTool);
        }
        // A null tool leaves the center area empty.
        if ((_activeTool = tool) != null) {
            add(_activeTool, BorderLayout.CENTER);
            // A refresh is needed because the component tree changed after the frame became
            // visible.
            SwingUtil.refresh(_activeTool);
        }
    }

    /**
     * Checks whether the user is an administrator. This is used to determine which options to
     * present.
     */
    protected boolean isAdmin ()
    {
        PlayerObject player = _ctx.getPlayerObject();
        // A missing player object, for example before login, counts as not being an administrator.
        return player != null && player.tokens.isAdmin();
    }

    /** The context. */
    protected ProjectXContext _ctx;

    /** The translation messages. */
    protected MessageBundle _msgs;

    /** The combo box displaying the available tools. */
    protected JComboBox _tools;

    /** The active tool. */
    protected AdminTool _activeTool;
}
