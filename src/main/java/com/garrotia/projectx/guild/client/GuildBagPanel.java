/*
 * Shows the items of one guild bag in the shared trade item panel, with behaviour set by the bag's
 * type. BagInfo turns a GuildBagType into the storage key, localized title, colour and crown flag
 * the panel reads. The constructor takes the type from that info and picks the style for disabled
 * item pills. Treasury bags list upgrade, furniture and craft groups and sort by "natural" or
 * "name", while other types use the superclass groups and settings. Once setController supplies a
 * GuildTreasuryShopView, that view builds the item widgets and turns item actions into sales.
 */
package com.garrotia.projectx.guild.client;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.Component;
import com.garrotia.projectx.client.ClientPanel.ItemListEntry;
import com.garrotia.projectx.client.ClientPanel.ItemSource;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.design.data.DesignSceneObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.client.InventoryItemPanel.ItemPanelInfo;
import com.garrotia.projectx.item.data.FurniItem;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.shop.client.GoodSlot;
import com.garrotia.projectx.trade.cart.TradeItemPanel;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

public final class GuildBagPanel extends TradeItemPanel
    implements GuildCodes
{
    /**
     * Describes one bag type to the item panel. An unknown type gives a null key from getKey, but
     * getTitle throws IllegalArgumentException for it.
     */
    public static final class BagInfo extends ItemPanelInfo {
        public BagInfo (GuildBagType type) {
            this.type = type;
        }

        @Override public final String getColorArg () {
            return type.getColorArg();
        }

        @Override public final String getKey () {
            switch (type) {
            case TREASURY:          return "guildtreasury";
            case MEMBER_STORAGE:    return "guildmemstorage";
            case VETERAN_STORAGE:   return "guildvetstorage";
            case OFFICER_STORAGE:   return "guildoffstorage";
            default:                return null;
            }
        }

        @Override public final String getTitle () {
            String key;
            switch (type) {
            case TREASURY:          key = "t.treasury"; break;
            case MEMBER_STORAGE:    key = "t.member_storage"; break;
            case VETERAN_STORAGE:   key = "t.veteran_storage"; break;
            case OFFICER_STORAGE:   key = "t.officer_storage"; break;
            default:                throw new IllegalArgumentException(type.toString());
            }
            // The title is looked up in the "guild" message bundle, so each key above needs an
            // entry there.
            return MessageBundle.I("guild", key);
        }

        @Override public final boolean hasCrown () {
            return type.hasCrowns();
        }

        @Override public final boolean isTracked () {
            return false;
        }

        public final GuildBagType type;
    }

    public GuildBagPanel (ProjectXContext ctx, BagInfo info)
    {
        super(ctx, info);
        _type = info.type;
        // Treasury pills use "False - Green", the three storage types use "False - Red", and any
        // other type uses plain "False".
        switch (_type) {
        case TREASURY:
            _disabledStyle = "False - Green";
            break;
        case MEMBER_STORAGE:
        case VETERAN_STORAGE:
        case OFFICER_STORAGE:
            _disabledStyle = "False - Red";
            break;
        default:
            _disabledStyle = "False";
            break;
        }
    }

    public final void setController (GuildTreasuryShopView controller)
    {
        _controller = controller;
    }

    @Override // documentation inherited
    protected void buildGroups (List<ItemListEntry<? extends ItemSource>> items)
    {
        if (_type == GuildBagType.TREASURY) {
            // add the guild upgrade panel
            items.add(createGroupPanel(ItemCodes.Group.GUILD_UPGRADE));
            
            // add the furniture panel
            ItemListEntry<?> furni = createGroupPanel(ItemCodes.Group.FURNI);
            // The furniture group is never flagged as holding new items.
            furni.hasNew = false;
            items.add(furni);
            
            // add the craft panel
            items.add(createGroupPanel(ItemCodes.Group.CRAFT));

        } else {
            // Non-treasury bags get the default groups unchanged.
            super.buildGroups(items);
        }
    }

    @Override // documentation inherited
    public ay createEntryView (final ItemPanel.ItemEntry entry)
    {
        // The controller gets a supplier rather than a ready widget, so the default pill is built
        // only if the controller asks for it.
        if (_controller != null) {
            return _controller.createItemWidget(entry.getItem().getItemId(), entry.getReference(), new Supplier() {
                    public Object get () {
                        return createDefaultItemWidget(entry);
                    }
                });
        } else {
            return createDefaultItemWidget(entry);
        }
    }

    @Override // documentation inherited
    protected boolean isAccessoryMode ()
    {
        // guild bags never select accessories
        return false;
    }

    protected ay createDefaultItemWidget (ItemPanel.ItemEntry entry)
    {
        // The disabled style chosen in the constructor is passed through here, and accessory mode
        // is always false for guild bags.
        return createItemPill(_ctx, entry.getName(), entry.getOriginal(), entry.getReference(),
            entry.getItem(), isAccessoryMode(), false, _disabledStyle);
    }

    @Override // documentation inherited
    protected List<String> getSettingKeys ()
    {
        switch (_type) {
        case TREASURY:
            // Treasury bags offer exactly these two sort settings.
            return ImmutableList.of("natural", "name");
        default:
            return super.getSettingKeys();
        }
    }

    @Override // documentation inherited
    protected void onItemAction (ItemPanel.ItemEntry entry, Component self, ActionEvent action)
    {
        if (_controller != null) {
            // A secondary action offers 10 items for sale and any other action offers 1.
            _controller.maybeSellItem(entry.getItem(), GoodSlot.isSecondary(action) ? 10 : 1);

        } else if (_type == GuildBagType.TREASURY && controller == null) {
            Item item = entry.getItem();
            PlaceObject plobj = _ctx.getLocationDirector().getPlaceObject();
            FurniItem furni;
            // The item is cast to FurniItem only after the instanceof test passes, and it goes to
            // the design service only when some of it is available.
            if (plobj instanceof DesignSceneObject && item instanceof FurniItem &&
                   (furni = (FurniItem)item).hasAvailable()) {
                ((DesignSceneObject)plobj).designService.a(
                    furni.getItemId(), new ButtonSet(_ctx, "design"));
            } else {
                // Anything other than available furniture in a design scene falls back to the
                // default item action.
                super.onItemAction(entry, self, action);
            }

        } else {
            super.onItemAction(entry, self, action);
        }
    }

    private GuildBagType _type;

    private String _disabledStyle;

    private GuildTreasuryShopView _controller;
}
