/*
 * HUD controller for the dungeon scene. createComponents always builds the party panel and, only
 * when a party exists, the weapon switch, cooldown, hit-flash and low-health panels, plus a
 * quickbar for parties with pickups; addComponents then places whichever exist. A HUD lock, read
 * from preferences and flipped by a bound command, disables the root widget and locks the party
 * panel, scene HUD and every hover listener together. The low-health overlay fades out through a
 * FadeOutTimer, which removes the panel and clears _fadeOutTimer on expiry, and a countdown
 * overlay is created and removed on demand.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.samskivert.util.E;
import com.samskivert.util.Lifecycle$1;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.HelpTipPanel;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.SceneController;
import com.garrotia.projectx.client.hud.HudComponent;
import com.garrotia.projectx.client.hud.StatusHud;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Arrays;
import java.util.List;

public class SpriteUtil extends ClientController
    implements DungeonCodes
{
    public static SpriteUtil create (ProjectXContext ctx)
    {
        return Lifecycle$1.a(ClientController.getCurrent(ctx), SpriteUtil.class);
    }

    public SpriteUtil (ProjectXContext ctx, DungeonPlaceView view)
    {
        super(ctx, view);
        // The hover listeners are the chat, minimap, map, inventory, quest and menu toggles and
        // the status view; the quickbar joins only when it exists, and applyHudLock locks every
        // one of them.
        _hoverListeners.addAll(Arrays.asList(new HoverListener[] {
                _chatToggle, _statusView, _minimapToggle, _mapToggle, 
                _inventoryToggle, _questToggle, _menuToggle }));
        if (_quickbarPanel != null) {
            _hoverListeners.add(_quickbarPanel);
        }
        // The saved lock preference applies only when the HUD can be toggled; otherwise it starts
        // unlocked.
        _hudLocked = isHudToggleable() && ProjectXPrefs.getHudLock();

        _ctx.getMessageManager().dI("projectx");
    }

    /**
     * Return a reference to the party panel.
     */
    public final DungeonPartyPanel getPartyPanel () 
    {
        return _partyPanel;
    }

    /**
     * Return a reference to the status panel.
     */ 
    public final WeaponSwitchPanel getStatusPanel ()
    {
        return _statusPanel;
    }

    /**
     * Show a countdown overlay.
     */
    public final void showOverlay (boolean show, long deadline)
    {
        // Passes zero for both end colours.
        updateOverlay(show, deadline, 0, 0);
    }

    /**
     * Show a countdown overlay.
     */
    public final void updateOverlay (boolean show, long deadline, 
            int endColor, int endTextColor)
    {
        // The panel changes only when its presence disagrees with show: showing with no panel
        // creates one, and hiding with a panel removes it and clears the field; other calls leave
        // it as is.
        if (show == (_countdownPanel == null)) {
            if (show) {
                add(_countdownPanel = new CountdownTimerPanel(_ctx), 
                    new com.garrotia.opengl.gui.d.b_2.a_2(0.5f, 0f, 0.5f, 1f, 0, -120, false));
            } else {
                remove(_countdownPanel);
                _countdownPanel = null;
            }
        }
        if (show) {
            // Every showing call pushes the deadline and colours, even when the panel already
            // existed.
            _countdownPanel.setDeadline(deadline, endColor, endTextColor);
        }
    }

    /**
     * Can the hud be locked?
     */
    public boolean isHudToggleable ()
    {
        // Always true here; when an override returns false, the constructor and toggleHudLock keep
        // the lock off.
        return true;
    }

    @Override // documentation inherited
    public void rereadPrefs (ProjectXPrefs.PrefChangedEvent event)
    {
        super.rereadPrefs(event);
        // This flag gates both the hit flash and the low-health overlay.
        _showDamageEffects = ProjectXPrefs.getShowDamageEffects();
    }

    /**
     * Play the hit-flash.
     */
    public final void playHitFlash ()
    {
        if (_showDamageEffects) {
            _hitFlashPanel.runScript("Red Pulse");
        }
    }

    /**
     * Start playing the low health flash display.
     */
    public final void setLowHealthFlash (boolean show)
    {
        if (show && _showDamageEffects) {
            // A pending fade is stopped and finished at once, which removes the panel and clears
            // _fadeOutTimer, so the panel is added back below.
            if (_fadeOutTimer != null) {
                _fadeOutTimer.cancel();
                _fadeOutTimer.expired();
            }
            // if it's not added, let's add it
            if (!_lowHealthPanel.isAdded()) {
                // Adding is deferred to the client run queue, and the check is repeated inside
                // because several calls can post before the first runnable runs; the panel goes in
                // at index 0.
                _ctx.getClient().getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        if (!_lowHealthPanel.isAdded()) {
                            add(0, _lowHealthPanel, com.garrotia.opengl.gui.d.b_2.CENTER);
                        }
                    }
                });
            }
        } else if (_lowHealthPanel.isAdded() && _fadeOutTimer == null) {
            // Reached when show is false or damage effects are off; the null-timer test keeps
            // repeated calls from restarting a fade already under way, and the timer set to 750
            // removes the panel when it fires.
            _fadeOutTimer = new FadeOutTimer(this, _ctx.getClient().getRunQueue());
            _lowHealthPanel.clearScripts();
            _lowHealthPanel.runScript("Fade Out");
            _fadeOutTimer.schedule(750);
        }
    }

    /**
     * Update the quickbar.
     */
    public final void refreshQuickbar ()
    {
        if (_quickbarPanel != null) {
            _quickbarPanel.showSpriteHelp();
        }
    }

    @Override
    public final void bindCommands (SceneController controller)
    {
        super.bindCommands(controller);
        // TOGGLE_HUD_LOCK flips the lock. The status view, built as a PartyStatusView by
        // createStatusHud, binds its own commands, as does the quickbar, which needs the
        // DungeonInputController.
        controller.bindCommand(Command.TOGGLE_HUD_LOCK, new com.garrotia.opengl.gui.e.f.a_2() {
            @Override
            public void keyPressed (long when, int code, float time) {
                toggleHudLock();
            }
        });
        ((PartyStatusView)_statusView).bindCommands(controller);
        if (_quickbarPanel != null) {
            _quickbarPanel.bindCommands((DungeonInputController)controller);
        }
    }

    /**
     * Empty, so the inherited repositioning does nothing for this HUD.
     */
    @Override
    protected final void reposition ()
    {
    }

    @Override
    public final int getPanelWidth ()
    {
        // Half the display width less 212, clamped to between 300 and 750: a width of 1280 gives
        // 428, 800 gives 300 and 2560 gives 750.
        return Math.max(300, Math.min(750, 
                    _ctx.getApp().getDisplayWidth()/2 - 212));
    }

    @Override
    protected final void addComponents ()
    {
        // add the sprite quickbar
        if (_quickbarPanel != null) {
            // The quickbar is placed before the inherited components are added.
            addPanel("quickbar", _quickbarPanel, com.garrotia.opengl.gui.d.b_2.SOUTH);
        }
        super.addComponents();

        addPanel("party", _partyPanel, new com.garrotia.opengl.gui.d.b_2.a_2(0, 1, 0, 1, 0, -150, false));

        // These panels exist only with a party, hence the null checks; the party panel is always
        // present.
        if (_statusPanel != null) {
            add(_statusPanel, com.garrotia.opengl.gui.d.b_2.CENTER);
        }
        if (_cooldownPanel != null) {
            add(_cooldownPanel, new com.garrotia.opengl.gui.d.b_2.a_2(0.5f, 0, 0.5f, 0, 0, 60, false));
        }

        if (_hitFlashPanel != null) {
            // Index 0, the same slot the low-health overlay is added at.
            add(0, _hitFlashPanel, com.garrotia.opengl.gui.d.b_2.CENTER);
        }
    }

    @Override
    protected final void createComponents ()
    {
        super.createComponents();

        // Created even without a party, since applyHudLock uses it unconditionally.
        _partyPanel = createPartyPanel();

        // create basic widgets used in the scene
        if (_ctx.getPartyDirector().hasParty()) {
            // The quickbar is built only for parties with pickups and is also recorded in
            // _quickbarRegistry.
            if (_ctx.getPartyDirector().getPartyObject().hasPickups) {
                // construct and add the quickbar 
                _quickbarPanel = new QuickbarPanel(_ctx, placeView);
                _quickbarRegistry.add(_quickbarPanel);
            }
            _statusPanel = new WeaponSwitchPanel(_ctx, placeView);
            _cooldownPanel = new CooldownPanel(_ctx, placeView);
            _hitFlashPanel = new OverlayPanel(_ctx, 
                    "ui/hud_v2/interface_hitflash.dat");
            _lowHealthPanel = new OverlayPanel(_ctx, 
                    "ui/hud_v2/interface_lowhealth.dat");
        }
    }

    @Override
    protected HelpTipPanel createHelpTipPanel ()
    {
        return new DeathStatusHud(_ctx, placeView);
    }

    @Override
    protected StatusHud createStatusHud ()
    {
        return new PartyStatusView(_ctx, placeView);
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();
        // Applied each time the controller is added, so the lock read in the constructor takes
        // effect.
        applyHudLock();
    }

    /** 
     * Return the party panel we should construct.
     */
    protected DungeonPartyPanel createPartyPanel ()
    {
        return new DungeonPartyPanel(_ctx);
    }

    /**
     * Toggle the hudlock status.
     */
    protected void toggleHudLock ()
    {
        boolean toggleable = isHudToggleable();
        // A non-toggleable HUD is always unlocked and its preference left untouched; otherwise the
        // lock flips and is saved, so unlocked becomes locked and is stored as true.
        _hudLocked = toggleable && !_hudLocked;
        if (toggleable) {
            ProjectXPrefs.setHudLock(_hudLocked);
        }
        applyHudLock();
    }

    /**
     * Apply the current hudlock status to all necessary components.
     */
    private void applyHudLock ()
    {
        q root = rootWidget;
        if (root != null) {
            // Locking disables the root widget and stops it taking hover.
            root.setEnabled(!_hudLocked);
            root.setHoverable(!_hudLocked);
        }
        _partyPanel.setHoverPaused(_hudLocked);

        // lock the scene hud as well
        placeView.getSceneHud().setLocked(_hudLocked);
        for (HoverListener l : _hoverListeners) {
            l.setLocked(_hudLocked);
        }
    }

    /**
     * Create the status heads-up-display.
     */
    @Override
    protected final HudComponent createTargetHud ()
    {
        return new MonsterStatusHud(_ctx, placeView);
    }

    /** Our hover listeners. */
    private List<HoverListener> _hoverListeners = Lists.newArrayList();

    private DungeonPartyPanel _partyPanel;
    private WeaponSwitchPanel _statusPanel;
    private QuickbarPanel _quickbarPanel;
    private boolean _hudLocked;
    private CountdownTimerPanel _countdownPanel;
    private OverlayPanel _hitFlashPanel;
    /**
     * Protected so FadeOutTimer can remove it when a fade ends.
     */
    protected OverlayPanel _lowHealthPanel;
    private CooldownPanel _cooldownPanel;
    /**
     * Non-null only while a fade-out is pending; FadeOutTimer resets it to null on expiry.
     */
    protected E _fadeOutTimer;

    /**
     * Read from preferences in rereadPrefs and checked before any damage overlay plays.
     */
    private transient boolean _showDamageEffects;
}
