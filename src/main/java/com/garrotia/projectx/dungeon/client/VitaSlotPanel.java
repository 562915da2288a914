/*
 * Shows the item from equipped level slot 12 in the HUD vita slot, with its icon, its tooltip and
 * the dungeon item's count.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Shows the item in the vita slot.
 */
public class VitaSlotPanel extends ItemRules
    implements DungeonCodes, ClientController.HoverListener
{
    /**
     * Creates a new panel.
     */
    public VitaSlotPanel (ProjectXContext ctx)
    {
        super(ctx, false, "ui/hud_v2/parts/interface_vitaslot.dat");
        
        // the socket doesn't respond to hovering
        socket.setHoverable(false);
    }
    
    public void setDisabledStyle(boolean disabled) {
        // Passing true appends :Disabled to the button style name.
        socket.setStyleConfig("Hud/Quickbar/Vitaslot/Button" + (disabled ? ":Disabled" : ""));
    }
    
    public void loadSlotItem() {
        setItem(_ctx.getPlayerObject().getEquippedLevelItem(12));
    }
    
    @Override
    public void setItem (Item item)
    {
        this.item = item;
        
        // A null item means the slot is empty: the slot group is hidden, the empty icon and empty
        // tooltip are shown, and the count is 0.
        boolean isEmpty = (item == null);
        
        // show/hide everything
        setVisible("slot", !isEmpty);
        ((Label)getComponent("icon")).setIcon(isEmpty ? getEmptyIcon() : getIconOfSize(_ctx, item, 40));
        socket.setTooltipText(isEmpty ? getEmptyTooltip() : "");
        
        // A non-null item's config is cast to ItemConfig.Dungeon, so only dungeon items can be set
        // here.
        setCount(isEmpty ? 0 : ((ItemConfig.Dungeon)this.item.getConfig(_ctx.getConfigManager())).count);
        
        // Tells the app that the socket's tooltip text changed, so it picks up the new text.
        _ctx.getApp().tipTextChanged(socket);
    }
    
}
