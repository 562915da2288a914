/*
 * Builds the options window from a layout file, fills its choosers and key-mapping grid, and
 * registers itself as the listener for every control, so that each change is applied to the
 * running app and saved to ProjectXPrefs at once. When the window is added, wasAdded reloads every
 * control from the stored prefs, rebuilds the display-mode list and registers for key-mapping
 * updates; wasRemoved unregisters. configureModes must run before any display-mode event, because
 * actionPerformed indexes the _modes array it fills. A display change made in fullscreen is kept
 * only if the player confirms it in a CountdownDialog; otherwise the change is reverted. A nested
 * panel handles the advanced video settings in the same way.
 */
package com.garrotia.projectx.client;

import com.google.common.base.Function;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.samskivert.util.Interval;
import com.samskivert.util.ListUtil;
import com.samskivert.util.QuickSort;
import com.samskivert.util.StringUtil;
import com.garrotia.crowd.chat.client.CurseFilter;
import com.garrotia.opengl.gui.BoundedRangeModel;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.ComboBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.List;
import com.garrotia.opengl.gui.Slider;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.config.StyleConfig;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.ChangeEvent;
import com.garrotia.opengl.gui.event.ChangeListener;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.client.ui.UserInterfaceDialog;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Allows users to configure their user interface options.
 */
