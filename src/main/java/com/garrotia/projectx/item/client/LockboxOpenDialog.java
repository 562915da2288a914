package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.craft.data.CraftConstants;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * A dialog used to confirm opening of lockboxes.
 */
public abstract class LockboxOpenDialog extends InterfaceWindow
    implements CraftConstants, ItemCodes
{
    public LockboxOpenDialog (ProjectXContext ctx, ItemConfig.Lockbox lockbox)
    {
        // This loads the dialog's own interface file.
        super(ctx, "ui/lockbox/interface_open.dat");
        _ctx = ctx;
        _lockbox = lockbox;
        inventory = _ctx.getInventory();
        // Status and title text come from the "craft" bundle.
        _msgs = ctx.getMessageManager().getBundle("craft");
        
        setModal(true);
        _title = (Label)getComponent("title");
        // The "dismiss" element is hidden for this dialog.
        _interface.setVisible("dismiss", false);
        _statusView = (StatusLabel)getComponent("status");
        lockboxView = (L)getComponent("renderable");
        uniqueEffect = getComponent("unique_effect");
        uniqueText = (Label)getComponent("unique_text");

        // add the listener for the confirm button
        _confirm = (e_2)getComponent("confirm");
        // The confirm button closes the dialog through dismissListener.
        _confirm.addListener$2eebd3b8(dismissListener()); 
        
        iconSlot = getComponent("icon");
        prevIcon = getComponent("prev_icon");
        iconSlotAlt = getComponent("iconslot");

        // This is the same component as iconSlot and starts hidden.
        getComponent("icon").setVisible(false);
        // This must come after _title is assigned, because setTitle writes to it.
        setTitle(ctx.xlate("item", lockbox.getDialogTitle()));
    }
    
    /**
     * Sets the dialog title.
     */
    public final void setTitle (String title)
    {
        _title.setText(title);
    }

    /**
     * Sets the key to be displayed in the status label when the lockbox unlock fails.
     */
    public final void setStatusKey (String key)
    {
        // The key must be stored before showFailure, which reads it straight away.
        _statusKey = key;
        showFailure();
    }

    /**
     * Display success message and show confirm button.
     */
    protected void showSuccess ()
    {
        _title.setText(_msgs.get("t.success"));

        // make visible the panel so we can close it
        _confirm.setVisible(true);
        
        // swap out the particle system on the first sub-model
        Model[] configModels = lockboxView.getConfigModels();
        // This needs at least one config model.
        Model particleModel =
            new Model(_ctx, "particle/charging_ready.dat");
        // The new model takes the old one's transform and scope so it sits in the same place.
        particleModel.setLocalTransform(configModels[0].getLocalTransform());
        particleModel.setParentScope(lockboxView.getScope());
        configModels[0] = particleModel;
    }

    /**
     * Display failure message and show confirm button.
     */
    protected final void showFailure ()
    {
        _title.setText(_msgs.get("t.failed"));
        // With no key set, the lookup is made with a null key.
        _statusView.setStatus(_msgs.get(_statusKey), true);
        // On failure the lockbox art is hidden and only the message and confirm button stay
        // visible.
        lockboxView.setVisible(false);

        // make visible the panel so we can close it
        _confirm.setVisible(true);
    }

    // documentation inherited
    @Override
    protected void wasAdded ()
    {
        // The superclass setup runs first, then the unbox animation is configured.
        super.wasAdded();

        // set up the unbox animation
        lockboxView.getConfigModels()[1].setConfig(
            _lockbox.getModelPath(), "Open Automatically", Boolean.valueOf(false),
                "Variant", _lockbox.modelVariant
        );
        // This requires at least two config models; the second is configured here but kept hidden.
        lockboxView.getConfigModels()[1].setVisible(false);
    }

    /** The item container obtained from the context. */
    protected ItemContainer inventory;
    
    /** The main context. */
    protected ProjectXContext _ctx;

    /** Shortcut to text messages. */
    protected MessageBundle _msgs;

    /** Handles the configured status message. */
    protected StatusLabel _statusView;
    
    /** The configured key to display in the status message. */
    protected String _statusKey;

    /** Handles the dynamic lockbox art and animation. */
    protected L lockboxView;

    /** The "unique_effect" component. */
    protected q uniqueEffect;

    /** The "unique_text" label. */
    protected Label uniqueText;

    /** The "icon" component. */
    protected q iconSlot;

    /** The "prev_icon" component. */
    protected q prevIcon;

    /** The "iconslot" component. */
    protected q iconSlotAlt;

    /** Shortcut access to lockbox configuration. */
    private ItemConfig.Lockbox _lockbox;

    /** The confirm button. */
    private e_2 _confirm;

    /** The dialog title. */
    private Label _title;
}
