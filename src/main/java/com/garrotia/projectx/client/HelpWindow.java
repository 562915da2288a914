/*
 * Builds a tabbed help window whose tab contents are generated from lists of message keys in the
 * "help" bundle. Each key's first character decides the widget: a blank key gives a spacer, 'l'
 * and 'u' give link buttons, and anything else gives a label, styled as a header when the key
 * starts with 't'. Label text can embed command placeholders, which are replaced with the player's
 * current key bindings. The controls tab is rebuilt each time the window is added and whenever
 * bindings change, because the window observes key preferences only while it is added. Button
 * clicks go through actionPerformed, which dismisses the window, opens a URL, or forwards the
 * action to the HUD controller.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.ImmutableList;
import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.opengl.util.GlContext;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Displays tabbed help information.
 */
public class HelpWindow extends UserInterfaceWindow
    implements ActionListener, ProjectXCodes, ProjectXPrefs.KeyObserver
{
    /**
     * setTab uses each constant's ordinal as the pane index, so this order must match the tab
     * order in the layout; for example, SUPPORT selects index 2.
     */
    public enum Tab { CONTROLS, ENERGY, SUPPORT, CLOCKWORKS, MONSTERS }

    public HelpWindow (ProjectXContext ctx, Tab tab, HudButtons hud)
    {
        super(ctx, false, "ui/help/interface.dat");

        _xctx = ctx;
        _hud = hud;
        _msgs = _xctx.getMessageManager().getBundle("help");
        _pmsgs = _xctx.getMessageManager().getBundle("projectx");

        // Marks the HUD help button as active; dismiss clears it again.
        _hud.setHelpButton(true);
        _tabs = (TabbedPane)getComponent("tabs");
        _dismiss = (Button)getComponent("dismiss");

        Button forums = (Button)getComponent("gotoforums"),
            wiki = (Button)getComponent("gotowiki");

        // Each button carries its URL as the argument under the "URL" action, so actionPerformed
        // sends the click to the browser.
        forums.setArgument(DeploymentConfig.getForumURL());
        forums.setAction("URL");
        wiki.setArgument(DeploymentConfig.getWikiURL());
        wiki.setAction("URL");

        // The controls tab is not filled here; wasAdded fills it through updateControls so that it
        // shows the current bindings.
        populateTab("energy_cont", ENERGY_KEYS);
        populateTab("support_cont", SUPPORT_KEYS);
        populateTab("clockworks_cont", CLOCKWORKS_KEYS);
        populateTab("monsters_cont", MONSTERS_KEYS);

        _dismiss.addListener(this);
        forums.addListener(this);
        wiki.addListener(this);

        setTab(tab);
        pack();
        ctx.getRoot().addWindow(this, true);
        center();
    }

    public void setTab (Tab tab)
    {
        _tabs.setSelectedIndex(tab.ordinal());
    }

    @Override // from UserInterfaceWindow
    public void dismiss ()
    {
        _hud.setHelpButton(false);
        super.dismiss();
    }

    // from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // The dismiss button is checked first. Otherwise a "URL" action's argument is cast to URL,
        // an "action" action is forwarded with its string argument, and any other action is
        // ignored.
        Object source = event.getSource();
        if (source == _dismiss) {
            dismiss();
        } else if (event.getAction().equals("URL")) {
            _xctx.getApp().browseURL((URL)event.getArgument(), "Help Window");
        } else if (event.getAction().equals("action")) {
            _hud.getController().handleAction(source, (String) event.getArgument(), null);
        }
    }

    // from interface KeyObserver
    public void keysChanged ()
    {
        // Rebuilds the controls tab so that placeholders pick up the new bindings.
        updateControls();
    }

    protected void updateControls ()
    {
        populateTab("controls_cont", CONTROLS_KEYS);
    }

    protected void populateTab (String tab, List<String> keys)
    {
        Container cont = (Container)getComponent(tab);
        // Clearing first makes repeated calls replace the contents instead of appending a second
        // copy.
        cont.removeAll();
        for (String key : keys) {
            cont.add(createKeyLabel(key));
        }
    }

    /**
     * For a 'u' key, the message is formatted with the player's username; otherwise the message is
     * used as it stands.
     */
    protected Component createKeyLabel (String key)
    {
        GlContext ctx = _interface.getContext();
        if (StringUtil.isBlank(key)) {
            return new Spacer(ctx, 10, 10);
        }

        char type = key.charAt(0);
        String msg = (type == 'u') ? _msgs.get(key, _xctx.getPlayerObject().username) :
            _msgs.get(key);

        if (type == 'u' || type == 'l') {
            // Splits the message on '|' and drops the whitespace around each bar, so it needs at
            // least three parts: text, action and argument. For example, "Options | action |
            // options" yields a button labelled "Options" with action "action" and argument
            // "options".
            String[] link = msg.split("\\s*\\|\\s*");
            Icon icon = null;
            Object argument = link[2];
            if (link[1].equals("URL")) {
                icon = _xctx.getApp().getWeblinkIcon();
                try {
                    argument = new URL(link[2]);
                } catch (Exception e) {
                    // If the URL is malformed, the text is shown as a plain label instead of a
                    // button.
                    Log.log.warning("Failed to parse url", "url", link[2]);
                    return new Label(ctx, link[0]);
                }
            }
            Button btn = new Button(ctx, link[0], link[1], argument);
            btn.setIcon(icon);
            btn.addListener(this);
            btn.setStyleConfig("Text/Text Link Button/Link");
            return btn;

        } else {
            // A placeholder such as <ATTACK> or <ATTACK:1> is stripped of its brackets, and an
            // optional :n gives the binding index passed to getMappableKeyName. If the name is not
            // a Command, valueOf throws and no replacement is made, so appendTail keeps the
            // placeholder text unchanged.
            Matcher cmatch = COMMAND_PATTERN.matcher(msg);
            StringBuffer buf = new StringBuffer();
            while (cmatch.find()) {
                String command = msg.substring(cmatch.start() + 1, cmatch.end() - 1);
                int idx = command.indexOf(':');
                int num = -1;
                try {
                    if (idx != -1) {
                        num = Integer.parseInt(command.substring(idx + 1));
                        command = command.substring(0, idx);
                    }
                    Command cmd = Enum.valueOf(Command.class, command);
                    String keyname = ProjectXPrefs.getMappableKeyName(_pmsgs, cmd, num);
                    // A null key name means the command has no binding at that index.
                    if (keyname == null) {
                        keyname = _msgs.get("m.none_assigned");
                    } else {
                        keyname = _msgs.get("m.command_wrapper", keyname);
                    }
                    cmatch.appendReplacement(buf, keyname);
                } catch (Exception e) {
                    Log.log.warning("Invalid command specified", "command", command);
                }
            }
            cmatch.appendTail(buf);
            Label label = new Label(ctx, buf.toString());
            // Keys beginning with "t" become headers, and all other keys become body text.
            label.setStyleConfig((key.indexOf("t") == 0 ? "Text/Header Text" : "Text/Body Text"));
            return label;
        }
    }

    @Override // from Container
    protected void wasAdded ()
    {
        super.wasAdded();
        // The observer is registered only while the window is on screen; wasRemoved unregisters
        // it.
        ProjectXPrefs.addKeyObserver(this);
        updateControls();
    }

    @Override // from Container
    protected void wasRemoved ()
    {
        super.wasRemoved();
        ProjectXPrefs.removeKeyObserver(this);
    }

    /**
     * Matches uppercase letters, digits and underscores inside angle brackets, optionally followed
     * by :0, :1 or :2.
     */
    protected static final Pattern COMMAND_PATTERN = Pattern.compile("<[A-Z0-9_]*(:[012])?>");

    /**
     * List order is display order. The prefixes "t." (header), "m." (body), "l." (link) and "u."
     * (link formatted with the username) drive createKeyLabel.
     */
    protected static final ImmutableList<String> CONTROLS_KEYS = ImmutableList.of(
        "t.controls_move", "m.controls_move",
        "t.controls_attack", "m.controls_attack",
        "t.controls_weapon", "m.controls_weapon",
        "t.controls_inventory", "m.controls_inventory",
        "t.controls_defend", "m.controls_defend",
        "t.controls_chat", "m.controls_chat",
        "m.controls_options", "l.options");

    protected static final ImmutableList<String> ENERGY_KEYS = ImmutableList.of(
        "t.energy_1", "m.energy_1",
        "t.energy_2", "m.energy_2",
        "t.energy_3", "m.energy_3");

    protected static final ImmutableList<String> SUPPORT_KEYS = ImmutableList.of(
        "t.support_1", "m.support_1", "u.account",
        "t.support_2", "m.support_2", "l.support_request",
        "t.support_3", "m.support_3",
        "m.support_4",
        "m.support_5", "l.support_wiki");

    protected static final ImmutableList<String> CLOCKWORKS_KEYS = ImmutableList.of(
        "t.clockworks_1", "m.clockworks_1",
        "m.clockworks_2",
        "t.tier_1", "m.tier_1_equip",
        "m.tier_1_monster",
        "t.tier_2", "m.tier_2_equip",
        "m.tier_2_monster",
        "t.tier_3", "m.tier_3_equip",
        "m.tier_3_monster");

    protected static final ImmutableList<String> MONSTERS_KEYS = ImmutableList.of(
        "t.monster_1", "m.monster_1",
        "t.monster_slime", "m.monster_slime",
        "t.monster_beast", "m.monster_beast",
        "t.monster_gremlin", "m.monster_gremlin",
        "t.monster_construct", "m.monster_construct",
        "t.monster_fiend", "m.monster_fiend",
        "t.monster_undead", "m.monster_undead",
        "u.monster_wiki");

    protected ProjectXContext _xctx;
    protected HudButtons _hud;
    protected Button _dismiss;
    protected TabbedPane _tabs;
    /**
     * _msgs holds the help text, and _pmsgs is used only to look up key names for command
     * placeholders.
     */
    protected MessageBundle _msgs, _pmsgs;
}
