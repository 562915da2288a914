/*
 * Builds the new-character screen: a column of collapsible customization panels whose sliders and
 * color pickers pick helm, armor, design variant, two accessories, height, eye type and personal
 * color, plus a name field that submits the choice to the server. Each slider model holds an index
 * into an option list. Every slider change and color pick ends in updateAvatar, which rebuilds a
 * model reference and hands it to the AvatarViewer for preview. selectPanel drives a chain of UI
 * scripts whose completion callbacks are stored in _scope by name, so a panel change finishes
 * later and currentPanel only updates at the end of that chain. Submission may first pass through
 * a control scheme dialog before createCharacter sends the request and reacts to its listener.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.samskivert.util.Interval;
import com.samskivert.util.Randoms;
import com.garrotia.config.ConfigGroup;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Function;
import com.garrotia.expr.Scoped;
import com.garrotia.froth.SteamFriends;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;
import com.garrotia.opengl.gui.BoundedRangeModel;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Slider;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ColorPicker;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.ChangeEvent;
import com.garrotia.opengl.gui.event.ChangeListener;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.EventListener;
import com.garrotia.opengl.gui.event.FocusEvent;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.presents.client.D;
import com.garrotia.projectx.client.ui.NameInputDialog;
import com.garrotia.projectx.client.input.ToggleItem;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.item.equip.ItemUtils;
import com.garrotia.projectx.item.config.AccessoryConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.util.StreamableTuple;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements ChangeListener so every slider model set up in createSlider rebuilds the avatar, and
 * Renderer.Observer so display resizes reapply the size cap while the interface is added.
 */
