/*
 * Shows one gate's six subtier rows and its core row, and keeps them current from a subscribed
 * gate object and from cost-related attributes on the shared server object. The constructor builds
 * the rows and starts a SafeSubscriber. When the gate object arrives, the panel registers its
 * server-object listener, refreshes every row and shows itself. Later attribute and set events
 * refresh only the affected rows, and these refreshes notify the owning dialog through
 * tierChanged. A single ButtonGroup across all rows holds the selected subtier, and a per-frame
 * tick counts down to the gate's launch time.
 */
package com.garrotia.projectx.town.client;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.samskivert.util.RunAnywhere;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.util.SafeSubscriber;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.item.data.Mineral;
import com.garrotia.projectx.item.data.Muffin;
import com.garrotia.projectx.town.Log;
import com.garrotia.projectx.town.data.GateObject;
import com.garrotia.projectx.town.data.MineralAddingDialogInfo;
import com.garrotia.projectx.town.data.SubtierInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Displays and manages the list of subtier slots for the active gate.
 */
public class GatePanel extends UserInterfaceWindow
    implements Tickable
{
    public GatePanel (ProjectXContext ctx, MineralAddingDialogInfo info, MineralAddingDialog dialog)
    {
        super(ctx, false, "ui/dropbox/interface_gate.dat");
        // The formatter receives a millisecond remainder rather than a real date, so GMT keeps the
        // local zone offset from shifting the hours it prints.
        _sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The listener is only built here; objectAvailable registers it, and wasRemoved
        // unregisters it only when a gate object was received, which keeps the two calls paired.
        _serverObjListener = new AttributeChangeListener() {
            @Override public void attributeChanged (AttributeChangedEvent event) {
                String name = event.getName();
                if ("baseMineralDepositCost".equals(name) ||
                    "deeperMineralDepositCost".equals(name) ||
                    "gateSubsidyFeePercent".equals(name)) {
                    refresh();
                }
            }
        };

        _ctx = ctx;
        _info = info;
        _dialog = dialog;
        _msgs = _ctx.getMessageManager().getBundle("town");

        GateSummary gateSum = _ctx.getServerObject().gates.get(_info.gateId);
        ServerObject.GateObjectInfo gateInfo = _ctx.getServerObject().gateObjects.get(_info.gateId);
        // Returning here skips the subscription, so objectAvailable and therefore show are never
        // reached and the window never appears.
        if (gateSum == null || gateInfo == null) {
            Log.log.warning("Invalid gate", "gateId", _info.gateId);
            return;
        }
        _interface.setText("title", _msgs.xlate(gateSum.getName()));
        _countdown = (Label) getComponent("countdown");

        _interface.addListener("dismiss", new ActionListener() {
            @Override public void actionPerformed (ActionEvent event) {
                _dialog.dismiss();
            }
        });

        _subtierSelect.addListener(new ActionListener() {
            @Override public void actionPerformed (ActionEvent event) {
                _dialog.tierChanged();
            }
        });

        Container subtiers = (Container) getComponent("subtiers");
        // Each row's constructor adds its toggle to _subtierSelect, so rows 0 to 5 become group
        // indices 0 to 5, and the core toggle, added afterwards, becomes index 6.
        for (int ii = 0; ii < 6; ++ii) {
            SubtierUI subtier = new SubtierUI(ctx, ii);
            _subtiers.add(subtier); subtiers.add(subtier);
        }
        _core = new CoreUI(ctx);
        subtiers.add(_core);

        // The same ObjListener is passed as both subscriber and event listener, so it receives
        // objectAvailable and then the gate object's attribute and set events.
        _safesub = new SafeSubscriber<GateObject>(gateInfo.oid, _listener, _listener);
        _safesub.subscribe(_ctx.getDObjectManager());
    }

    @Override public void tick (float elapsed) {
        long now = _ctx.getClient().toServerTime(RunAnywhere.currentTimeMillis());
        // The countdown is clamped at zero after launch. For example, a diff of 97,445,000 ms
        // gives days 1 and remainder 11,045,000, which prints as "01:03:04:05".
        long diff = Math.max(0, _gateObj.launchTime - now);
        // whole days are shown separately, the rest is formatted as a time of day
        long days = diff / DAY, remainder = diff % DAY;
        _countdown.setText((days < 10 ? "0" : "") + days + _sdf.format(remainder));
    }

    public int costAtTier (Multiset<Muffin> muffins)
    {
        // Returns 0 until the gate object has arrived.
        return _gateObj == null ? 0 :
            _gateObj.calculateCost(getSelectedSubtier(), _ctx.getServerObject(), muffins);
    }

    public int subsidyCost (int[] crowns)
    {
        int subtier = getSelectedSubtier();
        // Also returns 0 when no toggle is selected, so callers get no subsidy before a choice
        // exists.
        return _gateObj == null || -1 == subtier ? 0 :
            _gateObj.calculateSubsidyCost(subtier, _ctx.getServerObject(), crowns);
    }

    public int getSelectedSubtier ()
    {
        // Returns -1 when nothing is selected, 0 to 5 for a subtier, and 6 for the core.
        return _subtierSelect.getSelectedIndex();
    }

    /**
     * All rows are updated before the selection check, so toggle enabled states are current before
     * a default is chosen; the dialog is told last.
     */
    protected void refresh ()
    {
        for (int ii = 0; ii < 6; ++ii) {
            refreshSubtier(ii);
        }
        _core.update(_gateObj);
        checkSelection();
        _dialog.tierChanged();
    }

    protected void refreshSubtier (int subtier)
    {
        // The gate's subtiers set is looked up by the row index, the same Integer key that
        // entryUpdated casts.
        _subtiers.get(subtier).update(_gateObj, _gateObj.subtiers.get(subtier));
    }

    protected void checkSelection ()
    {
        // A default is picked only when nothing is selected, so a player's existing choice
        // survives every refresh; a defaultSubtier of -1 leaves the selection empty.
        if (-1 == _subtierSelect.getSelectedIndex()) {
            int toSelect = _gateObj.defaultSubtier();
            if (toSelect != -1) {
                _subtierSelect.setSelectedIndex(toSelect);
                final Component comp = toSelect == 6 ? _core :
                    _subtiers.get(toSelect);
                // The scroll is posted to the app's run queue, so it runs on a later pass instead
                // of inside the current refresh.
                _ctx.getApp().getRunQueue().postRunnable(new Runnable() {
                    @Override public void run () {
                        comp.scrollRectToVisible(0, 0, 10, 10);
                    }
                });
            }
        }
    }

    protected void show ()
    {
        pack();
        // Places the window at the left edge, centred vertically. For example, a display height of
        // 768 and a window height of 400 give y = 184.
        setLocation(0, (_ctx.getRoot().getDisplayHeight() - getHeight()) / 2);
        _ctx.getRoot().addWindow(this, true);
    }

    @Override protected void wasAdded ()
    {
        super.wasAdded();
        _ctx.getRoot().addTickParticipant(this);
    }

    /**
     * Reverses the tick registration from wasAdded and the server-object listener and subscription
     * set up for the gate object.
     */
    @Override protected void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getRoot().removeTickParticipant(this);
        if (_gateObj != null) {
            _ctx.getServerObject().removeListener(_serverObjListener);
        }
        _safesub.unsubscribe(_ctx.getDObjectManager());
    }

    protected class ObjListener
        implements Subscriber<GateObject>, AttributeChangeListener, SetListener<DSet.Entry>
    {
        // from Subscriber<GateObject>
        public void objectAvailable (GateObject object) {
            // The gate object must be stored before refresh and show, because both read it.
            _gateObj = object;
            _ctx.getServerObject().addListener(_serverObjListener);
            refresh();
            show();
        }
        public void requestFailed (int oid, ObjectAccessException cause) {
            Log.log.warning("Failed to subscribe to GateObject", cause);
        }

        // from AttributeChangeListener
        public void attributeChanged (AttributeChangedEvent event) {
            String name = event.getName();
            // These attributes affect only the core row, so the six subtier rows are not redrawn.
            if ("coreCount".equals(name) ||
                "coreTotal".equals(name) ||
                "coreSubsidy".equals(name)) {
                _core.update(_gateObj);
                checkSelection();
                _dialog.tierChanged();
            }
        }

        // from SetListener<DSet.Entry>
        public void entryAdded (EntryAddedEvent<DSet.Entry> event) {
            // nothing
        }
        /**
         * The core row and the selection are rechecked on every subtier change. The dialog is
         * notified only when the changed entry is the selected subtier.
         */
        public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event) {
            String name = event.getName();
            if ("subtiers".equals(name)) {
                int subtier = (Integer) event.getKey();
                refreshSubtier(subtier);
                _core.update(_gateObj);
                checkSelection();
                if (subtier == getSelectedSubtier()) {
                    _dialog.tierChanged();
                }
            }
        }
        public void entryRemoved (EntryRemovedEvent<DSet.Entry> event) {
            // nothing
        }
    }

    protected class CoreUI extends UserInterface
    {
        /**
         * Field initializers run after the superclass constructor has loaded the layout, so this
         * lookup finds the toggle before the constructor body adds it to the group.
         */
        protected ToggleButton _select = (ToggleButton)getComponent("depth");
        protected Label _cost;

        public CoreUI (ProjectXContext ctx) {
            super(ctx, "ui/dropbox/parts/interface_core.dat");
            _subtierSelect.add(_select);
            _cost = (Label)getComponent("cost");
        }

        public void update (GateObject gateObj) {
            // The core row is hidden unless a deposit can be added at index 6 or the core is
            // already full.
            boolean addable = gateObj.canAdd(6);
            boolean filled = (gateObj.coreCount >= gateObj.coreTotal);
            boolean showing = addable || filled;
            setVisible(showing);
            if (!showing) {
                return;
            }

            setText("capacity_label", _msgs.get("m.capacity",
                String.valueOf(gateObj.coreCount), String.valueOf(gateObj.coreTotal)));
            // The bar is scaled to at most 300 pixels using float arithmetic. For example, 3 of 4
            // gives a width of 225.
            getComponent("capacity_bar").setPreferredSize(
                (int)(300.0F * gateObj.coreCount / gateObj.coreTotal), 10);

            _select.setEnabled(addable);
            if (!addable) {
                _select.setSelected(false);
            }
            _cost.setVisible(addable);
            if (addable) {
                // The calculated cost is negated for display, so a cost of 40 shows "-40" in the
                // Negative style, and -15 shows "+15" in the Positive style. Zero shows "+0".
                int cost = -1 * gateObj.calculateCost(
                    6, GatePanel.this._ctx.getServerObject(), Mineral.LUMINITE);
                _cost.setText((cost >= 0? "+" : "") + cost);
                _cost.setStyleConfig("Slot_Currency", "Color",
                    cost >= 0 ? "Positive" : "Negative");

            }
        }
    }

    protected class SubtierUI extends UserInterface
    {
        public SubtierUI (ProjectXContext ctx, int subtierIdx)
        {
            super(ctx, "ui/dropbox/parts/interface_subtier.dat");
            _ctx = ctx;
            _subtier = subtierIdx;
            setText("depth", _msgs.get("m.sub_depth" + (subtierIdx + 1)));
            setText("tier", _msgs.get("m.subtier", subtierIdx + 1));
            _select = (ToggleButton)getComponent("depth");
            _subtierSelect.add(_select);
            for (int ii = 0; ii < Mineral.COUNT; ++ii) {
                getComponent("count_" + ii).setTooltipText(ctx.xlate(
                    "item", "m." + Mineral.VALUES.get(ii).name().toLowerCase()));
            }
        }

        public void update (GateObject gateObj, SubtierInfo info) {
            // A remaining value of -1 marks a locked subtier, which shows the dungeon wrapper
            // instead of the muffin counts. A value of 0 means full: the counts are shown, but
            // nothing can be added.
            boolean locked = (-1 == info.remaining);
            boolean addable = info.remaining > 0;
            boolean isAdmin = _ctx.getPlayerObject().tokens.isAdmin();
            // Admins can select any subtier, including locked and full ones, though the depth
            // control still follows addable.
            boolean selectable = addable || isAdmin;
            setEnabled("depth", addable);
            setVisible("dungeon_wrapper", locked);
            setVisible("muffins", !locked);
            if (!locked) {
                // The first Mineral.COUNT muffin entries are minerals and the rest are alloys.
                // Capacity counts minerals plus remaining, so alloys never fill the bar. For
                // example, 30 minerals with 20 remaining show 30 of 50 and a 180-pixel bar.
                int mineralCount = 0;
                for (int ii = 0; ii < Mineral.COUNT; ++ii) {
                    int count = info.muffins[ii];
                    mineralCount += count;
                    setText("count_" + ii, String.valueOf(count));

                    Label costLabel = (Label)getComponent("cost_" + ii);
                    costLabel.setVisible(addable);
                    if (addable) {
                        int cost = -1 * gateObj.calculateCost(
                            _subtier, _ctx.getServerObject(), Mineral.VALUES.get(ii));
                        costLabel.setText((cost >= 0? "+" : "") + cost);
                        costLabel.setStyleConfig("Slot_Currency", "Color",
                            cost >= 0 ? "Positive" : "Negative");
                    }
                }
                int alloyCount = 0;
                for (int ii = Mineral.COUNT; ii < info.muffins.length; ++ii) {
                    alloyCount += info.muffins[ii];
                }
                int capacity = mineralCount + info.remaining;

                setText("capacity_label", _msgs.get("m.capacity",
                    String.valueOf(mineralCount), String.valueOf(capacity)));
                setText("alloycount", String.valueOf(alloyCount));
                getComponent("capacity_bar").setPreferredSize(
                    (int)(300.0F * mineralCount / capacity), 10);
            }
            _select.setEnabled(selectable);
            if (!selectable) {
                _select.setSelected(false);
            }

            // A null theme falls back to "unk" for both the message key and the icon path.
            String theme = Objects.firstNonNull(info.theme, "unk");
            setText("theme_name", _msgs.get("m.theme_" + theme));
            getComponent("theme_icon").setStyleConfig("Icon", "Image",
                "ui/icon/theme/" + theme + ".png");

            if (isAdmin) {
                updateAlloyTip(info);
            }
        }

        /**
         * Lists each alloy with a positive count as "NAME: count", separated by commas. When there
         * are none, the tooltip reads just "Alloys: ".
         */
        protected void updateAlloyTip (SubtierInfo info) {
            if (info.muffins == null) {
                return;
            }
            String tip = "";
            for (int ii = Mineral.COUNT; ii < Muffin.COUNT; ++ii) {
                if (info.muffins[ii] > 0) {
                    if (!"".equals(tip)) {
                        tip += ", ";
                    }
                    tip += Muffin.VALUES.get(ii).name() + ": " + info.muffins[ii];
                }
            }
            _select.setTooltipText("Alloys: " + tip);
        }

        protected ProjectXContext _ctx;
        protected int _subtier;
        protected ToggleButton _select;
    }

    protected GateObject _gateObj;
    protected ObjListener _listener = new ObjListener();
    protected List<SubtierUI> _subtiers = Lists.newArrayList();
    protected CoreUI _core;
    protected Label _countdown;
    protected ButtonGroup _subtierSelect = new ButtonGroup();
    protected MessageBundle _msgs;
    /**
     * The pattern starts with a colon so it follows the day count directly, for example "01" +
     * ":03:04:05".
     */
    protected SimpleDateFormat _sdf = new SimpleDateFormat(":HH:mm:ss");
    protected AttributeChangeListener _serverObjListener;
    protected ProjectXContext _ctx;
    protected MineralAddingDialogInfo _info;
    protected MineralAddingDialog _dialog;
    protected SafeSubscriber<GateObject> _safesub;

    /**
     * This is 86,400,000 ms, which fits in int arithmetic before being widened to long.
     */
    protected static final long DAY = 24 * 60 * 60 * 1000;
}
