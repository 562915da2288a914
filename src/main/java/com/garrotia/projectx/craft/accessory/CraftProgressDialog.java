package com.garrotia.projectx.craft.accessory;

import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.craft.data.CraftConstants;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.item.client.InventoryItemPanel;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Progress dialog shown while a crafting request is processed. Once a minimum delay has
 * passed, it displays the result.
 */
public class CraftProgressDialog extends InterfaceWindow
    implements CraftConstants, ItemCodes
{
    /**
     * The default delay keeps the progress display up for at least 3000 ms, which is three
     * seconds.
     */
    public CraftProgressDialog(ProjectXContext ctx, InventoryItemPanel.ItemCallback callback) {
        this(ctx, 3000L, callback);
    }
    
    public CraftProgressDialog(ProjectXContext ctx, long delay) {
        this (ctx, delay, null);
    }
    
    private CraftProgressDialog(ProjectXContext ctx, long delay, InventoryItemPanel.ItemCallback listener) {
        // The player object is the item owner used to look up the result.
        this (ctx, ctx.getPlayerObject(), delay, listener);
    }
    
    public CraftProgressDialog(ProjectXContext ctx, ItemContainer itemOwner, InventoryItemPanel.ItemCallback listener) {
        this (ctx, itemOwner, 3000L, listener);
    }
    
    private CraftProgressDialog (ProjectXContext ctx, ItemContainer itemOwner, long delay,
            InventoryItemPanel.ItemCallback listener) {
        super(ctx, "ui/recipes/interface_success.dat");
        _ctx = ctx;
        callback = listener;
        this.itemOwner = itemOwner;
        
        _msgs = ctx.getMessageManager().getBundle("craft");
        delayMillis = delay;
        setModal(true);
        
        titleLabel = (Label)getComponent("title");
        summaryLabel = (Label)getComponent("summary");
        // Dismiss is hidden, so only confirm or go-to-item can close the modal dialog.
        _interface.setVisible("dismiss", false);
        // status displayed on failure
        statusLabel = (StatusLabel)getComponent("status");
        
        getComponent("renderable");

        uniqueTextLabel = (Label)getComponent("unique_text");
        itemNameLabel = (Label)getComponent("itemname");
        
        confirmButton = (Button)getComponent("confirm");
        confirmButton.addListener$2eebd3b8(dismissListener());
        
        Button gotoItemButton = (Button)getComponent("gotoitem");
        // The go-to-item button is shown only when there is a callback to hand the item to.
        // Without a callback, the summary is blanked as well.
        gotoItemButton.setVisible(callback != null);
        gotoItemButton.addListener$2eebd3b8(new ActionListener() {
        
            public void actionPerformed (ActionEvent arg0)
            {
                if (callback != null) {
                    callback.onItemChosen(resultItem);
                }
                dismiss();
            }
        });
        
        if (callback == null) {
            summaryLabel.setText("");
        }
        
        iconComponent = getComponent("icon");
        iconSlot = getComponent("iconslot");
        
        // default icon is hidden until we have one
        getComponent("icon").setVisible(false);
    }
    
    public final void setTitle (String title)
    {
        titleLabel.setText(title);
    }
    
    public final void setSummary (String summary)
    {
        summaryLabel.setText(_msgs.xlate(summary));
    }
    
    /** Reports a successful result for the given item. */
    public final void setItemId (long itemId)
    {
        setResult(itemId, null);
    }
    
    /**
     * Call this method to tell the dialog that it has succeeded.
     * 
     * Optionally, a message can be added. This causes the progress panel to display it
     * in a specific spot in the UI.
     */
    public final void setResult (long itemId, String message)
    {
        // Whichever comes second, this call or the timer expiring, shows the result. Before that,
        // the values are only stored for SuccessTimer.
        _message = message;
        _itemId = itemId;

        if (resultReady) {
            showSuccess();
        }
    }
    
    /**
     * Call this method to tell the dialog that it has failed.
     */
    public final void setFailure (String failureMessage)
    {
        // Failure follows the same ordering as setResult. The message is used as a key in the
        // craft bundle by showFailure.
        this.failureMessage = failureMessage;
        if (resultReady) {
            showFailure();
        }
    }
    
    /** 
     * when the timer has finished and the item was successful.
     */
    protected final void showSuccess ()
    {
        final CraftProgressDialog self = this;

        self.titleLabel.setText(self._msgs.get("t.success"));
        // The script runs only while the dialog is added, but the labels are updated either way.
        if (self.isAdded()) {
            self._interface.runScript("Transmute Success");
        }
        
        self.updateResult();
    }
    
    /**
     * Now that we have an item and the timer expired, fill in the details of what the
     * new item looks like.
     */
    protected void updateResult ()
    {
        // look up the resulting item
        resultItem = (Item)itemOwner.getItems().f(_itemId);
        
        // establish status feedback based on where it actually got moved
        String statusString = "m.moved_inventory";
        ItemContainer.ItemStyle style = itemOwner.getStyle();
        // A guild bag owner takes precedence. The arsenal check applies only when the owner is a
        // player.
        if (style instanceof GuildBagType) {
            statusString = "m.moved_treasury";
        } else if (itemOwner instanceof PlayerObject &&
                ((PlayerObject)itemOwner).findItemLocation(_itemId).isArsenalOrEquipment()) {
            statusString = "m.moved_arsenal";
        }
        statusLabel.setStatus(_msgs.get(statusString), false);
        
        // update the icon
        iconComponent = createItemIcon(resultItem, iconComponent, true);
    }

    /**
     * Creates an icon from an item.
     */
    protected final Component createItemIcon(Item resultItem, Component icon, boolean enabled)
    {
        // A supplied message replaces the unique text. Without one, the label is shown with its
        // own text only for unique items.
        if (_message != null) {
            uniqueTextLabel.setText(_message);
            uniqueTextLabel.setVisible(true);
        } else {
            if (resultItem.getConfig(_ctx.getConfigManager()).isUnique()) {
                uniqueTextLabel.setVisible(true);
            }
        }
        // handy local references
        final ProjectXContext _ctx = this._ctx;
        final Item item = resultItem;
        final ItemConfig.Original itemConfig = resultItem.getConfig(_ctx.getConfigManager());

        // The icon is built at radius 75.
        int radius = 75;
        final Label iconLabel = ResolutionView.a_2.a(_ctx, icon, itemConfig.createIcon(_ctx, radius));
        
        final String name = resultItem.getDisplayName(_ctx);
        itemNameLabel.setText(name);

        // add the tooltip.
        Spacer tipDest = new Spacer(_ctx) {
            @Override
            public final float getTooltipTimeout()
            {
                // A 0.1 second timeout makes the tooltip appear almost at once.
                return 0.1F;
            }
            @Override
            public final String getTooltipWindowStyle()
            {
                return "Default/Window";
            }
            @Override
            protected final Component createTooltipComponent(String tip)
            {
                // create the layout for the tooltip
                q description = (q)itemConfig.createTooltipComponent(_ctx, item);
                return ItemRules.attachPopup(_ctx, description, iconLabel, 35);
            }
        };
        tipDest.setStyleConfigs(iconSlot.getStyleConfigs());
        tipDest.setTooltipText(name);
                
        // now replace the slot with our tooltip dest
        iconSlot.getParent().replace(iconSlot, tipDest);
        iconSlot = tipDest;

        return iconLabel;
    }
    
    /** 
     * when the timer has finished and the item failed.
     */
    protected final void showFailure ()
    {
        titleLabel.setText(_msgs.get("t.failed"));
        statusLabel.setStatus(_msgs.get(failureMessage), true);
        if (isAdded()) {
            _interface.runScript("Transmute Failure");
        }
    }
    
    /**
     * Starts the timer that keeps the progress display up for at least the delay.
     */
    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        
        // reveal the result once the delay has passed
        SuccessTimer timer = new SuccessTimer(this, _ctx.getClient().getRunQueue());
        timer.schedule(delayMillis);
    }

    protected InventoryItemPanel.ItemCallback callback;
    protected boolean resultReady = false;
    protected Item resultItem;
    protected long _itemId = -1;
    protected Component iconComponent;
    private Component iconSlot;
    private Label uniqueTextLabel;
    private Label itemNameLabel;
    
    private MessageBundle _msgs;
    private ProjectXContext _ctx;
    private Label titleLabel;
    private Label summaryLabel;
    protected StatusLabel statusLabel;
    private Button confirmButton;
    
    /** the time delay to show the progress. After this time, the progress ends. */
    private long delayMillis;
    private String _message;
    private ItemContainer itemOwner;
    protected String failureMessage; 
}
