package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.samskivert.util.RandomUtil;
import com.samskivert.util.Tuple;
import com.garrotia.config.ConfigGroup;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.froth.SteamFriends;
import com.garrotia.math.FloatMath;
import com.garrotia.media.image.ColorPository;
import com.garrotia.opengl.camera.OrbitCameraHandler;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ColorPicker;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.RenderableView;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.StretchWindow;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.client.ui.NameDialog;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.util.ItemUtil;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.util.StreamableTuple;

import java.util.List;

/**
 * Allows the creation of a new knight.
 */
public class CreateKnightWindow extends StretchWindow
    implements ActionListener, ProjectXCodes, ItemCodes
{
    public CreateKnightWindow (ProjectXContext ctx, boolean first)
    {
        // A null knight means no existing knight is replaced and the name field starts empty.
        this(ctx, first, null);
    }

    public CreateKnightWindow (ProjectXContext ctx, boolean first, Name knight)
    {
        super(ctx, new VGroupLayout());
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("projectx");
        _first = first;
        _knight = knight;

        // create the interface
        UserInterface iface = new UserInterface(ctx, "ui/create/interface.dat");
        add(iface);

        // get various interface elements
        _back = (Button)iface.getComponent("back");
        _prevHelm = (Button)iface.getComponent("helm_prev");
        _nextHelm = (Button)iface.getComponent("helm_next");
        _prevArmor = (Button)iface.getComponent("armor_prev");
        _nextArmor = (Button)iface.getComponent("armor_next");
        _prevDesign = (Button)iface.getComponent("design_prev");
        _nextDesign = (Button)iface.getComponent("design_next");
        _helmText = (Label)iface.getComponent("helm_text");
        _armorText = (Label)iface.getComponent("armor_text");
        _designText = (Label)iface.getComponent("design_text");
        _color = (ColorPicker)iface.getComponent("color");
        _name = (TextField)iface.getComponent("username");
        _preview = (RenderableView)iface.getComponent("preview_render");
        _status = (StatusLabel)iface.getComponent("status");
        _confirm = (Button)iface.getComponent("confirm");
        _random = (Button)iface.getComponent("random");

        // listen to various controls
        _back.addListener(this);
        _prevHelm.addListener(this);
        _nextHelm.addListener(this);
        _prevArmor.addListener(this);
        _nextArmor.addListener(this);
        _prevDesign.addListener(this);
        _nextDesign.addListener(this);
        _color.addListener(this);
        _confirm.addListener(this);
        _random.addListener(this);

        // create the turner that rotates the preview while the turn buttons are held
        _turner = createTurner(_preview, (Button)iface.getComponent("turnleft"),
            (Button)iface.getComponent("turnright"));

        // replace the name field with one that has a validator
        TextField oname = _name;
        // The validating field takes the layout slot, style and size of the one loaded from the
        // interface file, so it renders in its place.
        _name.getParent().replace(oname, _name = NameDialog.createNameField(ctx));
        _name.setStyleConfigs(oname.getStyleConfigs());
        _name.setPreferredSize(oname.getPreferredSize(-1, -1));
        if (_knight != null) {
            _name.setText(_knight.toString());
        }
        _name.addListener(this);
        // Must follow the field swap so the validator watches the new field rather than the
        // replaced one.
        NameDialog.createNameValidator(_name, _confirm);
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _back) {
            if (_first) {
                _ctx.getClient().logoff(true);
            } else {
                _ctx.getApp().setView(new PickKnightWindow(_ctx));
            }

        } else if (source == _prevHelm || source == _nextHelm) {
            // The label text doubles as the selection index, so it must always hold a valid
            // integer below the list length.
            int idx = Integer.parseInt(_helmText.getText());
            // Adding length - 1 instead of subtracting 1 keeps the index non-negative before the
            // modulo, so stepping back from 0 with 5 helms gives (0 + 4) % 5 = 4.
            idx += (source == _prevHelm) ? _helms.length - 1 : 1;
            _helmText.setText(String.valueOf(idx % _helms.length));
            updateKnightModel();

        } else if (source == _prevArmor || source == _nextArmor) {
            int idx = Integer.parseInt(_armorText.getText());
            // Steps back by adding length - 1 so the modulo never sees a negative value; with 3
            // armors, 0 goes to 2.
            idx += (source == _prevArmor) ? _armors.length - 1 : 1;
            _armorText.setText(String.valueOf(idx % _armors.length));
            updateKnightModel();

        } else if (source == _prevDesign || source == _nextDesign) {
            int idx = Integer.parseInt(_designText.getText());
            // Same wraparound as the helm and armor steppers, over the fixed starter variant list.
            idx += (source == _prevDesign) ? STARTER_VARIANTS.length - 1 : 1;
            _designText.setText(String.valueOf(idx % STARTER_VARIANTS.length));
            updateKnightModel();

        } else if (source == _color) {
            updateKnightModel();

        } else if (source == _confirm || (source == _name && _confirm.isEnabled())) {
            // Disabled before the request so a second click cannot send a duplicate create; only a
            // failure turns it back on.
            _confirm.setEnabled(false);
            _ctx.getApp().stopStream(0.5f);
            _status.setStatus(_msgs.get("m.creating"), false);

            // create a listener that will deal with the callbacks when the knight is created
            InvocationService.ConfirmListener cl = new InvocationService.ConfirmListener() {
                public void requestProcessed () {
                    _ctx.getApp().updateTitle();
                }
                public void requestFailed (String cause) {
                    _status.setStatus(_msgs.get(cause), true);
                    _confirm.setEnabled(true);
                }
            };

            // load up the list of steam friends (friend flag 4)
            String steamName = null;
            List<Tuple<Long,String>> steamFriends = Lists.newArrayList();
            // Steam persona and friends are gathered only for the first knight and only when the
            // login carried a Steam id; otherwise null and an empty list are sent.
            if (_first && ((ProjectXCredentials)_ctx.getClient().getCredentials()).hasSteamId()) {
                steamName = SteamFriends.getPersonaName();
                int count = SteamFriends.getFriendCount(4);
                for (int ii = 0; ii < count; ii++) {
                    // The flag passed here must match the one given to getFriendCount, or the
                    // indices would refer to a different friend set.
                    long steamId = SteamFriends.getFriendByIndex(ii, 4);
                    String name = SteamFriends.getFriendPersonaName(steamId);
                    steamFriends.add(StreamableTuple.newTuple(steamId, name));
                }
            }

            // attempt to create a knight
            _ctx.getClient().requireService(KnightService.class).createKnight(_knight,
                new Name(_name.getText()), getSelectedHelm(), getSelectedArmor(),
                getSelectedVariant(), _color.getSelected().colorId, steamName, steamFriends, cl);

        } else if (source == _random) {
            randomizeKnight();
        }
    }

    // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // start the turner spinning
        _ctx.getRoot().addTickParticipant(_turner);

        // The starter lists are built here rather than in the constructor, and must exist before
        // randomizeKnight, which indexes into them.
        ConfigManager cfgmgr = _ctx.getConfigManager();
        ConfigGroup<ItemConfig> group = cfgmgr.getGroup(ItemConfig.class);
        List<String> helms = Lists.newArrayList(), armors = Lists.newArrayList();
        for (ItemConfig config : group.getConfigs()) {
            ItemConfig.Original original = config.getOriginal(cfgmgr);
            // Only items whose original config is flagged starter are offered; an empty list would
            // make the random pick and the modulo steps fail.
            if (original instanceof ItemConfig.Helm && ((ItemConfig.Helm)original).starter) {
                helms.add(config.getName());
            } else if (original instanceof ItemConfig.Armor && ((ItemConfig.Armor)original).starter){
                armors.add(config.getName());
            }
        }
        _helms = helms.toArray(new String[helms.size()]);
        _armors = armors.toArray(new String[armors.size()]);

        // randomize the knight to start
        randomizeKnight();

        // tick the model by a random amount
        _preview.getConfigModels()[0].tick(FloatMath.random(0.5f, 1f));
    }

    // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // stop the turner
        _ctx.getRoot().removeTickParticipant(_turner);
    }

    /**
     * Updates the model being displayed in the preview panel.
     */
    protected void updateKnightModel ()
    {
        String helm = getSelectedHelm(), armor = getSelectedArmor(), variant = getSelectedVariant();
        // Helm and armor share one variant so both pieces show the same design.
        ConfigReference<ItemConfig> href = new ConfigReference<ItemConfig>(helm, "Variant", variant),
            aref = new ConfigReference<ItemConfig>(armor, "Variant", variant);
        ColorPository.ColorRecord crec = _color.getSelected();
        int color = crec.getColorPrint();
        _preview.getConfigModels()[0].setConfig(ItemUtil.createPlayerModel(
            _ctx.getConfigManager(), color, false, false, new Item(href), new Item(aref)));
    }

    /**
     * Randomizes the knight's configuration.
     */
    protected void randomizeKnight ()
    {
        // Each index is drawn below its list length, so the getters can index directly.
        _helmText.setText(String.valueOf(RandomUtil.getInt(_helms.length)));
        _armorText.setText(String.valueOf(RandomUtil.getInt(_armors.length)));
        _designText.setText(String.valueOf(RandomUtil.getInt(STARTER_VARIANTS.length)));
        _color.setSelected(_ctx.getColorPository().getRandomStartingColor("player"));
        updateKnightModel();
    }

    /**
     * Returns the currently selected helm config key.
     */
    protected String getSelectedHelm ()
    {
        return _helms[Integer.parseInt(_helmText.getText())];
    }

    /**
     * Returns the currently selected armor config key.
     */
    protected String getSelectedArmor ()
    {
        return _armors[Integer.parseInt(_armorText.getText())];
    }

    /**
     * Returns the currently selected variant config key.
     */
    protected String getSelectedVariant ()
    {
        return STARTER_VARIANTS[Integer.parseInt(_designText.getText())];
    }

    /**
     * Creates a {@link Tickable} that turns the preview camera when the given buttons are
     * depressed.
     */
    protected static Tickable createTurner (
        final RenderableView preview, final Button left, final Button right)
    {
        ((OrbitCameraHandler)preview.getCameraHandler()).orbit(0f, 0f);
        // Holding left orbits one way and right the other at TURN_RATE radians per second; left
        // wins if both are held.
        return new Tickable() {
            public void tick (float elapsed) {
                float dir;
                // state 3 is the pressed button state
                if (left.getState() == 3) {
                    dir = 1f;
                } else if (right.getState() == 3) {
                    dir = -1f;
                } else {
                    // Nothing to do while neither button is held.
                    return;
                }
                ((OrbitCameraHandler)preview.getCameraHandler()).orbit(dir * TURN_RATE * elapsed, 0f);
            }
        };
    }

    /** The application context. */
    protected ProjectXContext _ctx;

    /** A client message bundle. */
    protected MessageBundle _msgs;

    /** True if this is the first knight being created. */
    protected boolean _first;

    /** The window controls. */
    protected Button _back, _prevHelm, _nextHelm, _prevArmor, _nextArmor, _prevDesign, _nextDesign;

    /** The labels indicating which equipment and design we've chosen. */
    protected Label _helmText, _armorText, _designText;

    /** The color picker. */
    protected ColorPicker _color;

    /** The knight's name. */
    protected TextField _name;

    /** The knight to replace, if any. */
    protected Name _knight;

    /** The knight preview. */
    protected RenderableView _preview;

    /** The turner when the turn buttons are held down. */
    protected Tickable _turner;

    /** Used to display status information. */
    protected StatusLabel _status;

    /** Interface elements. */
    protected Button _confirm, _random;

    /** Lists of applicable starter helms and armor. */
    protected String[] _helms, _armors;

    /** The rate at which to turn while the turn button is depressed. */
    protected static final float TURN_RATE = FloatMath.PI;
}
