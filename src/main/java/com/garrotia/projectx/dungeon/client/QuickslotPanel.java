package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.ProjectXSceneController;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Contains the quickbar slots.
 */
public class QuickslotPanel extends UserInterface
    implements SetListener<Item>, ItemCodes
{
    public QuickslotPanel (ProjectXContext ctx, ProjectXSceneView view)
    {
        this(ctx, view, "ui/hud/parts/interface_quickbar.dat");
    }

    public QuickslotPanel (ProjectXContext ctx, ProjectXSceneView view, String config)
    {
        super(ctx, config);
        _ctx = ctx;
        _view = view;

        // don't eat mouse events
        setHoverable(false);

        // get references to elements
        _keyCount = (Label)getComponent("keycount");

        // add the quick slots
        _slots = new QuickbarSlot[slotCount()];
        for (int ii = 0; ii < _slots.length; ii++) {
            Component oslot = getComponent("slot" + ii);
            // Swaps each placeholder slot for a live slot bound to item index ii plus indexOffset.
            oslot.getParent().replace(oslot,
                _slots[ii] = new QuickbarSlot(ctx, ii + indexOffset(), ii + slotOffset()));
        }
    }

    public void bindKeys (ProjectXSceneController ctrl)
    {
        int idx = 0;
        // The Nth quickslot command presses slot N; this assumes there are no more commands than
        // slots.
        for (Command cmd : Command.QUICKSLOT) {
            final int slot = idx++;
            ctrl.addKeyObserver(cmd, new PseudoKeys.Adapter() {
                public void keyPressed (long when, int key, float amount) {
                    _slots[slot].pressItem();
                }
            });
        }
    }

    /**
     * Sets whether the quickslots are locked.
     */
    public void setLocked (boolean locked)
    {
        for (int ii = 0; ii < _slots.length; ii++) {
            _slots[ii].setHoverable(!locked);
        }
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateItems();
        }
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateItems();
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<Item> event)
    {
        if (event.getName().equals("items")) {
            updateItems();
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // and listen for item updates
        _ctx.getPlayerObject().addListener(this);

        // now that we're in business, populate the quickslots
        updateItems();
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // stop listening
        _ctx.getPlayerObject().removeListener(this);
    }

    /**
     * Updates all items in the panel.
     */
    protected void updateItems ()
    {
        // update quick slots
        for (int ii = 0; ii < _slots.length; ii++) {
            _slots[ii].updateItem();
        }

        // update key count
        Item key = _ctx.getPlayerObject().getItem(3000);
        if (key != null && key.getCount() != 0) {
            setVisible("keys", true);
            _keyCount.setText(Integer.toString(key.getCount()));
        } else {
            setVisible("keys", false);
        }
    }

    /**
     * Returns the number of quick slots.
     *
     * @return 4
     */
    protected int slotCount ()
    {
        // Subclasses override these to change the slot count, label numbering, and item index
        // base.
        return 4;
    }

    /**
     * Returns the quick slot offset.
     *
     * @return 0
     */
    protected int slotOffset ()
    {
        return 0;
    }

    /**
     * Returns the item index offset.
     *
     * @return 2000
     */
    protected int indexOffset ()
    {
        return 2000;
    }

    /** The globals context. */
    protected ProjectXContext _ctx;

    /** A reference to the scene view. */
    protected ProjectXSceneView _view;

    /** The key count label. */
    protected Label _keyCount;

    /** References to the quick slots. */
    protected QuickbarSlot[] _slots;
}
