package com.garrotia.projectx.guild.client;

import com.garrotia.presents.client.F;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.client.ui.ItemWindow;
import com.garrotia.projectx.guild.data.GuildBagObject;
import com.garrotia.projectx.guild.data.GuildBagType;
import com.garrotia.projectx.item.client.InventoryItemPanel;
import com.garrotia.projectx.util.ProjectXContext;

import static com.garrotia.projectx.Log.log;

/**
 * The window showing one of a guild's bags (the treasury or a storage). At most one is open; it
 * subscribes to the bag's object while shown.
 */
public final class GuildBagWindow extends InterfaceWindow
    implements ItemWindow
{
    /** What the window is opened for. */
    public enum Mode
    {
        /** Just looking at the bag. */
        PLAIN,

        /** Buying from the guild's shop, which takes items from the bag. */
        SHOP,

        /** Moving items between the bag and the player's arsenal. */
        TRADE;
    }

    /**
     * Opens the window on the given bag, closing any other.
     */
    public static void open (ProjectXContext ctx, int guildId, GuildBagType type, Mode mode)
    {
        remove();
        _instance = new GuildBagWindow(ctx, guildId, type, mode);
        ctx.getRoot().addWindow(_instance);
    }

    /**
     * Opens the window on the given bag unless it already shows that bag.
     */
    public static void show (ProjectXContext ctx, int guildId, GuildBagType type, Mode mode)
    {
        GuildBagWindow window = getOpenWindow();
        if (window == null || window._guildId != guildId || window._type != type) {
            open(ctx, guildId, type, mode);
        }
    }

    /**
     * Returns the window last opened, if any.
     */
    public static GuildBagWindow getInstance ()
    {
        return _instance;
    }

    /**
     * Returns the window if it is showing.
     */
    public static GuildBagWindow getOpenWindow ()
    {
        return (_instance != null && _instance.isAdded()) ? _instance : null;
    }

    /**
     * Closes the window, if any.
     */
    public static void remove ()
    {
        if (_instance != null) {
            if (_instance.isAdded()) {
                _instance.dismiss();
            }
            _instance = null;
        }
    }

    /**
     * Determines whether the window should not be replaced by one opened automatically (while the
     * player is shopping from it).
     */
    public boolean shouldStayClosed ()
    {
        return _mode == Mode.SHOP;
    }

    /**
     * Sets the shop whose goods the bag's items are bought for.
     */
    public void setShopView (GuildTreasuryShopView view)
    {
        _panel.setController(view);
    }

    /**
     * Sets the listener told of items chosen from the bag.
     */
    public void setItemCallback (InventoryItemPanel.ItemCallback callback)
    {
        _callback = callback;
    }

    protected GuildBagWindow (ProjectXContext ctx, int guildId, GuildBagType type, Mode mode)
    {
        super(ctx, "ui/guild/interface_bag.dat");
        _guildId = guildId;
        _type = type;
        _mode = mode;
        _panel = new GuildBagPanel(ctx, new GuildBagPanel.BagInfo(type));
        _interface.replace("bag", _panel);
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        _ctx.getClient().requireService(GuildService.class).subscribeBag(_guildId, _type,
            new F() {
                public void aN (Object result) {
                    if (isAdded()) {
                        _bagOid = (Integer)result;
                        _ctx.getDObjectManager().subscribeToObject(_bagOid, _subscriber);
                    }
                }
                public void aq (String cause) {
                    _ctx.getChatDirector().displayFeedback("guild", cause);
                    dismiss();
                }
            });
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        if (_bagOid > 0) {
            _ctx.getDObjectManager().unsubscribeFromObject(_bagOid, _subscriber);
            _bagOid = 0;
        }
        _bag = null;
        _panel.setInventory(null);
    }

    /** Receives the bag's object. */
    protected Subscriber<GuildBagObject> _subscriber = new Subscriber<GuildBagObject>() {
        public void objectAvailable (GuildBagObject bag) {
            _bag = bag;
            _panel.setInventory(bag);
        }
        public void requestFailed (int oid, ObjectAccessException cause) {
            log.warning("Failed to subscribe to guild bag.", "oid", oid, cause);
        }
    };

    /** The guild and bag shown, and what for. */
    protected int _guildId;
    protected GuildBagType _type;
    protected Mode _mode;

    /** The panel listing the bag's items. */
    protected GuildBagPanel _panel;

    /** The listener told of chosen items, if any. */
    protected InventoryItemPanel.ItemCallback _callback;

    /** The bag's object id and object, while subscribed. */
    protected int _bagOid;
    protected GuildBagObject _bag;

    /** The window last opened. */
    protected static GuildBagWindow _instance;
}
