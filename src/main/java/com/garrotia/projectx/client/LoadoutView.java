package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.aE;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.data.Loadout;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * The side panel that lists the player's loadouts. {@link LoadoutWindow} creates it and hands it
 * the loadout to mark with {@link #a}. Written from its callers in this project.
 */
public final class LoadoutView extends ClientPanel
{
    public LoadoutView (ProjectXContext ctx)
    {
        super(ctx, new PanelConfig(true, "loadout"));
    }

    /**
     * Marks the given loadout as the one shown and rebuilds the list.
     */
    public void a (Loadout loadout)
    {
        // null is allowed and enables every row.
        _shown = loadout;
        // A rebuild is needed because each row's enabled state is fixed when the row is created.
        refreshAll();
    }

    @Override
    protected void buildGroups (List<ItemListEntry<? extends ItemSource>> list)
    {
        // The same group object is reused on every build. Only its name and open flag are set
        // here.
        _group.name = "m.loadouts";
        _group.open = true;
        list.add(_group);
    }

    @Override
    protected void prepareGroup ()
    {
    }

    @Override
    protected String getMessageBundleName ()
    {
        return "projectx";
    }

    @Override
    protected void onGroupsChanged ()
    {
    }

    @Override
    protected void populateRows (List<ItemListEntry<? extends ItemSource>> groups)
    {
        // Cleared first so removed loadouts drop out. Rows are keyed by loadout key, so loadouts
        // sharing a key leave only the last one.
        _group.items.clear();
        for (Loadout loadout : _ctx.getPlayerObject().loadouts) {
            _group.items.put(loadout.getKey(), new LoadoutRow(loadout));
        }
    }

    /** A row naming one loadout. */
    protected class LoadoutRow
        implements ItemSource
    {
        public LoadoutRow (Loadout loadout)
        {
            _loadout = loadout;
        }

        public ay createComponent2 ()
        {
            ay row = new ay(_ctx);
            // pressing the row opens the loadout's menu
            Label label = new Button(_ctx, _loadout.getDisplayName(_ctx), new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    new LoadoutMenu(_ctx, (aE)getWindow(), _loadout).popup(false);
                }
            }, "menu");
            // Only the shown loadout's row is enabled. With nothing shown, all rows are.
            label.setEnabled(_shown == null || _shown.getKey().equals(_loadout.getKey()));
            row.add(label, com.garrotia.opengl.gui.layout.BorderLayout.CENTER);
            return row;
        }

        public int getHeight ()
        {
            return 18;
        }

        public int compareTo (ItemSource obj)
        {
            // Sorts by getName while the label shows getDisplayName, so the order can differ from
            // the visible text. Against other sources it reports equal.
            return (obj instanceof LoadoutRow) ?
                _loadout.getName().compareTo(((LoadoutRow)obj)._loadout.getName()) : 0;
        }

        protected Loadout _loadout;
    }

    /** The loadout passed to {@link #a}, or null. */
    protected Loadout _shown;

    /** The single group that holds the rows. */
    protected ItemListEntry<LoadoutRow> _group = new ItemListEntry<LoadoutRow>();
}
