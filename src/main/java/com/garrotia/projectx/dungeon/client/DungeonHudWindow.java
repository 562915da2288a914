/*
 * Sets up the dungeon HUD from its interface config. The party panel is always swapped in, while
 * the health and quickslot panels are added only for party members, and the quickslots only when
 * the party has pickups. The window also owns the HUD lock: the toggle button and a bound key both
 * flip _locked, which is saved to preferences and applied to the HUD buttons, the sub-panels and
 * the chat window. While locked, a hint label shows the unlock key. The window registers as a key
 * observer only while added, so the hint is refreshed whenever key bindings change.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.HelpPanel;
import com.garrotia.projectx.client.HudWindow;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ProjectXSceneController;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * The dungeon-specific variant of the HUD window.
 */
public class DungeonHudWindow extends HudWindow
    implements DungeonCodes, ProjectXPrefs.KeyObserver
{
    public DungeonHudWindow (ProjectXContext ctx, DungeonSceneView view)
    {
        super(ctx, view, "ui/hud/level/interface.dat");

        // The party panel always exists after construction, so updateLockedState uses it
        // unchecked, while the health and quickslot panels may stay null and are checked first.
        replace("party", _ppanel = createPartyPanel());

        if (_ctx.getPartyDirector().amPartyMember()) {
            replace("health", _hpanel = new HealthPanel(ctx, view));
            if (((PartyObject)_ctx.getPartyDirector().getDObject()).hasPickups) {
                replace("quickbar", _qpanel = new QuickslotPanel(ctx, view));
            } else {
                // hide the quickslots section if it's not relevant
                _interface.setVisible("quickbar_element", false);
            }
        } else {
            _interface.setVisible("health", false);
            _interface.setVisible("quickbar_element", false);
        }

        _lockBtn = (ToggleButton) getComponent("button_lockhud");
        _lockBtn.addListener(this);
        _lockCont = getComponent("container_lockhud");
        _lockLabel = (Label) getComponent("label_lockhud");
        // The lock state is loaded from preferences, and _msgs must be assigned before
        // updateLockedState because updateLockLabel reads it.
        _locked = ProjectXPrefs.isHudLocked();

        _msgs = _ctx.getMessageManager().getBundle("projectx");
        updateLockedState();
    }

    public PartyPanel getPartyPanel ()
    {
        return _ppanel;
    }

    // from interface KeyObserver
    public void keysChanged ()
    {
        updateLockLabel();
    }

    @Override // documentation inherited
    public void bindKeys (ProjectXSceneController ctrl)
    {
        super.bindKeys(ctrl);
        ctrl.addKeyObserver(Command.TOGGLE_HUD_LOCK, new PseudoKeys.Adapter() {
            @Override public void keyPressed (long when, int keyCode, float amount) {
                toggleHudLock();
            }
        });

        // Quickslot keys are bound only when that panel was created for a party with pickups.
        if (_qpanel != null) {
            _qpanel.bindKeys(ctrl);
        }
    }

    @Override // inherited from ActionListener
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == _lockBtn) {
            toggleHudLock();

        } else {
            super.actionPerformed(event);
        }
    }

    @Override // inherited from HudWindow
    public void maybeShowNews ()
    {
        // do nothing; no news is shown here
    }

    @Override // inherited from HudWindow
    public int getChatWidth ()
    {
        // Half the display width minus 212, clamped to 300 to 750: 1920 gives 748, 1280 gives 428,
        // and 800 gives 188, which is raised to 300.
        return Math.max(300, Math.min(750, _ctx.getRoot().getDisplayWidth()/2 - 212));
    }

    @Override
    protected HelpPanel getHelpPanel ()
    {
        return new DungeonHelpPanel(_ctx, _view);
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        ProjectXPrefs.addKeyObserver(this);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        ProjectXPrefs.removeKeyObserver(this);
    }

    /**
     * Overridable factory for the party panel installed in the constructor.
     */
    protected PartyPanel createPartyPanel ()
    {
        return new PartyPanel(_ctx);
    }

    protected void toggleHudLock ()
    {
        _locked = !_locked;
        ProjectXPrefs.setHudLock(_locked);
        updateLockedState();
    }

    protected void updateLockedState ()
    {
        lock(_bugreport);
        lock(_mail);
        lock(_character);
        lock(_arsenal);
        lock(_social);
        lock(_options);
        lock(_energy);
        lock(_lockBtn);
        lock(_help);
        _lockBtn.setSelected(_locked);
        _ppanel.setLocked(_locked);
        if (_hpanel != null) {
            _hpanel.setLocked(_locked);
        }
        if (_qpanel != null) {
            _qpanel.setLocked(_locked);
        }
        _view.getChatWindow().setLocked(_locked);

        updateLockLabel();
    }

    protected void updateLockLabel ()
    {
        String keyname = ProjectXPrefs.getMappableKeyName(_msgs, Command.TOGGLE_HUD_LOCK);
        // The hint appears only while locked and only when the lock command has a key mapped; its
        // text is composed only when it is shown.
        _lockLabel.setVisible(keyname != null && _locked);
        if (_lockLabel.isVisible()) {
            String text = MessageBundle.tcompose("m.hud_unlock_tip", keyname);
            _lockLabel.setText(_ctx.xlate("dungeon", text));
        }
    }

    protected void lock (Component component)
    {
        // Locking both disables the component and stops hover feedback; unlocking restores both.
        component.setEnabled(!_locked);
        component.setHoverable(!_locked);
    }

    protected MessageBundle _msgs;

    protected PartyPanel _ppanel;
    protected QuickslotPanel _qpanel;
    protected HealthPanel _hpanel;

    protected ToggleButton _lockBtn;
    protected Label _lockLabel;
    protected Component _lockCont;
    protected boolean _locked;
}