public final class CharacterCreator extends UserInterface
    implements ActionListener, ChangeListener, Renderer.Observer, ProjectXCodes,
    ItemCodes
{
    /**
     * Order matters here: option lists are built before createSlider sizes the models, and
     * batchRandomize runs only after every slider model and personalColorPicker is assigned,
     * because the first slider change calls updateAvatar, which reads all of them.
     */
    public CharacterCreator (ProjectXContext ctx, AvatarViewer creationListener,
        boolean steamUser, Name initialName)
    {
        super(ctx, "ui/create/interface.dat");

        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("projectx");
        this.creationListener = creationListener;
        this.steamUser = steamUser;
        this.initialName = initialName;

        // Load the helm and armor options
        Set<String> helmBases = Sets.newHashSet();
        // Hash sets collapse the per-variant configs of one item into a single base name; the list
        // order then follows the set's iteration, not the config order.
        Set<String> armorBases = Sets.newHashSet();
        ConfigManager cfgmgr = _ctx.getConfigManager();
        ConfigGroup<ItemConfig> itemConfigs = cfgmgr.getGroup(ItemConfig.class);
        for (ItemConfig config : itemConfigs.getConfigs())
        {
            // Only creatable configs whose resolved original is a starter helm or starter armor
            // contribute a base name.
            if (!config.creatable) continue;

            ItemConfig.Original original = config.resolveOriginal(cfgmgr);

            if (original instanceof ItemConfig.Helm &&
                ((ItemConfig.Helm)original).starter)
            {
                addStarterBaseName(config, helmBases);
            }
            else if (original instanceof ItemConfig.Armor &&
                ((ItemConfig.Armor)original).starter)
            {
                addStarterBaseName(config, armorBases);
            }
        }
        helmNames = Lists.newArrayList(helmBases);
        armorNames = Lists.newArrayList(armorBases);

        // A leading null makes index 0 of each accessory list the empty option, which
        // describeOption shows with the a.none key and updateAvatar skips.
        accessory1Names.add(null);
        accessory1Names.addAll(frontHelmPaths);

        accessory2Names.add(null);
        accessory2Names.addAll(rearHelmPaths);

        // One listener is shared by all expand buttons; each button finds its own panel through
        // the 'parent' property set in the loop below.
        ActionListener panelExpander = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                UserInterface panel = (UserInterface)
                    ((Button)event.getSource()).getProperty("parent");
                selectPanel(panel);
            }
        };

        // we'll iterate through the configurable panels to cache customizable panels
        // and compile references to sliders, randomize buttons, etc.
        customizePanels = Lists.newArrayList(
            Iterables.filter(((Container)getComponent("customize_container")).getChildren(),
                UserInterface.class));
        // For each panel, collects the slider or, failing that, the color picker of every swatch
        // sub-panel under 'icontable'; randomizeSliders walks exactly this list, and selectPanel
        // uses its size as the panel's row count.
        for (UserInterface customizePanel : customizePanels)
        {
            List<Component> sliders = Lists.newArrayList();
            for (UserInterface swatchPanel : Iterables.filter(
                ((Container)customizePanel.getComponent("icontable")).getChildren(),
                UserInterface.class))
            {
                Component slider = swatchPanel.getComponent("slider");
                // if slider isn't found in the panel, look for a personal color picker
                if (slider == null)
                    slider = swatchPanel.getComponent("colorpicker");

                // if a slider or picker is found, add it to the list
                if (slider != null)
                    sliders.add(slider);
            }
            panelSliders.put(customizePanel, sliders);

            // set to invisible
            customizePanel.setVisible(false);

            // create reference to parent in expand button
            Button expandButton = (Button)customizePanel.getComponent("expandbutton");
            expandButton.setProperty("parent", customizePanel);
            expandButton.addListener(panelExpander);
        }

        // the options container itself is not hoverable
        getComponent("container_options").setHoverable(false);

        // defaults
        currentPanel = customizePanels.get(0);
        // The first panel starts open and visible and all others hidden, so currentPanel is not
        // null before the first selectPanel call.
        currentPanel.setVisible(true);

        // populate sliders and helm preview
        helmSlider = createSlider("slider_helm", helmNames, ItemConfig.class);
        armorSlider = createSlider("slider_armor", armorNames, ItemConfig.class);
        // The design slider ranges over the variant names themselves and passes a null strings
        // class, which sends describeOption to its design-variant branch.
        designSlider = createSlider("slider_design", variantColors.asList(), null);

        accessory1Slider = createSlider("slider_acc1", accessory1Names, AccessoryConfig.class);
        accessory2Slider = createSlider("slider_acc2", accessory2Names, AccessoryConfig.class);

        // Passing the enum class selects the matching describeOption branch, which builds keys
        // from the constant's lowercase name, e.g. BASE gives m.base_height.
        heightSlider = createSlider("slider_height", knightHeights,
                com.garrotia.projectx.data.ProjectXCodes.KnightHeight.class);
        eyeTypeSlider = createSlider("slider_eyetype", eyeTypes,
                com.garrotia.projectx.data.ProjectXCodes.EyeType.class);

        // wire up the personal color picker and its buttons
        UserInterface personalColorPanel = (UserInterface)getComponent("slider_personalcolor");
        ColorPicker colorPicker = (ColorPicker)personalColorPanel.getComponent("colorpicker");

        Button prevButton = (Button)personalColorPanel.getComponent("buttonprev");
        Button nextButton = (Button)personalColorPanel.getComponent("buttonnext");

        // The listener is given prevButton so it can tell the two step buttons apart; the picker
        // itself also reports to it.
        ColorSwatchListener swatchListener =
            new ColorSwatchListener(colorPicker, prevButton);
        prevButton.addListener(swatchListener);
        nextButton.addListener(swatchListener);
        colorPicker.addListener(swatchListener);

        // Kept for updateAvatar and createCharacter, which both read the selected color.
        personalColorPicker = colorPicker;

        _next = (Button)getComponent("button_next");
        _next.addListener(this);
        backButton = (Button)getComponent("back");
        backButton.addListener(this);
        startButton = (Button)getComponent("button_start");
        startButton.setVisible(false);
        startButton.addListener(this);
        // When migrateLegacyControlScheme returns false the start button reads m.accept, matching
        // the control scheme step taken on submit; restoreControlScheme later switches it to
        // m.start once that call returns true.
        if (!ProjectXPrefs.migrateLegacyControlScheme()) {
            startButton.setText(_msgs.get("m.accept"));
        }
        alert = (StatusLabel)getComponent("alert");

        // randomize
        addListener("button_random", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                randomizeCurrentPanel();
            }
        });


        // The name panel starts hidden; setNameActive shows it the first time a panel is closed or
        // opened from the closed state.
        nameContainer = (UserInterface)getComponent("container_name");
        nameContainer.setVisible(false);
        nameExpandButton = (Button)nameContainer.getComponent("expandbutton");
        nameExpandButton.addListener(this);

        // replace char field
        TextField nameFieldComponent = (TextField)getComponent("namefield");
        // The layout's text field is swapped for one made by NameInputDialog, copying its style
        // configs and preferred size so the layout keeps its look and space.
        nameField = NameInputDialog.createField(_ctx);
        nameFieldComponent.getParent().replace(nameFieldComponent, nameField);
        nameField.setStyleConfigs(nameFieldComponent.getStyleConfigs());
        nameField.setPreferredSize(nameFieldComponent.getPreferredSize(-1, -1));
        if (initialName != null) {
            nameField.setText(initialName.toString());
        }
        // The field's action events reach actionPerformed, which treats them like a press of the
        // start button.
        nameField.addListener(this);

        // collapse the open panel on this focus event of the name field
        nameField.addListener(new EventListener() {
           @Override
           public void eventDispatched(Event event) {
               // Apart from the help box handling, selectPanel(null) does nothing when no panel is
               // open.
               if (event instanceof FocusEvent && ((FocusEvent)event).getType() == 0) {
                   selectPanel(null);
               }
           }
        });

        // Name checks go through nameController: checkName before submission, showStatus and
        // cancelPendingCheck while creating, recordResult when creation fails.
        nameController = new ItemToggler(this, _ctx, nameField, alert, false);

        // The runnable given to the dialog's constructor calls restoreControlScheme; the accept
        // action is set again for each submission in actionPerformed.
        controlScheme = new ControlSchemeDialog(_ctx, new Runnable() {
            @Override
            public void run() {
                restoreControlScheme();
            }
        }, null);
        controlScheme.setVisible(false);
        // The dialog takes the place of the 'ui_controlscheme' component and starts hidden.
        replace("ui_controlscheme", controlScheme);

        setVisible("randomname", false);

        // Runs last because each slider change triggers updateAvatar, which needs every slider
        // model and the color picker.
        batchRandomize();

        // size it to the screen
        fitToDisplay(_ctx.getApp().getDisplayWidth(), _ctx.getApp().getDisplayHeight());
    }

    // documentation inherited from interface Renderer.Observer
    public void sizeChanged (int width, int height)
    {
        // Only reached while registered, which is between wasAdded and wasRemoved.
        fitToDisplay(width, height);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        // _next opens the first hidden panel in list order; since all panels but the first start
        // hidden, visibility marks how far the user has progressed.
        if (source == _next)
        {
            boolean foundNext = false;
            for (UserInterface c : customizePanels)
            {
                if (!c.isVisible())
                {
                    // open the first panel not yet shown
                    selectPanel(c);
                    foundNext = true;
                    break;
                }
            }

            // if nothing else to open, close the last panel and show the start button
            if (!foundNext)
            {
                // With every panel reached, the last one closes, the name panel becomes active and
                // the start button replaces _next.
                selectPanel(null);
                startButton.setVisible(true);
                _next.setVisible(false);
            }
        }

        // collapse personalize selection box
        else if (source == nameExpandButton)
        {
            selectPanel(null);
        }

        // start character
        else if (source == nameField || source == startButton)
        {
            // checkName returns null when the name is not accepted, and then nothing is submitted.
            final Name name = nameController.checkName(false);
            if (name != null) {
                if (!ProjectXPrefs.migrateLegacyControlScheme()) {
                    // The flag lets restoreControlScheme know to run the Return script;
                    // createCharacter waits until the dialog's accept action runs.
                    awaitingControlScheme = true;
                    controlScheme.setAcceptAction(new Runnable() {
                        @Override
                        public void run() {
                            createCharacter(name);
                        }
                    });
                    controlScheme.reset();
                    runScript("Character Creator/Control Scheme, Arrive");
                } else {
                    createCharacter(name);
                }
            }
        }

        else if (source == backButton)
        {
            // clear the anonymous logon for anonymous users
            if (_ctx.getAccount().isAnonymous()) {
                ProjectXPrefs.setAnonymousLogon(false);
            }
            if (steamUser) {
                _ctx.getClient().D(true);
            } else {
                _ctx.getViewManager().setView(new CharacterSelectView(_ctx));
            }
        }
    }

    // documentation inherited from interface ChangeListener
    public void stateChanged (ChangeEvent event)
    {
        // Every slider model created by createSlider reports here, so any slider move rebuilds the
        // avatar.
        updateAvatar();
    }

    /**
     * Strips the first variant suffix the name ends with: with a variant v, a config named 'base
     * (v)' adds 'base'; a name ending in no variant suffix adds nothing.
     */
    private void addStarterBaseName (ItemConfig config, Set<String> bases)
    {
        String name = config.getName();
        for (String varname : variantColors) {
            String suffix = parenthesize(varname);
            if (name.endsWith(suffix)) {
                bases.add(name.substring(0, name.length() - suffix.length()));
                break;
            }
        }
    }

    /**
     * Binds one slider panel to an option list: the range is 0 to options.size()-1, so the value
     * is an index into options; prev and next step it by one, clamped at both ends, and the label
     * shows describeOption for the current option. With 4 options the maximum is 3, and next at 3
     * stays at 3.
     */
    private BoundedRangeModel createSlider (
        String name, final List<?> options, final Class<?> stringsClass)
    {
        UserInterface panel = (UserInterface)getComponent(name);
        Slider slider = (Slider)panel.getComponent("slider");
        final BoundedRangeModel model = slider.getModel();
        // The maximum is set before this creator is added as a change listener, so a change fired
        // here cannot reach updateAvatar before the other sliders exist.
        model.setMaximum(options.size() - 1);

        Button prevButton = (Button)panel.getComponent("buttonprev");
        Button nextButton = (Button)panel.getComponent("buttonnext");
        ActionListener buttonListener = new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                int value = model.getValue();
                model.setValue((prevButton == event.getSource()) ?
                    Math.max(0, value - 1) :
                    Math.min(model.getMaximum(), value + 1));
            }
        };
        prevButton.addListener(buttonListener);
        nextButton.addListener(buttonListener);

        model.addChangeListener(this);

        final Label optionLabel = (Label)panel.getComponent("label_option");
        ChangeListener optionUpdater = new ChangeListener() {
            public void stateChanged (ChangeEvent event) {
                Object value = options.get(model.getValue());
                optionLabel.setText(describeOption(value, stringsClass));
            }
        };
        model.addChangeListener(optionUpdater);
        // Called once by hand so the label shows the starting option before any change.
        optionUpdater.stateChanged(null);

        return model;
    }

    /**
     * Returns a description of the supplied option.
     */
    protected String describeOption (Object option, Class<?> stringsClass)
    {
        String key;
        if (option == null) {
            key = "a.none";
        } else if (stringsClass == EyeType.class) {
            key = "m." + ((EyeType) option).name().toLowerCase() + "_eye";
        } else if (stringsClass == KnightHeight.class) {
            key = "m." + ((KnightHeight) option).name().toLowerCase() + "_height";
        } else if (stringsClass == ItemConfig.class) {
            // Items are looked up through their first variant, 'base (first variant)', so one
            // label serves every variant of a base.
            String suffix = parenthesize(variantColors.iterator().next());
            ConfigReference<ItemConfig> ref = new ConfigReference<ItemConfig>(option + suffix);
            key = Item.resolveConfig(_ctx.getConfigManager(), ref).name;
        } else if (stringsClass == AccessoryConfig.class) {
            // Accessories use the 'path, variant' reference form and show only the text after the
            // last '|' of the resolved name; with no '|' the whole name is kept, as lastIndexOf
            // gives -1.
            ConfigReference<AccessoryConfig> ref = new ConfigReference<AccessoryConfig>(
                option + ", " + variantColors.iterator().next());
            String name = AccessoryConfig.resolveConfig(_ctx.getConfigManager(), ref).name;
            key = name.substring(name.lastIndexOf('|') + 1);
        } else { // design variant
            // The design label comes from an accessory: the second front helm path in the given
            // variant. Its resolved name must contain '|', and the part before the last '|' plus
            // '|~' is the key.
            ConfigReference<AccessoryConfig> ref = new ConfigReference<AccessoryConfig>(
                frontHelmPaths.get(1) + ", " + option);
            String name = AccessoryConfig.resolveConfig(_ctx.getConfigManager(), ref).name;
            key = name.substring(0, name.lastIndexOf('|')) + "|~";
        }

        return _ctx.xlate("item", key).trim();
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // A new monitor is made each time the interface is added and shut down in wasRemoved.
        serverStatus = new ServerStatusMonitor(_ctx, (StatusLabel) getComponent("server_status"));

        _ctx.getRenderer().addObserver(this);
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        serverStatus.shutdown();

        _ctx.getRenderer().removeObserver(this);

        super.wasRemoved();
    }

    /**
     * Selects the specified customization panel, or deselects any panel if null is provided.
     */
    protected void selectPanel (final UserInterface panel)
    {
        // if arriving for the first time in an instance of the panel
        // show instructions
        if (!helpBoxShown) {
            // The help box lives in the first panel and shows only on the first selection;
            // HelpBoxTimeout hides it after 3000 ms, and any later selection hides it at once
            // through cancelHelpBox.
            UserInterface helpbox = customizePanels.get(0);
            helpbox.runScript("helpboxAppear");
            helpBoxTimeout = new HelpBoxTimeout(this, _ctx.getClient().getRunQueue());
            helpBoxTimeout.schedule(3000L);
            helpBoxShown = true;

        // clicking again resets helpbox timer
        } else {
            cancelHelpBox();
        }

        // don't do anything if we're already in the target state
        if (currentPanel == null && panel == null) {
            return;
        }

        // activate the name panel when closing, deactivate it when leaving it
        if (panel == null) {
            // Closing every panel activates the name panel, opening one from the closed state
            // deactivates it, and moving between two panels leaves it as it is.
            setNameActive(true);
        } else if (currentPanel == null) {
            setNameActive(false);
        }

        // stop hover events from firing
        for (UserInterface customizePanel : customizePanels) {
            // Hover stays off for the whole animation and is turned back on only by _restoreHover
            // at the end of the script chain.
            customizePanel.setHoverable(false);
        }
        _next.setHoverable(false);

        // a null panel stands for the position after the last panel
        final int startIdx = (currentPanel == null) ?
            customizePanels.size() - 1 : customizePanels.indexOf(currentPanel);
        // A null panel counts as the last index, so closing from index 1 of 4 panels slides panels
        // 2 and 3 as if moving to index 3.
        final int finishIdx = (panel == null) ?
            customizePanels.size() - 1 : customizePanels.indexOf(panel);

        // how many sliders in each panel
        final int startCount = (currentPanel == null) ? 0 : panelSliders.get(currentPanel).size();
        // Row counts are the slider lists gathered in the constructor; a null panel has 0 rows.
        final int finishCount = (panel == null) ? 0 : panelSliders.get(panel).size();

        // which case we're parsing
        final boolean isGoingDown = (finishIdx > startIdx);

        // determine what needs to be animated
        final int from = (isGoingDown) ? startIdx : finishIdx;
        // Equal indices count as going up; the panels after from, up to and including to, are the
        // ones that slide.
        final int to = (isGoingDown) ? finishIdx : startIdx;

        // rows of the panel whose collapse or expansion moves the in-between panels
        final int adjustedRows = (isGoingDown) ? startCount : finishCount;

        // change in the number of slider rows between the old and new panel
        final int indexDifference = finishCount - startCount;

        // the in-between panels move down when going down, up otherwise
        final int direction = (isGoingDown) ? 1 : -1;

        // window collapse script completed; initialize each of the in-between panels
        _scope.put("animComplete1", new Function() {
            @Override
            public Object call(Object... args) {
                // Each slides by direction*(24+64*adjustedRows): going down from a 3-row panel
                // gives +216, going up to a 2-row panel gives -152.
                for (int ii = from + 1; ii <= to; ii++) {
                    customizePanels.get(ii).runScriptLater(
                        "Character Creator/Offset Vertical Slide",
                        "Offset",  new Transform2D(new Vector2f(0, direction * (24 + (64 * adjustedRows))), 0));
                }

                // move in the lower panels
                if (panel != null && panel.isVisible() && indexDifference != 0) {
                    // Panels below the range shift by -64 times the row change, only when
                    // revisiting a visible panel whose row count differs; from 3 rows to 2 that is
                    // +64.
                    for (int ii = to + 1; ii < customizePanels.size(); ii++) {
                        customizePanels.get(ii).runScriptLater(
                            "Character Creator/Offset Vertical Slide",
                            "Offset",  new Transform2D(new Vector2f(0, -64 * indexDifference), 0));
                    }
                }

                // immediately move back (if hidden, assume a button is about to be revealed)
                runScriptLater(
                    "Character Creator/Offset Vertical Slide",
                    "Offset",  new Transform2D(new Vector2f(0,
                        -1 * ((indexDifference * 64) +
                            ((panel == null || !panel.isVisible()) ? 34 : 0))),
                        0),
                     "Target", "button_next", "Completed Function", "animComplete2");

                return null;
            }
        });

        // Runs when the _next slide ends; that slide moved by -(64*indexDifference), less 34 more
        // when the target is null or still hidden, so closing a 3-row panel gives 192-34=158.
        _scope.put("animComplete2", new Function() {
            @Override
            public Object call(Object... args) {
                if (currentPanel != null) {
                    currentPanel.runScriptLater("Character Creator/Window Collapse End");
                }
                // currentPanel changes only here, after the collapse and slides, so code reading
                // it mid-animation still sees the old panel.
                currentPanel = panel;
                updateAvatar();

                for (UserInterface customizePanel : customizePanels) {
                    customizePanel.runScriptLater("Character Creator/Reset Offset");
                }
                runScriptLater("Character Creator/Reset Offset", "Target", "button_next");
                if (currentPanel != null) {
                    // Expand is used for a panel already visible and Entry for one still hidden;
                    // either way the End script's completion names restoreHover.
                    String suffix = (currentPanel.isVisible()) ? "Expand" : "Entry";
                    currentPanel.runScriptLater("Character Creator/Window " + suffix + " Start");
                    currentPanel.runScriptLater(
                        "Character Creator/Window " + suffix + " End", "Completed Function", "restoreHover");
                } else {
                    // With no panel to open there is no End script, so hover is restored directly.
                    _restoreHover.call();
                }
                return null;
            }
        });

        // The chain starts by collapsing the open panel, whose completion calls animComplete1;
        // with nothing open, animComplete1 runs at once. Both functions are put into _scope again
        // on every call, so a completion runs the closures of the latest call.
        if (currentPanel != null) {
            currentPanel.runScript("Character Creator/Window Collapse Start",
                "Completed Function", "animComplete1");
        } else {
            _scope.get("animComplete1", Function.class).call();
        }
    }

    /**
     * Once first shown, the name panel stays visible; only its Yellow or Dark tint, the collapse
     * button and focus follow the flag.
     */
    protected void setNameActive (boolean active)
    {
        // Make the name dialog visible
        nameContainer.setVisible(true);

        // Color the title and header
        String colorClass = (active) ? "Yellow" : "Dark";
        nameContainer.getComponent("label_title")
            .setStyleConfig("WindowTitle_", "Color", colorClass);
        nameContainer.getComponent("header")
            .setStyleConfig("header_", "Color", colorClass);

        // We can hide the button when it's active
        nameExpandButton.setVisible(!active);

        // Give focus to the name field when it becomes active
        if (active) {
            nameField.requestFocus();
        }
    }

    /**
     * Randomizes the sliders and color pickers of the current panel.
     */
    protected void randomizeCurrentPanel ()
    {
        randomizeSliders(currentPanel);
    }

    /**
     * Sliders get a uniform index from 0 to their maximum, e.g. maximum 3 gives getInt(4), so 0 to
     * 3, and their change listeners refresh label and avatar; color pickers take a random starting
     * color of their own color class and refresh the avatar explicitly.
     */
    private void randomizeSliders (UserInterface panel)
    {
        for (Component widget : panelSliders.get(panel))
        {
            if (widget instanceof Slider) {
                BoundedRangeModel model = ((Slider)widget).getModel();
                model.getValue();
                model.setValue(Randoms.threadLocal().getInt((model.getMaximum() + 1)));
            } else if (widget instanceof ColorPicker) {
                ColorPicker colorPicker = (ColorPicker)widget;
                colorPicker.setSelected(
                    _ctx.getColorPository().getRandomStartingColor(colorPicker.getColorClass()));
                updateAvatar();
            }
        }
    }

    /**
     * Randomizes every panel, then presets no accessories (index 0, the null slot), BASE height
     * and DEFAULT eyes, overriding the random values.
     */
    private void batchRandomize () {
        for (UserInterface panel : customizePanels) {
            randomizeSliders(panel);
        }

        // use some presets
        accessory1Slider.setValue(accessory1Names.indexOf(null));
        accessory2Slider.setValue(accessory2Names.indexOf(null));

        heightSlider.setValue(knightHeights.indexOf(ProjectXCodes.KnightHeight.BASE));
        eyeTypeSlider.setValue(eyeTypes.indexOf(ProjectXCodes.EyeType.DEFAULT));
    }

    /**
     * Each getter maps a slider value back to its option list; the accessory getters return null
     * for the empty slot.
     */
    private String getHelmId ()
    {
        return helmNames.get(helmSlider.getValue());
    }

    private String getArmorId ()
    {
        return armorNames.get(armorSlider.getValue());
    }

    private String getDesignName ()
    {
        return variantColors.asList().get(designSlider.getValue());
    }

    private String getAccessory1Id()
    {
        return accessory1Names.get(accessory1Slider.getValue());
    }

    private String getAccessory2Id()
    {
        return accessory2Names.get(accessory2Slider.getValue());
    }

    private ProjectXCodes.KnightHeight getKnightHeight ()
    {
        return knightHeights.get(heightSlider.getValue());
    }

    private ProjectXCodes.EyeType getEyeType()
    {
        return eyeTypes.get(eyeTypeSlider.getValue());
    }

    /**
     * Updates the avatar based on the current appearance parameters.
     */
    protected void updateAvatar ()
    {
        // Helm and armor take the design as ' (design)', accessories as ', design': with design d,
        // helm base h becomes 'h (d)' and accessory a becomes 'a, d'. Accessories attach to the
        // helm item only.
        ConfigManager cfgmgr = _ctx.getConfigManager();

        // Add helm and armor
        String design = getDesignName();
        String variantSuffix = ", " + design;
        String helmDesign = parenthesize(design);

        ProjectXCodes.KnightHeight height = getKnightHeight();
        String accessory1Id = getAccessory1Id();
        String accessory2Id = getAccessory2Id();

        LevelItem equippedHelm = new LevelItem(new ConfigReference<ItemConfig>(getHelmId()+helmDesign));

        // add the selected accessories
        if (accessory1Id != null) {
            equippedHelm.addAccessory(cfgmgr, new ConfigReference<AccessoryConfig>(accessory1Id + variantSuffix));
        }
        if (accessory2Id != null) {
            equippedHelm.addAccessory(cfgmgr, new ConfigReference<AccessoryConfig>(accessory2Id + variantSuffix));
        }

        LevelItem equippedArmor = new LevelItem(new ConfigReference<ItemConfig>(getArmorId()+helmDesign));

        // The reference combines the selected color's np value, eye type, height and the two
        // items; it goes with the height to creationListener.
        ConfigReference avaRef = ItemUtils.createModelReference(cfgmgr,
                personalColorPicker.getSelected().np(), false, true,
                getEyeType(), height, equippedHelm, equippedArmor);

        // show the result via the listener
        creationListener.setAvatar(avaRef, height);
    }

    /**
     * 'x' becomes ' (x)', the exact suffix addStarterBaseName strips from config names.
     */
    private static String parenthesize (String str)
    {
        return (" (" + str + ")");
    }

    /**
     * Locks the form and shows a 0.5 overlay while the request is pending. The listener's pQ body
     * hides the overlay and enters the game; its aq body hides it, undoes the control scheme step,
     * re-enables start and name field and records the reason against the name. Helm and armor go
     * as 'base (design)', while accessories go as raw ids with the design name passed separately.
     */
    protected void createCharacter (final Name name)
    {
        startButton.setEnabled(false);
        setNameActive(false);
        nameExpandButton.setVisible(false);
        nameField.setEnabled(false);
        _ctx.getViewManager().showOverlay(0.5f);

        nameController.showStatus("m.creating", false, true);
        nameController.cancelPendingCheck();

        final D listener = new D() {
            public void pQ () {
                // get rid of the frame overlay
               _ctx.getViewManager().hideOverlay();

               _ctx.getSession().enterGame();
            }
            public void aq (String reason) {
                // get rid of the frame overlay
                _ctx.getViewManager().hideOverlay();
                restoreControlScheme();
                startButton.setEnabled(true);
                nameField.setEnabled(true);
                nameController.recordResult(name, reason);
            }
        };

        // Handle and friends stay null and empty unless this is a Steam user whose credentials
        // report a Steam login; then the persona name and at most 250 friends are sent.
        String handle = null;
        List<StreamableTuple<Long, String>> friends = Lists.newArrayList();
        if (steamUser && ((ProjectXCredentials) _ctx.getClient().getCredentials()).isSteamLogin())
        {
            handle = SteamFriends.getPersonaName();
            int count = Math.min(250, SteamFriends.getFriendCount(4));
            for (int ii = 0; ii < count; ii++) {
                long friendId = SteamFriends.getFriendByIndex(ii, 4);
                String persona = SteamFriends.getFriendPersonaName(friendId);
                friends.add(StreamableTuple.newTuple(friendId, persona));
            }
        }

        // make this variation-specific
        String variantSuffix = parenthesize(getDesignName());

        // submit to the server
        _ctx.getClient().aR(IdentService.class).
            createPlayer(initialName, name, getHelmId() + variantSuffix, getArmorId() + variantSuffix,
            getAccessory1Id(), getAccessory2Id(),
            getDesignName(), personalColorPicker.getSelected().colorId, getKnightHeight(),
            getEyeType(), handle, friends, _ctx.getSession().getClientInfo(), listener);
    }

    /**
     * Caps the size only when the display exceeds both bounds: 1920x1080 gives 1366x768, while
     * 1366x768 itself is not greater and takes the else branch.
     */
    private void fitToDisplay(int width, int height)
    {
        if (width > 1366 && height > 768) {
            setPreferredSize(1366, 768);
        } else {
            setPreferredSize(-1, -1);
        }
    }

    /**
     * Reached from HelpBoxTimeout on expiry or from selectPanel; clearing the field means the
     * disappear script runs at most once per timeout.
     */
    protected void cancelHelpBox()
    {
        if (helpBoxTimeout != null) {
            helpBoxTimeout.cancel();
            helpBoxTimeout = null;
            customizePanels.get(0).runScript("helpboxDisappear");
        }
    }

    /**
     * Does nothing unless the control scheme step was started; reached from the dialog's runnable
     * and from a failed creation, and clearing the flag makes a second call do nothing.
     */
    protected void restoreControlScheme()
    {
        if (awaitingControlScheme) {
            if (ProjectXPrefs.migrateLegacyControlScheme()) {
                startButton.setText(_msgs.get("m.start"));
            }
            runScript("Character Creator/Control Scheme, Return");
            awaitingControlScheme = false;
        }
    }

    /**
     * Button presses step the picker's selected index by -1 for prev or +1 for next, and every
     * event, including the picker's own, refreshes the avatar.
     */
    public final class ColorSwatchListener
        implements ActionListener
    {
        private ColorPicker colorPicker;
        private Button _prev;

        public ColorSwatchListener (
            ColorPicker colorPicker, Button prev) {
            this.colorPicker = colorPicker;
            this._prev = prev;
        }

        public void actionPerformed (ActionEvent event) {
            Object source = event.getSource();

            // step the picker when the prev or next button was pressed
            if (source != colorPicker) {
                colorPicker.setSelectedIndex(colorPicker.getSelectedIndex() + ((source == _prev) ? -1 : 1));
            }
            updateAvatar();
        }
    }

    /** List of all the helm names from which the set will draw from. */
    private List<String> helmNames = Lists.newArrayList();

    /** List of all the armor names from which the set will draw from. */
    private List<String> armorNames = Lists.newArrayList();

    /** Front accessories. */
    private List<String> accessory1Names = Lists.newArrayList();

    /** Back accessories. */
    private List<String> accessory2Names = Lists.newArrayList();

    /** Back Button. */
    private Button backButton;

    /** List of customizable panels. */
    protected List<UserInterface> customizePanels;

    /** Currently selected customize panel. */
    protected UserInterface currentPanel;

    /** Sliders and color pickers of each panel. */
    private Map<UserInterface, List<Component>> panelSliders = Maps.newHashMap();

    /** Inline name field. */
    protected UserInterface nameContainer;

    /** Advance/skip button. */
    protected Button _next;

    /** Collapses the open panel. */
    private Button nameExpandButton;

    /** Chooses the helmId */
    private BoundedRangeModel helmSlider;

    /** Chooses the armorId */
    private BoundedRangeModel armorSlider;

    /** Chooses the design */
    private BoundedRangeModel designSlider;

    /** Chooses the accessory1Id */
    private BoundedRangeModel accessory1Slider;

    /** Chooses the accessory2Id */
    private BoundedRangeModel accessory2Slider;

    /** Chooses the height */
    private BoundedRangeModel heightSlider;

    /** Chooses the eyetype */
    private BoundedRangeModel eyeTypeSlider;

    /** Chooses the personal color. */
    private ColorPicker personalColorPicker;

    /** Facade for name input field and validation field. */
    protected TextField nameField;
    /**
     * Created in the constructor as an ItemToggler over the name field and alert label.
     */
    protected ToggleItem nameController;

    /** Steam user? */
    private boolean steamUser;

    /** Client context. */
    protected ProjectXContext _ctx;

    /** Message bundle. */
    private MessageBundle _msgs;

    /** Receives the avatar whenever the appearance changes. */
    private AvatarViewer creationListener;

    /** A monitor of server status real-time messages. */
    private ServerStatusMonitor serverStatus;

    /**
     * Prefills the name field and is also sent with createPlayer beside the chosen name.
     */
    private Name initialName;

    /**
     * Non-null only from scheduling until cancelHelpBox runs.
     */
    private Interval helpBoxTimeout;
    /**
     * Set by the first selectPanel call so the help box appears once per creator.
     */
    private boolean helpBoxShown;
    private ControlSchemeDialog controlScheme;
    /**
     * True from showing the control scheme dialog until restoreControlScheme runs.
     */
    private boolean awaitingControlScheme;
    private StatusLabel alert;
    protected Button startButton;

    /**
     * Ends the selectPanel chain by turning hover back on for every panel and _next, undoing the
     * step at its start.
     */
    @Scoped
    protected Function _restoreHover = new Function() {
        @Override
        public Object call (Object... args) {
            for (UserInterface customizePanel : customizePanels) {
                customizePanel.setHoverable(true);
            }
            _next.setHoverable(true);
            return null;
        }
    };
}
