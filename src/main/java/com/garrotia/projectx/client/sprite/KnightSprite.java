package com.garrotia.projectx.client.sprite;

import com.samskivert.util.ObjectUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.expr.Bound;
import com.garrotia.expr.Scope;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.camera.Camera;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.state.ColorState;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.KnightPopupMenu;
import com.garrotia.projectx.client.ProjectXApp;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.chat.WordBalloon;
import com.garrotia.projectx.config.ActionDesc;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.config.ProjectXActorSpriteConfig;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.client.TudeySceneController;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.TudeyOccupantInfo;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.TudeyContext;

/**
 * Sprite for knights.
 */
public class KnightSprite extends ActorSprite.Acting
    implements ProjectXCodes
{
    /**
     * Creates a new knight sprite with the supplied configuration.
     */
    public KnightSprite (
        TudeyContext ctx, Scope parentScope, ProjectXActorSpriteConfig.Knight config)
    {
        // The protected constructor creates _label before setConfig attaches it.
        this(ctx, parentScope);
        setConfig(config);
    }

    @Override // documentation inherited
    public void setConfig (ActorSpriteConfig config)
    {
        super.setConfig(config);

        // attach the label
        _model.attach("%ROOT%", _label, false);

        // set up the activity map
        _activities.put(Knight.LOADING, createUseActivity("idle"));
        // The default is kept so update can restore it when the action description names activity
        // 2.
        _activities.put(Knight.USE_INTERACT, _defaultInteract = createUseActivity("use_interact"));
        _activities.put(
            Knight.USE_INVENTORY, createUseActivity("use_inventory_start", "use_inventory_loop"));
        _activities.put(Knight.USE_INVENTORY_END,  createUseActivity("use_inventory_end"));
        _activities.put(Knight.USE_ITEM, createUseItemActivity());
        _activities.put(Knight.SLEEPING, createUseActivity("sleeping"));
        _activities.put(Knight.TALKING, new Activity("talking"));
        _activities.put(Knight.SHOUTING, new Activity("shouting"));

        // add emotes, starting at activity 9, followed by their end animations
        EmoteConfig[] emotes = EmoteConfig.getAnimated(_ctx.getConfigManager());
        // Emote ii starts at 9 + ii and its end animation at 9 + n + ii. With 3 emotes the starts
        // are 9 to 11 and the ends 12 to 14. An emote without an end animation leaves its slot
        // empty.
        for (int ii = 0; ii < emotes.length; ii++) {
            EmoteConfig emote = emotes[ii];
            _activities.put(
                Knight.FIRST_EMOTE + ii,
                new Activity(new ConfigReference[] { emote.animation }));
            if (emote.endAnimation != null) {
                _activities.put(
                    Knight.FIRST_EMOTE + emotes.length + ii,
                    new Activity(new ConfigReference[] { emote.endAnimation }));
            }
        }
    }

    @Override // documentation inherited
    public boolean isHoverable ()
    {
        // Only knights with occupant info, that is players present in the place, react to hover.
        return (_occupantInfo != null);
    }

    @Override // documentation inherited
    public boolean isClickable ()
    {
        // The knight the local player controls opens no popup menu.
        return (_occupantInfo != null) && !_view.getController().isControlledId(_actor.getId());
    }

    @Override // documentation inherited
    public boolean dispatchEvent (Event event)
    {
        if (!(event instanceof MouseEvent)) {
            return false;
        }
        MouseEvent mevent = (MouseEvent)event;
        int type = mevent.getType();
        if (type == 3) { // entered
            setHover(true);

        } else if (type == 4) { // exited
            setHover(false);

        } else if (type == 0 && isClickable() && // pressed
                !ProjectXPrefs.isMappedKey(Command.MOVE_FORWARD, PseudoKeys.getMouseKey(mevent.getButton()))) {
            createPopupMenu().popupLater(mevent.getX(), mevent.getY(), false);

        } else {
            return false;
        }
        return true;
    }

    @Override // documentation inherited
    public void update (Actor actor)
    {
        super.update(actor);

        // check for an action description change or a change in the can action flag
        Knight knight = (Knight)actor;
        ActionDesc actionDesc = knight.getActionDesc();
        boolean canAction = knight.canAction();
        // Effects and the interact mapping change only when the description or the flag changes,
        // not on every tick.
        if (!ObjectUtil.equals(actionDesc, _actionDesc) || canAction != _canAction) {
            // getEffect gets true when the action cannot currently be performed.
            @SuppressWarnings("unchecked") ConfigReference<ModelConfig> effect = (actionDesc == null) ?
                null : actionDesc.getEffect(!canAction);
            // The action effect is only ever attached to the controlled knight.
            if (isControlled()) {
                if (effect != null) {
                    if (_actionEffect == null) {
                        // The effect model is attached once and then reconfigured in place.
                        _model.attach("%ROOT%", _actionEffect = new Model(_ctx, effect), false);
                    } else {
                        _actionEffect.setConfig(effect);
                    }
                } else if (_actionEffect != null) {
                    _model.detach(_actionEffect);
                    _actionEffect = null;
                }
            }
            _actionDesc = actionDesc;
            _canAction = canAction;

            // set the baseline interact animation
            if (_actionDesc != null) {
                int activity = _actionDesc.getActivity(_ctx.getConfigManager());
                // Activity 2 is remapped to the activity the description names. Naming 2 itself
                // restores the saved default, because get(2) would return the current mapping
                // instead.
                _activities.put(Knight.USE_INTERACT,
                    (activity == Knight.USE_INTERACT) ?
                        _defaultInteract : _activities.get(activity));
            }
        }

        // check to see if we've toggled invisibility
        boolean ninvisible = actor.isSet(Knight.INVISIBLE);
        // The render scheme and color are changed only when flag 4 flips.
        if (_invisible != ninvisible) {
            if ((_invisible = ninvisible)) {
                _model.setRenderScheme("Translucent");
                _baseColor.set(INVISIBLE_COLOR);
            } else {
                _model.setRenderScheme(null);
                _baseColor.set(Color4f.WHITE);
            }
            _colorState.getColor().set(_baseColor);
            // The color state is marked dirty so the changed color is applied.
            _colorState.setDirty(true);
        }

        updateLabelVisibility();
    }
    
    @Override // documentation inherited
    public void occupantEntered (TudeyOccupantInfo info)
    {
        updateLabel(_occupantInfo = (ProjectXOccupantInfo)info);
    }
    
    @Override // documentation inherited
    public void occupantUpdated (TudeyOccupantInfo oinfo, TudeyOccupantInfo ninfo)
    {
        updateLabel(_occupantInfo = (ProjectXOccupantInfo)ninfo);
    }

    @Override // documentation inherited
    public void occupantLeft (TudeyOccupantInfo info)
    {
        // The label is left as it is; hover and click turn off because the occupant info is now
        // null.
        _occupantInfo = null;
    }
    
    @Override // documentation inherited
    public boolean displayMessage (final UserMessage msg, boolean alreadyDisplayed)
    {
        // messages in mode 6 get no balloon
        if (msg.mode == 6) {
            return false;
        }
        // An existing balloon is reused, and the new message replaces its content.
        if (_balloon == null) {
            // No balloon is created while its position would not display; returning false reports
            // the message as not shown.
            if (!getBalloonLocation(new Vector3f())) {
                return false;
            }
            _balloon = new WordBalloon((ProjectXContext)_ctx) {
                public boolean update () {
                    // Once the balloon's own update reports it finished, the reference is cleared
                    // and the label may show again.
                    if (super.update()) {
                        return true;
                    }
                    _balloon = null;
                    updateLabelVisibility();
                    return false;
                }
                protected boolean generateLocation () {
                    // update the balloon location
                    return getBalloonLocation(_location);
                }
            };
            ((ProjectXSceneView)_view).getHudWindow().addBalloon(_balloon);
            // The label is hidden while a balloon is up.
            updateLabelVisibility();
        }

        _balloon.setMessage(msg, _occupantInfo);
        return true;
    }
    
    @Override // documentation inherited
    public void clearMessages ()
    {
        clearBalloon();
    }
    
    @Override // documentation inherited
    public void dispose () 
    {
        super.dispose();

        // clear the message balloon
        clearBalloon();
    }
    
    /**
     * Protected constructor for subclasses.
     */
    protected KnightSprite (TudeyContext ctx, Scope parentScope)
    {
        super(ctx, parentScope);
        _model.setColorState(_colorState);
        _label = new Model(ctx);
        // The label sits 2 units above the root, the same height the word balloon is placed at.
        _label.getLocalTransform().getTranslation().set(0f, 0f, 2f);
        updateLabelVisibility();

        // retrieve the occupant info
        int actorId = _actor.getId();
        // Finds the occupant whose pawn is this actor. Every occupant info is assumed to be a
        // ProjectXOccupantInfo.
        for (OccupantInfo info : ctx.getLocationDirector().getPlaceObject().occupantInfo) {
            ProjectXOccupantInfo xinfo = (ProjectXOccupantInfo)info;
            if (xinfo.pawnId == actorId) {
                updateLabel(_occupantInfo = xinfo);
                break;
            }
        }
    }

    /**
     * Updates the label model for the supplied occupant.
     */
    protected void updateLabel (ProjectXOccupantInfo info)
    {
        Color4f color = new Color4f(
            _ctx.getColorPository().getColorization(info.color).getColorizedRoot());
        // The guild name is wrapped in angle brackets, or left empty when there is none.
        String guild = (info.guild == null) ? "" : "<" + info.guild.toString() + ">";
        String subtext2 = "";
        String subtext;
        
        // For game masters the title takes the first subtext line and the guild moves to the
        // second.
        if (info.type == ProjectXOccupantInfo.Type.GAME_MASTER) {
            subtext = ((ProjectXContext)_ctx).xlate("projectx", "m.game_master");
            subtext2 = guild;
        } else {
            subtext = guild;
        }
        
        _label.setConfig(
            "character/label.dat",
            "Color", color,
            "Text", info.username.toString(),
            "Subtext", subtext,
            "Subtext 2", subtext2);

        // show the disconnected icon if necessary
        if (info.status == OccupantInfo.DISCONNECTED && _disconnectedEffect == null) {
            // The disconnected icon is attached only once and detached on reconnect.
            _model.attach("%ROOT%", _disconnectedEffect = new Model(_ctx, "ui/icon/interact.dat",
                "Texture", "ui/icon/context/disconnected.png"), false);

        } else if (info.status != OccupantInfo.DISCONNECTED && _disconnectedEffect != null) {
            _model.detach(_disconnectedEffect);
            _disconnectedEffect = null;
        }
        updateLabelVisibility();
    }

    /**
     * Creates the activity for the knight to use her equipped item.
     */
    protected ActorSprite.Acting.Activity createUseItemActivity ()
    {
        // The wrapper borrows the base activity's priority and animation and delegates start, stop
        // and update to it.
        final ActorSprite.Acting.Activity base = createUseActivity("use_item");
        return new Activity(new String[0]) {
                public int getPriority () {
                    return base.getPriority();
                }
                public void start (Activity previous) {
                    @SuppressWarnings({"unchecked", "rawtypes"}) final ConfigReference<ItemConfig> ref =
                        (ConfigReference<ItemConfig>)(ConfigReference)
                            ((Knight)_actor).getActivityData();
                    ConfigManager cfgmgr = _ctx.getConfigManager();
                    ItemConfig config = cfgmgr.getConfig(ItemConfig.class, ref);
                    ItemConfig.Original original =
                        (config == null) ? null : config.getOriginal(cfgmgr);
                    if (original != null) {
                        // The item's icon texture is applied to the base's first animation just
                        // before it starts.
                        base.getAnimations()[0].setConfig(
                            "use_item", "character/pc/use_item_blend.dat",
                            "Texture", original.getIconTexture());
                    } else {
                        // The base still starts, with whatever configuration its animation already
                        // had.
                        Log.log.info("could not find use item", "ref", ref);
                    }
                    base.start(previous);
                }
                public void stop (Activity next) {
                    base.stop(next);
                }
                public void update () {
                    base.update();
                }
            };
    }

    /**
     * Creates a basic use activity.
     */
    protected ActorSprite.Acting.Activity createUseActivity (String... anims)
    {
        return new Activity(anims);
    }

    /**
     * Sets the hover flag.
     */
    protected void setHover (boolean hover)
    {
        _hover = hover;
        updateLabelVisibility();
    }
    
    /**
     * Creates appropriate popup menu entries for this knight.
     */
    protected KnightPopupMenu createPopupMenu ()
    {
        return KnightPopupMenu.createPopupMenu(
            (ProjectXApp)_ctx.getApp(), ((ProjectXSceneView)_view).getHudWindow(),
            _occupantInfo.username, true, false);
    }

    /**
     * Computes the screen location of the balloon and determines whether it should be visible.
     */
    protected boolean getBalloonLocation (Vector3f result)
    {
        Vector3f trans = _model.getLocalTransform().extractTranslation(result);
        trans.z += 2f;
        
        // don't display it if we're too close to the back of the camera or too far from the center
        Camera camera = _ctx.getCompositor().getCamera();
        camera.getViewTransform().transformPointLocal(trans);
        // In view space the camera looks down negative z. A point at z = -5 is nearer than 6
        // units, or behind the camera, and is rejected, as is any point farther than 15 units.
        if (trans.z > -6f || trans.length() > 15f) {
            return false;
        }
          
        // project the point into screen space
        camera.getProjection().projectPointLocal(trans);
        
        return true;
    }
    
    /**
     * Clears any existing message balloon.
     */
    protected void clearBalloon ()
    {
        if (_balloon != null) {
            ((ProjectXSceneView)_view).getHudWindow().removeBalloon(_balloon);
            _balloon = null;
            updateLabelVisibility();
        }
    }

    /**
     * Updates the visiblity of the label model.
     */
    protected void updateLabelVisibility ()
    {
        _label.setVisible(shouldShowLabel());
    }

    /**
     * Checks various conditions to determine whether the label should be visible.
     */
    protected boolean shouldShowLabel ()
    {
        return shouldShowLabel(false);
    }

    /**
     * Checks various conditions to determine whether the label should be visible.
     *
     * @param show If true, show the label regardless of hover and preference conditions.
     */
    protected boolean shouldShowLabel (boolean show)
    {
        if (!show) {
            switch (ProjectXPrefs.getKnightLabel()) {
            case ALWAYS:
                show = true;
                break;
    
            case HOVER:
                show = _hover;
                break;
    
            case SPEAKING:
                // In speaking mode the label depends on the point being in display range, and the
                // final check below still hides it while a balloon is up.
                show = getBalloonLocation(new Vector3f());
                break;
            }
            // no label is ever shown without hover, speaking, or always
            if (!show) {
                return false; // short-circuit
            }
        }

        // labels are never shown on the controlled pawn, nor while a balloon or the
        // disconnected icon is up
        TudeySceneController ctrl = _view.getController();
        return !ctrl.isControlledId(_actor.getId()) && (_balloon == null) &&
            (_disconnectedEffect == null);
    }

    /** The actor. */
    @Bound
    protected Actor _actor;

    /** The color state applied to the model. */
    protected ColorState _colorState = new ColorState();

    /** The model's baseline color. */
    protected Color4f _baseColor = new Color4f();

    /** The model label. */
    protected Model _label;

    /** The action effect model shown on the controlled knight. */
    protected Model _actionEffect;

    /** The model for the disconnected overlay (if the user is disconnected). */
    protected Model _disconnectedEffect;

    /** The occupant info of the dude. */
    protected ProjectXOccupantInfo _occupantInfo;

    /** The current action description. */
    protected ActionDesc _actionDesc;

    /** Whether the action can be performed. */
    protected boolean _canAction;

    /** The activity that plays the default interact animation. */
    protected Activity _defaultInteract;
    
    /** Whether the pawn is currently invisible. */
    protected boolean _invisible;

    /** Whether the pawn is being hovered over. */
    protected boolean _hover;
    
    /** The balloon to display while the player speaks. */
    protected WordBalloon _balloon;

    /** The color of an invisible pawn. */
    protected static final Color4f INVISIBLE_COLOR = new Color4f(0.25f, 0.25f, 0.25f, 0.25f);
}
