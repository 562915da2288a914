package com.garrotia.projectx.guild.client;

import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.craft.accessory.CrafterView;
import com.garrotia.projectx.craft.data.CrafterDialogInfo;
import com.garrotia.projectx.guild.data.GuildBagObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.item.client.InventoryItemPanel.ItemCallback;
import com.garrotia.projectx.item.data.ItemContainer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the guild treasury in a crafter view, shown only once the treasury bag
 * object has arrived.
 */
public final class GuildTreasuryWindow extends CrafterView
{
    /**
     * Creates a new guild treasury window.
     */
    public GuildTreasuryWindow (
        ProjectXContext ctx, CrafterDialogInfo info, ItemCallback listener)
    {
        // The crafting layout is reused to show the treasury, with its crafting panels hidden or
        // cleared.
        super(ctx, info, listener);

        // hide and clear the crafting panels
        _resultBound.setVisible(false);
        basicList.removeAll();
        
        _titleLabel.setText(" ");
        
        // no crowns are displayed
        _crowns.setText("0");

        // The bag object arrives asynchronously through this callback, and until then
        // itemContainer stays null.
        _helper = new GuildBagHelper(
            _ctx, _ctx.getZoneDirector().getHallGuildId(), GuildBagType.TREASURY,
            new ButtonSet(_ctx, "guild") {
            @Override public void requestCompleted (Object result) {
                setBagObject((GuildBagObject)result);
            }
        });
        // The helper is active only while the window is added, and wasAdded and wasRemoved keep it
        // in step after construction.
        _helper.setActive(isAdded());
    }
    
    @Override
    public void setVisible (boolean visible)
    {
        // Records the requested visibility and defers it until the bag object exists; setBagObject
        // applies it later.
        _wantVisible = visible;
        if (itemContainer != null) {
            super.setVisible(_wantVisible);
        
        }
    }
    
    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        _helper.setActive(true);
    }
    
    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _helper.setActive(false);
    }
    
    @Override
    protected void updateView ()
    {
        // The superclass display update reads the container, so it is skipped until the bag has
        // arrived.
        if (itemContainer == null) {
            return;
        }
        super.updateView();
    }
    
    @Override
    protected ItemContainer getItemContainer ()
    {
        return itemContainer;
    }
    
    protected void setBagObject (GuildBagObject object)
    {
        itemContainer = object;
        // This adds a listener but nothing shown removes it. Calling this method again adds
        // another listener to the new object.
        itemContainer.addListener(this);
        updateView();
        setVisible(_wantVisible);
    }
    
    /** Whether we're currently wanted visible.  Defaults to false. */
    private boolean _wantVisible = false;
    
    /** Handles the lookup of the treasury object. */
    private GuildBagHelper _helper;
}