public class OptionsDialog extends UserInterfaceDialog
    implements ActionListener, ChangeListener, ProjectXPrefs.KeyObserver, ProjectXCodes
{
    /** Constants for the various tabs in the dialog. */
    public enum Tab { GENERAL, CHAT, CONTROLS, PREFS, ABOUT };

    /**
     * Shows an option dialog confirming that the player would like return to the last permanent
     * location.
     */
    public static void showReturnDialog (final ProjectXContext ctx)
    {
        // The name is put into the prompt text as it is; within this class the only caller is the
        // return button, which wasAdded shows only when getReturnName gives a non-null name.
        String name = getReturnName(ctx);
        new OptionDialog(ctx, "projectx", MessageBundle.tcompose("m.confirm_return", name),
            "m.cancel", "b.return") {
            @Override protected void wasAccepted () {
                // A player in a party leaves the party instead of calling the return service; only
                // a player outside any party asks the KnightService to return to the last
                // location.
                if (ctx.getPartyDirector().getDObject() != null) {
                    ctx.getPartyDirector().leaveParty();
                } else {
                    _ctx.getClient().requireService(KnightService.class).returnToLast();
                }
            }
        }.show();
    }

    /**
     * Returns the name of the location to which the player may return, or <code>null</code> if no
     * such location exists.
     */
    public static String getReturnName (ProjectXContext ctx)
    {
        PlayerObject plobj = ctx.getPlayerObject();
        if (plobj == null || plobj.homeTown == null) {
            // without a home town there's nowhere to return to
            return null;
        }
        // Only a party object of the LevelPartyObject type is checked here; any other party state
        // skips the gate check below.
        LevelPartyObject partyobj = ctx.getPartyDirector().getDObject(LevelPartyObject.class);
        if (partyobj != null) {
            // party members can't return from gates with this flag set
            GateSummary gate = ctx.getServerObject().gates.get(partyobj.gateId);
            // The gate restriction needs all three conditions: the gate summary is known, its flag
            // 1 is set, and this player is a member of the party.
            if (gate != null && gate.isSet(1) && ctx.getPartyDirector().amPartyMember()) {
                return null;
            }
        }
        // The cases are checked in order. Leaving a temporary zone comes first: with zoneId 7 and
        // lastPermanentZoneId 4 the result is the title of zone 4. Only when the player is already
        // in a permanent zone is the home town offered, and only if the player's current town does
        // not have flag 1 set.
        if (plobj.zoneId != plobj.lastPermanentZoneId) {
            return ProjectXUtil.getSceneTitle(ctx.xlate("projectx", plobj.lastPermanentName));
        } else if (plobj.zoneId != plobj.homeTown.getZoneId() &&
            !ctx.getServerObject().towns.get(plobj.getTownId()).isSet(1)) {
            return ctx.xlate("town", plobj.homeTown.name);
        } else {
            return null;
        }
    }

    /**
     * Creates and initializes the options dialog.
     */
    public OptionsDialog (ProjectXContext ctx)
    {
        // Every getComponent lookup below depends on the component names and types declared in
        // this layout file; a mismatched type fails at the cast.
        super(ctx, "ui/options/interface.dat");

        // get references to our various components
        _msgs = ctx.getMessageManager().getBundle("projectx");
        _pane = (TabbedPane)getComponent("pane");
        _displayMode = (ComboBox)getComponent("display_mode");
        _fullscreen = (CheckBox)getComponent("fullscreen");
        _renderQuality = ((Slider)getComponent("render_quality")).getModel();
        // The slider's maximum is the index of the last RenderQuality, so its value can be used
        // directly as an ordinal in stateChanged and wasAdded; with four qualities the maximum is
        // 3.
        _renderQuality.setMaximum(ProjectXPrefs.RenderQuality.values().length - 1);
        _renderQualityLabel = (Label)getComponent("render_quality_label");
        _editAdvanced = (Button)getComponent("edit_advanced");
        _showDamage = (CheckBox)getComponent("show_damage");
        _language = (ComboBox)getComponent("language");
        _partyWithAny = (CheckBox)getComponent("party_with_any");
        _musicVolume = ((Slider)getComponent("music_volume")).getModel();
        _effectVolume = ((Slider)getComponent("effect_volume")).getModel();
        _interfaceVolume = ((Slider)getComponent("interface_volume")).getModel();
        _chat = getComponent("chat");
        _filterMode = (ComboBox)getComponent("filter_mode");
        _labelMode = (ComboBox)getComponent("label_mode");
        _ignored = (List)getComponent("ignored");
        _unignore = (Button)getComponent("unignore");
        _defaultKeys = (Button)getComponent("default_keys");
        _quit = (Button)getComponent("quit");
        _logoff = (Button)getComponent("logoff");
        _return = (Button)getComponent("return");
        _dismiss = (Button)getComponent("dismiss");
        _keyStatus = (StatusLabel)getComponent("controls_status");

        // we don't show the language option if only one language is available
        String[] languages = DeploymentConfig.getSupportedLocales();
        // Each item's value is the locale code that ProjectXPrefs stores, and its label is the
        // language's name written in that same language, with the first letter capitalized.
        _language.clearItems();
        for (String language : languages) {
            Locale locale = new Locale(language);
            _language.addItem(new ComboBox.Item(
                language, StringUtil.capitalize(locale.getDisplayLanguage(locale))));
        }
        // With exactly one supported locale, the whole language row is hidden; the chooser is
        // still filled, so wasAdded can select its one value.
        if (languages.length == 1) {
            getComponent("language_container").setVisible(false);
        }

        // fill in the client version label
        _interface.setText("client_version",
            _msgs.get("m.client_version", new String[] { String.valueOf(DeploymentConfig.getVersion()) }));

        // fill in the filter mode chooser
        _filterMode.clearItems();
        // Every curse filter mode except VERNACULAR is offered, each labelled by the message key
        // "m." plus its lowercased name.
        for (CurseFilter.Mode mode : CurseFilter.Mode.values()) {
            if (mode != CurseFilter.Mode.VERNACULAR) {
                _filterMode.addItem(new ComboBox.Item(mode, _msgs.get("m." + mode.name().toLowerCase())));
            }
        }

        // fill in the label mode chooser
        _labelMode.clearItems();
        for (ProjectXPrefs.KnightLabel klabel : ProjectXPrefs.KnightLabel.values()) {
            _labelMode.addItem(new ComboBox.Item(klabel, _msgs.get("m." + klabel.name().toLowerCase())));
        }

        // create the key mapping buttons
        Container mcont = (Container)getComponent("key_mappings");
        ProjectXPrefs.Mappable[] mappables = ProjectXPrefs.getMappables();
        // Rows are indexed by the mappable's position in getMappables, with three key slots each.
        // Rows for disabled mappables are left holding nulls; keysChanged skips the same
        // mappables, so the enabled check must give the same answer there as it does here.
        _keys = new ToggleButton[mappables.length][3];
        for (int ii = 0; ii < mappables.length; ii++) {
            final ProjectXPrefs.Mappable mappable = mappables[ii];
            if (!ProjectXPrefs.isMappableEnabled(mappable)) {
                continue; // skip totally disabled mappables
            }

            Label label = new Label(_ctx, mappable.getLabel(_msgs));
            // The fixed label width keeps the mapping labels in one column beside their three
            // buttons.
            label.setPreferredSize(120, -1);
            mcont.add(label);
            for (int jj = 0; jj < _keys[ii].length; jj++) {
                // The button is kept in _keys so that keysChanged can later set its text to the
                // key that is currently mapped.
                ToggleButton button = _keys[ii][jj] = createKeyButton(mappable, jj);
                mcont.add(button);
            }
        }

        // add a special checkbox for the auto-target option
        mcont.add(new Label(_ctx, _msgs.get("m.auto_target")));
        final CheckBox autoTarget = new CheckBox(_ctx, "");
        // The auto-target box has its own listener and is not part of actionPerformed; it writes
        // the preference straight from its selected state.
        autoTarget.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                ProjectXPrefs.setAutoTarget(autoTarget.isSelected());
            }
        });
        autoTarget.setSelected(ProjectXPrefs.getAutoTarget());
        mcont.add(autoTarget);

        // add the confirmation prompt check boxes
        Container pcont = (Container)getComponent("confirm_prompts");
        // Prompts that are not visible get no check box. Each box carries its prompt as its
        // argument and is added to _prompts, so that actionPerformed can recognise it and find out
        // which preference it controls.
        for (ProjectXPrefs.ConfirmPrompt prompt : ProjectXPrefs.ConfirmPrompt.values()) {
            if (!prompt.isVisible()) {
                continue;
            }
            CheckBox cb = new CheckBox(_ctx, _msgs.get(prompt.key()));
            cb.setArgument(prompt);
            pcont.add(cb);
            cb.setSelected(ProjectXPrefs.getConfirmPrompt(prompt));
            cb.addListener(this);
            _prompts.add(cb);
        }

        // The listeners are attached only after all the choosers and boxes above have been filled.
        _displayMode.addListener(this);
        _fullscreen.addListener(this);
        _showDamage.addListener(this);
        _renderQuality.addChangeListener(this);
        _editAdvanced.addListener(this);
        _language.addListener(this);
        _partyWithAny.addListener(this);
        _musicVolume.addChangeListener(this);
        _effectVolume.addChangeListener(this);
        _interfaceVolume.addChangeListener(this);
        _filterMode.addListener(this);
        _labelMode.addListener(this);
        _ignored.addListener(this);
        _unignore.addListener(this);
        _defaultKeys.addListener(this);
        _quit.addListener(this);
        _logoff.addListener(this);
        _return.addListener(this);
        _dismiss.addListener(this);
    }

    /**
     * Selects the specified tab.
     */
    public void showTab (Tab tab)
    {
        if (tab != null) {
            // The tab is chosen by the enum's ordinal, so the tabs in the layout file must appear
            // in the enum's order: GENERAL, CHAT, CONTROLS, PREFS, ABOUT.
            _pane.setSelectedIndex(tab.ordinal());
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _displayMode) {
            // The chooser's items are built from _modes in the same order, so the selected index
            // is also the index into _modes.
            final DisplayMode nmode = _modes[_displayMode.getSelectedIndex()];
            final DisplayMode omode = Display.getDisplayMode();
            if (nmode.equals(omode)) {
                return; // no-op
            }
            _ctx.getApp().setDisplayMode(nmode);
            // In windowed mode there is no confirmation; updateDisplayMode saves the mode that is
            // actually in effect and selects it in the chooser.
            if (!Display.isFullscreen()) {
                // in windowed mode, we'll assume that the change succeeded
                updateDisplayMode();
                return;
            }

            // in fullscreen mode, we must confirm and ask for a reversion if the user doesn't
            // respond to a prompt
            _ctx.getRoot().addWindow(new CountdownDialog() {
                @Override protected void wasAccepted () {
                    updateDisplayMode();
                }
                @Override protected void wasCancelled () {
                    _ctx.getApp().setDisplayMode(omode);
                    updateDisplayMode();
                }
            });

        } else if (source == _fullscreen) {
            final boolean nfullscreen = _fullscreen.isSelected();
            // Leaving fullscreen is applied and saved without asking for confirmation.
            if (!nfullscreen) {
                _ctx.getApp().setFullscreen(false);
                updateFullscreen();
                return;
            }

            // when switching to fullscreen we must confirm and ask for a reversion if the user
            // doesn't respond to a prompt
            final DisplayMode omode = Display.getDisplayMode();
            final DisplayMode mode = _modes[_displayMode.getSelectedIndex()];
            // A mode that can't be used in fullscreen is replaced by the next capable mode above
            // it in the sorted list. For example, if index 2 is selected, only 3 and 4 follow, and
            // only 4 is capable, then 4 is used. If no mode after it is capable, the display mode
            // is left as it is.
            if (!mode.isFullscreenCapable()) {
                for (int ii = _displayMode.getSelectedIndex() + 1; ii < _modes.length; ii++) {
                    if (_modes[ii].isFullscreenCapable()) {
                        _ctx.getApp().setDisplayMode(_modes[ii]);
                        break;
                    }
                }
            }
            _ctx.getApp().setFullscreen(true);
            _ctx.getRoot().addWindow(new CountdownDialog() {
                @Override protected void wasAccepted () {
                    updateFullscreen();
                    updateDisplayMode();
                }
                @Override protected void wasCancelled () {
                    _ctx.getApp().setFullscreen(false);
                    _ctx.getApp().setDisplayMode(omode);
                    updateFullscreen();
                    updateDisplayMode();
                }
            });

        } else if (source == _editAdvanced) {
            _ctx.getRoot().addWindow(new AdvancedVideoOptions(), true);

        } else if (source == _language) {
            final String language = (String)_language.getSelectedValue();
            // Picking the language that is already stored does nothing.
            if (ProjectXPrefs.getLanguage().equals(language)) {
                return; // no-op
            }
            // While logged on, the change needs a confirmation, and cancelling puts the chooser
            // back on the stored language. Offline, the reset is posted to the run queue, so it
            // runs after this event handler has returned.
            if (_ctx.getClient().isLoggedOn()) {
                new OptionDialog(_ctx, "projectx", "m.logoff_required", "m.cancel", "m.ok") {
                    @Override protected void wasAccepted () {
                        resetLanguage(language);
                    }
                    @Override protected void wasCancelled () {
                        _language.selectValue(ProjectXPrefs.getLanguage());
                    }
                }.show();
            } else {
                _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        resetLanguage(language);
                    }
                });
            }

        } else if (source == _partyWithAny) {
            ProjectXPrefs.setPartyWithAny(_partyWithAny.isSelected());

        } else if (source == _filterMode) {
            ProjectXPrefs.setCurseFilterMode((CurseFilter.Mode)_filterMode.getSelectedValue());

        } else if (source == _labelMode) {
            ProjectXPrefs.setKnightLabel((ProjectXPrefs.KnightLabel)_labelMode.getSelectedValue());

        } else if (source == _showDamage) {
            ProjectXPrefs.setShowDamage(_showDamage.isSelected());

        } else if (source == _ignored) {
            // Selecting a name in the ignore list is what enables the unignore button.
            _unignore.setEnabled(true);

        } else if (source == _unignore) {
            // The name is removed from the list and unmuted through the mute director, and the
            // button is disabled again until another name is selected.
            Name name = (Name)_ignored.getSelected();
            _ignored.removeValue(name);
            _ctx.getMuteDirector().setMuted(name, false);
            _unignore.setEnabled(false);

        } else if (source == _defaultKeys) {
            // The buttons are not updated here; while the dialog is added it observes the key
            // prefs, so keysChanged refreshes them.
            ProjectXPrefs.resetKeys();

        } else if (source == _quit) {
            // The options window is closed before the confirmation opens, so cancelling the quit
            // leaves neither window open; the logoff and return buttons below behave the same way.
            dismiss();
            new OptionDialog(_ctx, "projectx", "m.confirm_quit",
                    "m.cancel", "m.quit") {
                @Override protected void wasAccepted () {
                    _ctx.getApp().shutdown();
                }
            }.show();

        } else if (source == _logoff) {
            dismiss();
            new OptionDialog(_ctx, "projectx", "m.confirm_logoff",
                    "m.cancel", "m.logoff") {
                @Override protected void wasAccepted () {
                    _ctx.getClient().logoff(true);
                }
            }.show();

        } else if (source == _return) {
            dismiss();
            showReturnDialog(_ctx);

        } else if (source == _dismiss) {
            dismiss();

        } else if (_prompts.contains(source)) {
            // Only the prompt check boxes are in _prompts, so the cast is sound and the argument
            // set in the constructor is the matching prompt.
            final CheckBox cb = (CheckBox)source;
            final ProjectXPrefs.ConfirmPrompt prompt = (ProjectXPrefs.ConfirmPrompt)cb.getArgument();
            ProjectXPrefs.setConfirmPrompt(prompt, cb.isSelected());
        }
    }

    // documentation inherited from interface ChangeListener
    public void stateChanged (ChangeEvent event)
    {
        Object source = event.getSource();
        if (source == _renderQuality) {
            // The slider value is used as the ordinal, so a value of 2 selects the third quality.
            // The label changes at once, while the render scheme switch and the saving of the pref
            // are posted to the run queue.
            final ProjectXPrefs.RenderQuality quality =
                ProjectXPrefs.RenderQuality.values()[_renderQuality.getValue()];
            _renderQualityLabel.setText(_msgs.get(quality.getKey()));
            _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                public void run () {
                    _ctx.getApp().setRenderScheme(quality.getScheme());
                    ProjectXPrefs.setRenderQuality(quality);
                }
            });

        } else if (source == _musicVolume) {
            // Slider values are divided by 100 to get a gain, so 75 becomes 0.75. wasAdded does
            // the reverse with rounding, so a stored 0.754 shows as 75.
            float gain = _musicVolume.getValue() / 100f;
            _ctx.getApp().getStreamGain().value = gain;
            ProjectXPrefs.setMusicGain(gain);

        } else if (source == _effectVolume) {
            float gain = _effectVolume.getValue() / 100f;
            _ctx.getSoundManager().setBaseGain(gain);
            ProjectXPrefs.setEffectGain(gain);

        } else if (source == _interfaceVolume) {
            float gain = _interfaceVolume.getValue() / 100f;
            _ctx.getRoot().getSoundGroup().setBaseGain(gain);
            ProjectXPrefs.setInterfaceGain(gain);
        }
    }

    // documentation inherited from interface ProjectXPrefs.KeyObserver
    public void keysChanged ()
    {
        // This runs from wasAdded and, while the dialog is registered as an observer, whenever the
        // key prefs change. It sets the three button texts of each enabled mappable from the first
        // three entries of its key array.
        ProjectXPrefs.Mappable[] mappables = ProjectXPrefs.getMappables();
        for (int ii = 0; ii < mappables.length; ii++) {
            ProjectXPrefs.Mappable mappable = mappables[ii];
            if (ProjectXPrefs.isMappableEnabled(mappable)) {
                int[] keys = ProjectXPrefs.getKeys(mappable);
                _keys[ii][0].setText(PseudoKeys.getDesc(_msgs, keys[0]));
                _keys[ii][1].setText(PseudoKeys.getDesc(_msgs, keys[1]));
                _keys[ii][2].setText(PseudoKeys.getDesc(_msgs, keys[2]));
            }
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // The display-mode list is built first, so _modes is filled before any control below can
        // raise a display event.
        configureModes();

        // update the various controls
        _renderQuality.setValue(ProjectXPrefs.getRenderQuality().ordinal());
        _musicVolume.setValue(Math.round(ProjectXPrefs.getMusicGain() * 100f));
        _effectVolume.setValue(Math.round(ProjectXPrefs.getEffectGain() * 100f));
        _interfaceVolume.setValue(Math.round(ProjectXPrefs.getInterfaceGain() * 100f));
        _fullscreen.setSelected(Display.isFullscreen());
        _showDamage.setSelected(ProjectXPrefs.getShowDamage());
        _language.selectValue(ProjectXPrefs.getLanguage());
        _partyWithAny.setSelected(ProjectXPrefs.getPartyWithAny());
        _filterMode.selectValue(ProjectXPrefs.getCurseFilterMode());
        _labelMode.selectValue(ProjectXPrefs.getKnightLabel());

        // hide the chat tab if we're being added while not logged on
        boolean loggedOn = _ctx.getClient().isLoggedOn();
        // The chat tab and the quit and logoff buttons appear only while logged on; the return
        // button follows getReturnName instead.
        _pane.getTabButton(_chat).setVisible(loggedOn);
        _quit.setVisible(loggedOn);
        _logoff.setVisible(loggedOn);

        // configure the return button
        String name = getReturnName(_ctx);
        if (name == null) {
            _return.setVisible(false);
        } else {
            _return.setText(_msgs.get("m.return_to", new String[] { name }));
            _return.setVisible(true);
        }

        if (loggedOn) {
            // The muted names are loaded only when logged on, because the lookup needs the
            // player's username; they are sorted by Name's natural order before being listed.
            Name[] muted = ProjectXPrefs.getMuted(_ctx.getPlayerObject().username);
            QuickSort.sort(muted);
            _ignored.setValues(muted);
        }

        // set up the key mapping buttons
        keysChanged();
        ProjectXPrefs.addKeyObserver(this);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        ProjectXPrefs.removeKeyObserver(this);
    }

    protected void resetLanguage (String language)
    {
        // The dialog is closed before the language is switched. If setLanguage reports false, the
        // options dialog is opened again through the global controls.
        dismiss();
        ProjectXApp app = _ctx.getApp();
        if (!app.setLanguage(language)) {
            app.getGlobalControls().showOptionsDialog(null, true);
        }
    }

    /**
     * Creates a toggle button that maps the key at the given index of the given mappable.
     */
    protected ToggleButton createKeyButton (final ProjectXPrefs.Mappable mappable, final int idx)
    {
        final ToggleButton button = new ToggleButton(_ctx, "") {
            // After each style update, 20 is taken off both the left and right insets for that
            // state; together with TRUNCATE and a width of 110, this leaves more room for long key
            // names.
            @Override protected void updateFromStyleConfig (int state, StyleConfig.Original config) {
                super.updateFromStyleConfig(state, config);
                // narrow the horizontal insets so that more of the key name fits
                _insets[state].left -= 20;
                _insets[state].right -= 20;
            }
        };
        button.setFit(Label.Fit.TRUNCATE);
        button.setPreferredSize(110, -1);
        button.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // Clicking a button starts the capture; the button stays selected until a key is
                // accepted.
                acquireKeyMapping(mappable, idx, button);
            }
        });
        return button;
    }

    /**
     * Pops up a modal capture window and waits for the next key press, which is then mapped to
     * the given index of the given mappable.
     */
    protected void acquireKeyMapping (
        final ProjectXPrefs.Mappable mappable, final int idx, final ToggleButton button)
    {
        // UI navigation is suspended while the modal capture window waits for a key, and it is
        // resumed after a key has been recorded.
        endUINavigation();
        final Window capture = new Window(_ctx, null);
        capture.setModal(true);
        _ctx.getRoot().addWindow(capture, true);
        capture.addListener(new PseudoKeys.Unifier(true) {
            @Override public void keyPressed (long when, int key, float amount) {
                // Inputs with an amount below 0.5 are ignored, so only a press at least halfway
                // counts. A key that this mappable blocks is also ignored, and the capture keeps
                // waiting.
                if (amount < 0.5f) {
                    return;
                }
                if (mappable.blocksKey(key)) {
                    return;
                }
                // Any key that gets this far closes the capture and deselects the button,
                // including the cancelling key.
                capture.dismiss();
                button.setSelected(false);
                if (key == 1) {
                    return; // escape cancels
                }
                if (key == 14) {
                    key = 0; // backspace clears the mapping
                }
                // setKey returns the other mappables that lost this key. Their labels are joined
                // through a message key chosen by their count; for example, two names use
                // "m.list.2". The status is cleared when no other mapping was displaced.
                java.util.List<ProjectXPrefs.Mappable> unmapped =
                    ProjectXPrefs.setKey(mappable, idx, key);
                if (!unmapped.isEmpty()) {
                    java.util.List<String> names = Lists.transform(unmapped,
                        new Function<ProjectXPrefs.Mappable, String>() {
                            public String apply (ProjectXPrefs.Mappable other) {
                                return other.getLabel(_msgs);
                            }
                        });
                    String list = _msgs.get("m.list." + names.size(), names.toArray());
                    _keyStatus.setStatus(_msgs.get("m.unmapped", new String[] { list }), true);
                } else {
                    _keyStatus.setStatus("", false);
                }
                startUINavigation();
            }
        });
    }

    /**
     * Stores the current display mode and selects it in the chooser.
     */
    protected void updateDisplayMode ()
    {
        // This saves the mode that is actually in effect rather than the one that was requested,
        // and selects it in the chooser.
        DisplayMode current = Display.getDisplayMode();
        ProjectXPrefs.setDisplayMode(current);
        _displayMode.setSelectedIndex(ListUtil.indexOf(_modes, current));
    }

    /**
     * Stores the current fullscreen state and refreshes the available modes.
     */
    protected void updateFullscreen ()
    {
        // The mode list is rebuilt because it depends on the fullscreen state: the window sizes
        // are offered only in windowed mode.
        boolean current = Display.isFullscreen();
        ProjectXPrefs.setFullscreen(current);
        _fullscreen.setSelected(current);
        configureModes();
    }

    /**
     * Fills in the display mode chooser with the filtered, sorted list of available modes.
     */
    protected void configureModes ()
    {
        DisplayMode[] modes = _ctx.getApp().getAvailableDisplayModes();
        // Each minimum is capped at the largest value any mode offers, so a weak display still
        // lists modes. If no mode reports a frequency, maxFreq is 0, so minFreq becomes 0 and the
        // frequency check passes every mode; a largest width of 800 lowers minWidth from 1024 to
        // 800.
        int maxWidth = 0, maxHeight = 0, maxBpp = 0, maxFreq = 0;
        for (DisplayMode mode : modes) {
            maxWidth = Math.max(mode.getWidth(), maxWidth);
            maxHeight = Math.max(mode.getHeight(), maxHeight);
            maxBpp = Math.max(mode.getBitsPerPixel(), maxBpp);
            maxFreq = Math.max(mode.getFrequency(), maxFreq);
        }
        int minWidth = Math.min(maxWidth, MIN_WIDTH);
        int minHeight = Math.min(maxHeight, MIN_HEIGHT);
        int minBpp = Math.min(maxBpp, MIN_BPP);
        int minFreq = Math.min(maxFreq, MIN_FREQ);

        // always include the current mode
        DisplayMode current = Display.getDisplayMode();
        DisplayMode desktop = Display.getDesktopDisplayMode();
        java.util.List<DisplayMode> list = Lists.newArrayList();
        for (DisplayMode mode : modes) {
            // The current mode is always kept, even if it falls below the minimums, so the chooser
            // can select it; the && checks group together before the ||.
            if (mode.equals(current) || mode.getWidth() >= minWidth &&
                mode.getHeight() >= minHeight && mode.getBitsPerPixel() >= minBpp &&
                mode.getFrequency() >= minFreq) {
                list.add(mode);
            }
        }

        // in windowed mode, add the window sizes that fit on the desktop
        if (!Display.isFullscreen()) {
            // A window size is added only if it meets the minimums, fits within the desktop, and
            // has no listed mode with the same width and height. These two-argument modes carry
            // zero depth and frequency, which are shown below as the desktop's values.
            for (DisplayMode mode : _windows) {
                if (mode.getWidth() >= minWidth && mode.getWidth() <= desktop.getWidth() &&
                    mode.getHeight() >= minHeight && mode.getHeight() <= desktop.getHeight() &&
                    !hasMode(mode, list)) {
                    list.add(mode);
                }
            }
        }
        // The ascending order by width, height, depth and frequency is what the upward scan for a
        // fullscreen-capable mode in actionPerformed relies on.
        QuickSort.sort(list, new Comparator<DisplayMode>() {
            public int compare (DisplayMode m1, DisplayMode m2) {
                return ComparisonChain.start()
                    .compare(m1.getWidth(), m2.getWidth())
                    .compare(m1.getHeight(), m2.getHeight())
                    .compare(m1.getBitsPerPixel(), m2.getBitsPerPixel())
                    .compare(m1.getFrequency(), m2.getFrequency())
                    .result();
            }
        });
        _modes = list.toArray(new DisplayMode[list.size()]);

        // unspecified depths and frequencies are shown as the desktop's
        String[] items = new String[_modes.length];
        for (int ii = 0; ii < _modes.length; ii++) {
            DisplayMode mode = _modes[ii];
            int bpp = mode.getBitsPerPixel();
            // For example, a 1280x800 window size with depth and frequency 0, on a 32-bit 60 Hz
            // desktop, is shown with 32 and 60.
            if (bpp == 0) {
                bpp = desktop.getBitsPerPixel();
            }
            int freq = mode.getFrequency();
            if (freq == 0) {
                freq = desktop.getFrequency();
            }
            items[ii] = _msgs.get("m.mode", String.valueOf(mode.getWidth()),
                String.valueOf(mode.getHeight()), Integer.valueOf(bpp), Integer.valueOf(freq));
        }
        _displayMode.setItems(items);
        // If the current mode is not in the list, indexOf gives -1 for the selection.
        _displayMode.setSelectedIndex(list.indexOf(current));
    }

    /**
     * Checks whether the list contains a mode with the same dimensions as the one given.
     */
    protected boolean hasMode (DisplayMode mode, java.util.List<DisplayMode> list)
    {
        // Only width and height are compared, so a mode that differs only in depth or frequency
        // still counts as a match.
        for (DisplayMode omode : list) {
            if (omode.getWidth() == mode.getWidth() && omode.getHeight() == mode.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /** A countdown that asks the user to confirm a change to a display mode. */
    protected class CountdownDialog extends OptionDialog
    {
        public CountdownDialog ()
        {
            // The revert and accept labels map onto wasCancelled and wasAccepted, which the
            // subclasses created in actionPerformed override.
            super(OptionsDialog.this._ctx, "projectx", "m.confirm_mode_change", "m.revert_mode",
                "m.accept_mode");
            // The prompt is filled at once with the full countdown, before the first tick.
            updatePrompt();
        }

        @Override protected void wasAdded ()
        {
            super.wasAdded();
            // The interval repeats every 1000 ms on the app's run queue and stops as soon as the
            // dialog is gone, for example after the player answers. Each tick takes one off the
            // countdown: after 14 ticks the prompt shows 1, and the 15th tick dismisses the dialog
            // and calls wasCancelled, which reverts the change.
            new Interval(_ctx.getApp().getRunQueue()) {
                @Override public void expired () {
                    if (!isAdded()) {
                        cancel();
                        return;
                    }
                    if (--_countdown == 0) {
                        dismiss();
                        cancel();
                        wasCancelled();
                    } else {
                        updatePrompt();
                    }
                }
            }.schedule(1000L, true);
        }

        /**
         * The seconds phrase comes from "m.second" with the count as its argument, and it is
         * placed in the layout's first component.
         */
        protected void updatePrompt ()
        {
            ((Label)getComponent(0)).setText(
                _msgs.get("m.confirm_mode_change", new String[] {
                    _msgs.get("m.second", _countdown) }));
        }

        /**
         * The number of seconds, or ticks, before an unanswered change is reverted.
         */
        protected int _countdown = 15;
    }

    /** Controls the advanced video parameters. */
    protected class AdvancedVideoOptions extends UserInterfaceDialog implements ActionListener
    {
        public AdvancedVideoOptions ()
        {
            // Each box below starts from its stored pref, and its listener is attached only after
            // that first setup.
            super(OptionsDialog.this._ctx, "ui/options/advanced_video.dat");

            _vsyncEnabled = (CheckBox)getComponent("vsync_enabled");
            _vsyncEnabled.setSelected(ProjectXPrefs.getVSyncEnabled());
            _vsyncEnabled.addListener(this);

            _compatibilityMode = (CheckBox)getComponent("compatibility_mode");
            _compatibilityMode.setSelected(ProjectXPrefs.getCompatibilityMode());
            _compatibilityMode.addListener(this);

            _renderEffects = (CheckBox)getComponent("render_effects");
            // The effects box depends on the compatibility box, so its state is set only after
            // compatibility has been loaded.
            updateRenderEffects();
            _renderEffects.addListener(this);

            _dismiss = (Button)getComponent("dismiss");
            _dismiss.addListener(this);
        }

        // documentation inherited from interface ActionListener
        public void actionPerformed (ActionEvent event)
        {
            Object source = event.getSource();
            if (source == _vsyncEnabled) {
                boolean enabled = _vsyncEnabled.isSelected();
                // VSync is applied straight away on the event thread, unlike the two changes
                // below, which are posted to the run queue.
                Display.setVSyncEnabled(enabled);
                ProjectXPrefs.setVSyncEnabled(enabled);

            } else if (source == _compatibilityMode) {
                // updateRenderEffects runs first, so the effects box already reflects the new
                // compatibility state when the posted task reads it. Both app changes sit inside
                // one compound update, and finally ensures the update is ended even if a call
                // throws.
                final boolean enabled = _compatibilityMode.isSelected();
                updateRenderEffects();
                _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        _ctx.getApp().startCompoundUpdate();
                        try {
                            _ctx.getApp().setCompatibilityMode(enabled);
                            _ctx.getApp().setRenderEffects(_renderEffects.isSelected());
                        } finally {
                            _ctx.getApp().endCompoundUpdate();
                        }
                        ProjectXPrefs.setCompatibilityMode(enabled);
                    }
                });

            } else if (source == _renderEffects) {
                final boolean enabled = _renderEffects.isSelected();
                _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                    public void run () {
                        // Effects are applied on the run queue, and the pref is saved there only
                        // after the change has been made.
                        _ctx.getApp().setRenderEffects(enabled);
                        ProjectXPrefs.setRenderEffects(enabled);
                    }
                });

            } else if (source == _dismiss) {
                dismiss();
            }
        }

        /**
         * Forces the render effects check box to the unselected state if it is disabled.
         */
        protected void updateRenderEffects ()
        {
            // The box is enabled only with compatibility mode off, and it is shown checked only
            // when it is enabled and the pref is set; turning compatibility on clears the box
            // without changing the stored pref.
            _renderEffects.setEnabled(!_compatibilityMode.isSelected());
            _renderEffects.setSelected(
                _renderEffects.isEnabled() && ProjectXPrefs.getRenderEffects());
        }

        protected CheckBox _vsyncEnabled;
        protected CheckBox _compatibilityMode, _renderEffects;
        protected Button _dismiss;
    }

    /** Prefs check boxes for each confirmation prompt. */
    protected Set<CheckBox> _prompts = Sets.newHashSet();

    /** The tabbed panel. */
    protected TabbedPane _pane;

    /** Controls for selecting the display size and depth. */
    protected ComboBox _displayMode;

    /** Controls for toggling fullscreen mode. */
    protected CheckBox _fullscreen;

    /** Controls for showing damage indicators. */
    protected CheckBox _showDamage;

    /** Controls for setting the overall rendering quality. */
    protected BoundedRangeModel _renderQuality;

    /** Displays the value of the render quality slider. */
    protected Label _renderQualityLabel;

    /** Button to show the {@link AdvancedVideoOptions} panel. */
    protected Button _editAdvanced;

    /** Selector for the user interface language. */
    protected ComboBox _language;

    /** Toggles the party-with-anyone preference. */
    protected CheckBox _partyWithAny;

    /** Volume models for the various audio streams. */
    protected BoundedRangeModel _musicVolume, _effectVolume, _interfaceVolume;

    /** The component containing our chat configuration options. */
    protected Component _chat;

    /** The curse filter mode chooser. */
    protected ComboBox _filterMode;

    /** Options for configuring the way knight names appear. */
    protected ComboBox _labelMode;

    /** A list containing the knights we've ignored. */
    protected List _ignored;
    /**
     * Enabled only while a name in the ignore list is selected.
     */
    protected Button _unignore;

    /** Toggle buttons defining key mappings. */
    protected ToggleButton[][] _keys;

    /** Button to restore default key mappings. */
    protected Button _defaultKeys;

    /** Status label for <code>_keys</code>. */
    protected StatusLabel _keyStatus;

    /** Quit, logoff and return buttons. */
    protected Button _quit, _logoff, _return;

    /** The button to dismiss the dialog. */
    protected Button _dismiss;

    /**
     * The "projectx" bundle, which supplies every label and status text in this dialog and its
     * nested windows.
     */
    protected MessageBundle _msgs;

    /** A cache of the current available display modes. */
    protected DisplayMode[] _modes;

    // various constants used to determine our filtered display modes
    protected static final int MIN_WIDTH = 1024, MIN_HEIGHT = 600, MIN_BPP = 24, MIN_FREQ = 50;
    /**
     * Window sizes offered only in windowed mode, each subject to the minimums, the desktop size
     * and the duplicate check in configureModes.
     */
    protected static final DisplayMode[] _windows = {
        new DisplayMode(1024, 600),
        new DisplayMode(1024, 768),
        new DisplayMode(1152, 864),
        new DisplayMode(1280, 800),
        new DisplayMode(1280, 960),
        new DisplayMode(1280, 1024),
        new DisplayMode(1440, 900),
        new DisplayMode(1600, 1200),
        new DisplayMode(1680,1060),
        new DisplayMode(1920, 1080),
        new DisplayMode(1920, 1200),
    };
}
