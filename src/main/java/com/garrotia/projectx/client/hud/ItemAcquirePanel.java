package com.garrotia.projectx.client.hud;

import com.samskivert.util.Interval;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.SetAdapter;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Announces in the head-up display each item the player acquires, for a few seconds.
 */
public class ItemAcquirePanel extends UserInterface
{
    public ItemAcquirePanel (ProjectXContext ctx)
    {
        super(ctx, "ui/hud_v2/interface_itemacquire.dat");
        _ctx = ctx;
        setVisible(false);
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // The listener is attached only while the panel is added; wasRemoved detaches it, so
        // additions and removals must pair.
        _ctx.getPlayerObject().addListener(_itemListener);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getPlayerObject().removeListener(_itemListener);
        // A pending hide is cancelled so that it does not fire after removal.
        if (_hider != null) {
            _hider.cancel();
        }
    }

    /**
     * Shows the name of the acquired item and hides it again after a while.
     */
    protected void showItem (Item item)
    {
        // Each new item replaces the name shown; items are not queued.
        Component label = getComponent("name");
        if (label instanceof TextComponent) {
            ((TextComponent)label).setText(item.getDisplayName(_ctx));
        }
        setVisible(true);
        // A single Interval is made lazily and reused. Scheduling it again replaces the earlier
        // schedule, so a run of items keeps the panel up until 3000 ms after the last one.
        if (_hider == null) {
            _hider = new Interval(_ctx.getApp().getRunQueue()) {
                @Override public void expired () {
                    setVisible(false);
                }
            };
        }
        _hider.schedule(SHOW_TIME);
    }

    protected ProjectXContext _ctx;

    /** Hears of items added to the player's inventory. */
    protected SetAdapter<Item> _itemListener = new SetAdapter<Item>() {
        @Override public void entryAdded (EntryAddedEvent<Item> event) {
            // Only additions to the items set are shown; additions to other sets of the player
            // object are ignored.
            if (PlayerObject.ITEMS.equals(event.getName())) {
                showItem(event.getEntry());
            }
        }
    };

    /** Hides the panel once an item has been shown long enough. */
    protected Interval _hider;

    /** How long an acquired item is shown, in milliseconds. */
    protected static final long SHOW_TIME = 3000L;
}
