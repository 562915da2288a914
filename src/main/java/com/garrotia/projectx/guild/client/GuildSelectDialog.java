package com.garrotia.projectx.guild.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.samskivert.util.Randoms;
import com.garrotia.opengl.gui.BoundedRangeModel;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ScrollPane;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.ChangeEvent;
import com.garrotia.opengl.gui.event.ChangeListener;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.util.SafeSubscriber;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildListDialogInfo;
import com.garrotia.projectx.guild.data.OpenHallEntry;
import com.garrotia.projectx.guild.data.OpenHallObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;
import java.util.Map;

/**
 * Displays a dialog to pick an open guild hall.
 */
public final class GuildSelectDialog extends DialogView
    implements ActionListener, GuildCodes
{
    /**
     * Creates a new guild select dialog.
     */
    public GuildSelectDialog (
        ProjectXContext ctx, SceneView view, GuildListDialogInfo info)
    {
        // Stays in the loading state until the open hall object arrives after wasAdded subscribes
        // to it.
        super(ctx, view, "ui/guild/interface_guildselect.dat", info);

        // stretch to fill
        _stretch = true;

        _msgs = ctx.getMessageManager().getBundle("guild");

        context = ctx;

        _interface.addListener("dismiss", dismissListener());

        // Holds exactly one child per hall in name order, or the no-open label when there are
        // none; addHallEntry relies on this to compute insert positions.
        guildList = (Container)getComponent("guildlist");
        noOpenLabel = (Label)getComponent("noopen");
        getComponent("statuslabel");

        // set up the buttons
        confirmButton = (Button)getComponent("confirm");
        confirmButton.addListener(this);
        myGuildButton = (Button)getComponent("myguild");
        myGuildButton.addListener(this);

        // A guild id of 0 is treated as belonging to no guild, so the "My Guild" button is hidden.
        int guildId = context.getPlayerObject().guildId;
        myGuildButton.setVisible(guildId != 0);

        // Still visible but disabled when the guild director reports the hall cannot be visited
        // right now.
        myGuildButton.setEnabled(context.getGuildDirector().canVisitGuildHall());

        // register the scroll-synchronizing listener
        ScrollPane pane = (ScrollPane)getComponent("scrollpane");
        // Changes to the vertical range let scrollSync apply the random initial position and
        // correct the offset after entries are added or removed.
        BoundedRangeModel model = pane.getVerticalScrollBar().getModel();
        model.addChangeListener(scrollSync);

        // listen to selection events on the guild entries
        entryGroup.addListener(this);

        // Replaced by the real list, or by the no-open-halls text, once rebuildOpenHalls runs.
        noOpenLabel.setText(_msgs.get("m.loading"));

        updatePreferredSize();
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object src = event.getSource();
        if (src == confirmButton) {
            // Disabled straight away so repeated clicks do not send repeated visit requests;
            // updateConfirmEnabled turns it back on after a selection change or list update.
            confirmButton.setEnabled(false);
            ToggleButton sbutton = entryGroup.getSelected();
            // The selection cannot be null here, because confirm is only enabled while a button is
            // selected; the id comes from the property set when the entry was built.
            int oid = (Integer)sbutton.getProperty("guildId");
            context.getGuildDirector().visitGuildHall(oid, src);
        } else if (src == myGuildButton) {
            context.getGuildDirector().visitOwnGuildHall(src);
        } else {
            // Any other source is one of the hall entry buttons, so the selection may have
            // changed.
            updateConfirmEnabled();
        }
    }

    @Override
    protected void layoutWindow (int rootWidth, int rootHeight)
    {
        super.layoutWindow(rootWidth, rootHeight);

        updatePreferredSize();
    }

    @Override // from DialogView
    protected void wasAdded ()
    {
        // make the dialog non-modal
        setModal(false);

        // Modality is cleared before the superclass handles the add.
        super.wasAdded();

        // pack the window and center it
        pack();
        // The first pack sizes the window, validate lays out its children, and the second pack
        // resizes from the validated sizes.
        validate();
        pack();
        center();

        // subscribe to the open hall object
        openHallSubscription = new SafeSubscriber<OpenHallObject>(
            ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).openHallOid,
            openHallsListener);
        // The subscription lasts exactly as long as the dialog is added; objectAvailable fills the
        // list once the object arrives.
        openHallSubscription.subscribe(_ctx.getDObjectManager());

        ClientController.getHud(context).setDialogOpen(true);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // Undoes the subscription made in wasAdded; the field is nulled because a later add
        // creates a new subscriber.
        openHallSubscription.unsubscribe(_ctx.getDObjectManager());
        openHallSubscription = null;
        if (openHallObject != null) {
            openHallObject.removeListener(openHallsListener);
            openHallObject = null;
        }

        // Pairs with setDialogOpen(true) in wasAdded so the HUD flag follows the dialog's
        // lifetime.
        ClientController.getHud(context).setDialogOpen(false);
    }

    @Override
    protected void layout ()
    {
        // Packs before the superclass layout so positionDialog works from the packed size.
        pack();
        super.layout();

        // position the packed dialog
        ClientController.positionDialog(_ctx, this);
    }

    /** Updates the interface's preferred size. */
    private void updatePreferredSize ()
    {
        // Only the height is fixed, to the client's dialog height; -1 leaves the width
        // unconstrained.
        _interface.setPreferredSize(-1, ClientController.getDialogHeight(context));
    }

    /**
     * Called when the open halls changes.
     */
    protected final void rebuildOpenHalls ()
    {
        // Both the container and the selection group are emptied so neither keeps buttons from the
        // old set.
        guildList.removeAll();
        entryGroup.removeAll();
        entriesByGuildId.clear();

        if (openHallObject.openHalls != null) {
            for (OpenHallEntry hall : openHallObject.openHalls) {
                addHallEntry(hall);
            }
        }
        // Runs after the entries are added, so the no-open label is shown only when the set really
        // is empty.
        updateEmptyState();
        updateConfirmEnabled();

        // arm the the initial scroll policy
        scrollSync.armInitialScroll();
    }

    /**
     * Add an entry for the specified hall.
     */
    protected final void addHallEntry (OpenHallEntry hall)
    {
        String txt = hall.name.toString();
        UserInterface cw = new UserInterface(
            _ctx, "ui/guild/parts/interface_guildselect-entry.dat", "Name", txt);
        ToggleButton button = (ToggleButton)
            cw.getComponent("entryselect");
        // Read back by actionPerformed and updateConfirmEnabled to tell which hall is selected.
        button.setProperty("guildId", hall.guildId);
        button.addListener(this);
        entryGroup.add(button);

        // add the guild name to the entry so we can handle inserting
        // in alphabetical order
        cw.setProperty("guildName", hall.name);

        // Must be mapped before sorting so the new entry appears in the sorted copy and its index
        // can be found.
        entriesByGuildId.put(hall.guildId, cw);

        // insert it...
        final UserInterface fcw = cw;
        Ordering<UserInterface> comp = new Ordering<UserInterface>() {
            public int compare (UserInterface e1, UserInterface e2) {
                Name n1 = (Name)e1.getProperty("guildName");
                Name n2 = (Name)e2.getProperty("guildName");
                // Entries are ordered by the guildName property stored on each entry.
                return n1.D(n2);
            }
        };
        // The new entry's position among all mapped entries is its slot in guildList, provided the
        // container already holds the other entries in the same order.
        List<UserInterface> entries = comp.immutableSortedCopy(entriesByGuildId.values());
        int index = entries.indexOf(fcw);

        // record the added index for our scroll sync listener
        addedIndexes.add(index);

        // For example, inserting a name that sorts third gives index 2, and scroll sync later
        // reads that index as offset 2 * 44 = 88.
        guildList.add(index, fcw);
    }

    /** Updates an entry for the supplied open hall. */
    protected final void updateHallEntry (OpenHallEntry hall)
    {
        // The hall must already have an entry; a missing one makes target null, and the next line
        // throws a NullPointerException.
        UserInterface target = entriesByGuildId.get(hall.guildId);
        ToggleButton oldButton = (ToggleButton)target.getComponent("entryselect");
        entryGroup.remove(oldButton);
        entriesByGuildId.remove(hall.guildId);

        String txt = hall.name.toString();
        UserInterface cw = new UserInterface(
            _ctx, "ui/guild/parts/interface_guildselect-entry.dat", "Name", txt);
        ToggleButton button = (ToggleButton)
            cw.getComponent("entryselect");
        button.setProperty("guildId", hall.guildId);
        button.addListener(this);
        entryGroup.add(button);

        // keep the guild name so later insertions can sort against this entry
        cw.setProperty("guildName", hall.name);

        entriesByGuildId.put(hall.guildId, cw);

        // replace keeps the old slot, so no index is recorded and the scroll position is left
        // alone.
        guildList.replace(target, cw);
    }

    /** Removes the entry corresponding to the specified hall. */
    protected final void removeHallEntry (int guildId)
    {
        UserInterface target = entriesByGuildId.get(guildId);
        ToggleButton button = (ToggleButton)
            target.getComponent("entryselect");
        entryGroup.remove(button);
        entriesByGuildId.remove(guildId);

        // record the removed index for our scroll sync listener
        Integer index = guildList.getComponentIndex(target);
        removedIndexes.add(index);

        guildList.remove(target);

        // Shows the no-open label once the last button is gone.
        updateEmptyState();
    }

    /** Updates the state of the confirm button. */
    protected final void updateConfirmEnabled ()
    {
        ButtonGroup group = entryGroup;
        ToggleButton sel = group.getSelected();
        // A hall can be confirmed only if one is selected and it is not the guild hall the player
        // is already in.
        confirmButton.setEnabled(sel != null &&
            ((Integer)sel.getProperty("guildId")).intValue() !=
                context.getZoneDirector().getHallGuildId());
    }

    /** Updates the state of the list based on whether it's empty or not. */
    private void updateEmptyState ()
    {
        // Counts buttons rather than container children, because the container may hold only the
        // no-open label.
        if (entryGroup.getButtonCount() == 0) {
            noOpenLabel.setText(_msgs.get("m.no_open_halls"));
            guildList.add(noOpenLabel);
        }
    }

    /** Listens to changes in the scrollable range model. */
    public final class ScrollSyncListener implements ChangeListener
    {
        protected ScrollSyncListener ()
        {
            owner = GuildSelectDialog.this;
        }

        /** Call this to arm the initial scroll policy. */
        public void armInitialScroll ()
        {
            // Consumed by the next change event rather than applied at once, so it acts on the
            // range after the rebuilt list has been measured.
            initialScrollPending = true;
        }

        // from ChangeListener
        public void stateChanged (ChangeEvent e)
        {
            // prevent reentrant scrolling
            if (scrolling) {
                // setValue below fires another change event on this listener, which would
                // otherwise recurse.
                return;
            }
            scrolling = true;
            try {
                scroll((BoundedRangeModel)e.getSource());
            } finally {
                // Cleared in finally so an exception during scroll cannot leave the listener
                // permanently ignoring events.
                scrolling = false;
            }
        }

        /**
         * Handles scrolling of the range model if it's changed.
         */
        protected void scroll (BoundedRangeModel range)
        {
            // scroll to a random position if the initial scroll is pending
            if (initialScrollPending) {
                // Pending add and remove indexes are dropped because the random jump replaces any
                // correction they would make.
                initialScrollPending = false;
                owner.addedIndexes.clear();
                owner.removedIndexes.clear();
                // Picks a value from minimum up to, but not including, minimum + range - extent;
                // for example, minimum 0, range 1000 and extent 300 give a value from 0 to 699.
                range.setValue(range.getMinimum() +
                    Randoms.threadLocal().getInt(
                        range.getRange() - range.getExtent()));
                return;
            }

            // keep the top scroll stuck on entries when they are
            // added *above* our current scrollt position
            int maxVal = range.getMaximum();
            int extent = range.getExtent();
            // Each entry is treated as 44 units tall; an entry inserted above the view pushes the
            // view down by one entry so the same rows stay visible.
            while (!owner.addedIndexes.isEmpty()) {
                int addedIndex = owner.addedIndexes.remove(0);
                int val = range.getValue();
                int spot = addedIndex * 44;
                if (spot < val) {
                    val += 44;
                    // For example, index 2 gives spot 88; with a value of 200 it moves to 244, but
                    // never past maximum - extent.
                    val = Math.min(val, maxVal - extent);
                    range.setValue(val);
                }
            }

            // do the same for when entries are removed: try to keep it
            // stuck on an entry
            int minVal = range.getMinimum();
            while (!owner.removedIndexes.isEmpty()) {
                int removedIndex = owner.removedIndexes.remove(0);
                int val = range.getValue();
                // The mirror of the add case: removal above the view pulls the value up by 44,
                // never below the minimum.
                int spot = removedIndex * 44;
                if (spot < val) {
                    val -= 44;
                    val = Math.max(val, minVal);
                    range.setValue(val);
                }
            }
        }

        /** The owner dialog for which we're doing this. */
        protected GuildSelectDialog owner;

        /** Flag used to prevent reentrant calls to stateChanged. */
        protected boolean scrolling;

        /** Indicates that we need to scroll the list to a random spot
         * when we receive the next change event. */
        protected boolean initialScrollPending;
    }

    /**
     * Listens to changes on the open halls object.
     */
    public final class OpenHallsListener
        implements AttributeChangeListener, SetListener<DSet.Entry>, Subscriber
    {
        protected OpenHallsListener ()
        {
            owner = GuildSelectDialog.this;
        }

        // from AttributeChangeListener
        public void attributeChanged (AttributeChangedEvent event)
        {
            // Replacing the whole set rebuilds the list; single changes go through the entry
            // handlers below.
            if ("openHalls".equals(event.getName())) {
                owner.rebuildOpenHalls();
            }
        }

        // from SetListener
        public void entryAdded (EntryAddedEvent<DSet.Entry> event)
        {
            if ("openHalls".equals(event.getName())) {
                // clear the empty label if it's showing
                if (owner.entryGroup.getButtonCount() == 0) {
                    owner.guildList.removeAll();
                }
                owner.addHallEntry((OpenHallEntry)event.getEntry());
                owner.updateConfirmEnabled();
            }
        }

        // from SetListener
        public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
        {
            if ("openHalls".equals(event.getName())) {
                owner.updateHallEntry((OpenHallEntry)event.getEntry());
                owner.updateConfirmEnabled();
            }
        }

        // from SetListener
        public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
        {
            if ("openHalls".equals(event.getName())) {
                // The removal key is the guild id, the same key entriesByGuildId uses.
                owner.removeHallEntry((Integer)event.getKey());
                owner.updateConfirmEnabled();
            }
        }

        // from Subscriber
        public void requestFailed (int oid, ObjectAccessException cause)
        {
            ProjectXLog.log.warning("Failed to get openHallObject");
        }

        // from Subscriber
        public void objectAvailable (DObject object)
        {
            // The object is stored before the listener is added and the list rebuilt, so the
            // handlers always find openHallObject set.
            owner.openHallObject = (OpenHallObject)object;
            owner.openHallObject.addListener(this);

            // rebuild open halls
            owner.rebuildOpenHalls();
        }

        protected GuildSelectDialog owner;
    }

    /** The open hall listener. */
    private OpenHallsListener openHallsListener = new OpenHallsListener();

    /** The open hall subscription. */
    private SafeSubscriber openHallSubscription;

    /** The open hall object. */
    protected OpenHallObject openHallObject;

    /** The list of open guilds. */
    protected Container guildList;

    /** The confirm button. */
    private Button confirmButton;

    /** The "My Guild" button. */
    private Button myGuildButton;

    /** A label to look nice in the list when there are no open halls. */
    private Label noOpenLabel;

    /** Allows only one of the hall entries to be chosen. */
    protected ButtonGroup entryGroup = new ButtonGroup(false);

    /** Maps guild IDs to their entries. */
    private Map<Integer, UserInterface> entriesByGuildId = Maps.newHashMap();

    /** Indexes of recently-added entries. */
    protected List<Integer> addedIndexes = Lists.newArrayList();

    /** Indexes of recently-removed entries. */
    protected List<Integer> removedIndexes = Lists.newArrayList();

    /** Used to fix seemingly magical scroll behavior. */
    private ScrollSyncListener scrollSync = new ScrollSyncListener();

    /** Context. */
    private ProjectXContext context;

    /** Our message bundle. */
    private MessageBundle _msgs;
}
