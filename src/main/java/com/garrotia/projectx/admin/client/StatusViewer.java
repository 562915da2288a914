/*
 * Shows one server node's status at a time from a subscribed StatusObject, whose nodeStatus set
 * holds one NodeStatus per node. A combo box lists the node names, and the selected node's figures
 * fill five titled label panels. The subscriber base class stores the object, then objectAvailable
 * fills the node list and only then starts listening to the box, and unsubscribe stops listening.
 * Changes to the nodeStatus set rebuild the list when a node is added or removed. They redraw the
 * panels when the selected node is updated. Durations are shown as h:mm:ss and averages with at
 * most two fraction digits.
 */
package com.garrotia.projectx.admin.client;

import com.samskivert.swing.GroupLayout;
import com.garrotia.presents.data.PresentsConMgrStats;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.admin.data.NodeStatus;
import com.garrotia.projectx.admin.data.PartyStats;
import com.garrotia.projectx.admin.data.QueueStats;
import com.garrotia.projectx.admin.data.SessionStats;
import com.garrotia.projectx.admin.data.StatusObject;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.util.ProjectXContext;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the server's current status snapshot.
 */
public class StatusViewer extends SubscriberTool<StatusObject>
    implements ActionListener, SetListener<NodeStatus>
{
    /**
     * Creates a new status viewer.
     */
    public StatusViewer (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "status_viewer");

        // shows the node selector
        JPanel npanel = new JPanel();
        // The FIXED constraint keeps the selector row from being stretched, and the scroll pane
        // added after it without a constraint takes the remaining space.
        add(npanel, GroupLayout.FIXED);
        npanel.add(new JLabel(_msgs.get("m.node")));
        // The box starts empty with no listener; objectAvailable fills it and registers this
        // viewer once the status object exists.
        npanel.add(_nodeBox = new JComboBox());

        // creates the stats panels
        JPanel cont = GroupLayout.makeVBox(
            GroupLayout.NONE, GroupLayout.TOP, GroupLayout.STRETCH);
        // The panels sit in a vertical box inside a scroll pane so they can be scrolled when they
        // are taller than the tool.
        add(new JScrollPane(cont));
        // The order of these adds sets the top-to-bottom order of the panels.
        cont.add(_connPanel = new ConnStatsPanel());
        cont.add(_queuePanel = new QueueStatsPanel());
        cont.add(_logonPanel = new SessionStatsPanel("m.logon_stats"));
        cont.add(_partyPanel = new PartyStatsPanel());
        cont.add(_otherPanel = new OtherStatsPanel());
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Any action from the node box, such as picking another node, redraws every panel for the
        // node now selected.
        updateStats();
    }

    // documentation inherited from interface SetListener<NodeStatus>
    public void entryAdded (EntryAddedEvent<NodeStatus> event)
    {
        // Events for other set fields of the status object are ignored.
        if (event.getName().equals("nodeStatus")) {
            // Adding or removing a node rebuilds the whole model, which also resets the selection
            // to the first node.
            updateNodeBox();
        }
    }

    // documentation inherited from interface SetListener<NodeStatus>
    public void entryRemoved (EntryRemovedEvent<NodeStatus> event)
    {
        if (event.getName().equals("nodeStatus")) {
            updateNodeBox();
        }
    }

    // documentation inherited from interface SetListener<NodeStatus>
    public void entryUpdated (EntryUpdatedEvent<NodeStatus> event)
    {
        // Updates to nodes other than the selected one are skipped, because no panel shows them;
        // the match compares the selected name with the entry's node name.
        if (event.getName().equals("nodeStatus") &&
            _nodeBox.getSelectedItem().equals(event.getEntry().getNodeName())) {
            updateStats();
        }
    }

    @Override // documentation inherited
    public void objectAvailable (StatusObject object)
    {
        // The base call stores the object in _dobj first, and updateNodeBox reads
        // _dobj.nodeStatus, so this order is required.
        super.objectAvailable(object);
        updateNodeBox();
        // The listener is registered here rather than in the constructor, so selection events
        // reach updateStats only after _dobj is set.
        _nodeBox.addActionListener(this);
    }

    /**
     * Updates the list of nodes in the node box.
     */
    protected void updateNodeBox ()
    {
        // The array is sized to the set, and names go in the set's iteration order.
        String[] nodes = new String[_dobj.nodeStatus.size()];
        int idx = 0;
        for (NodeStatus stats : _dobj.nodeStatus) {
            nodes[idx++] = stats.getNodeName();
        }
        // A model built from a non-empty array selects its first element, so an earlier choice is
        // lost: with "b" selected among "a" and "b", adding "c" makes "a" the selection again.
        _nodeBox.setModel(new DefaultComboBoxModel(nodes));
        updateStats();
    }

    /**
     * Updates the displayed stats.
     */
    protected void updateStats ()
    {
        // The selected name is used as the lookup key into the set; the cast is needed because the
        // box is untyped.
        NodeStatus stats = _dobj.nodeStatus.get((String)_nodeBox.getSelectedItem());
        _connPanel.update(stats.connStats);
        _queuePanel.update(stats.queueStats);
        _logonPanel.update(stats.logonStats);
        _partyPanel.update(stats.partyStats);
        // This panel takes the whole NodeStatus because its figures are fields of the node status
        // itself rather than a nested stats object.
        _otherPanel.update(stats);
    }

    @Override // documentation inherited
    protected void unsubscribe ()
    {
        super.unsubscribe();
        // The listener is dropped after the base class has unsubscribed and cleared _dobj, so box
        // events no longer trigger updateStats.
        _nodeBox.removeActionListener(this);
    }

    // documentation inherited
    protected int getOid ()
    {
        // The object id comes from the client's bootstrap data, and subscribe passes it to the
        // subscriber it creates.
        return ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).statusOid;
    }

    /**
     * Stats panel for session stats.
     */
    protected class SessionStatsPanel extends JPanel
    {
        public SessionStatsPanel (String title)
        {
            // The grid has two columns and as many rows as needed, so the six labels fill three
            // rows in add order, with _added and _removed sharing the first row.
            super(new GridLayout(0, 2));
            setBorder(BorderFactory.createTitledBorder(_msgs.get(title)));
            add(_added = new JLabel());
            add(_removed = new JLabel());
            add(_current = new JLabel());
            add(_maximum = new JLabel());
            add(_averageDuration = new JLabel());
            add(_maximumDuration = new JLabel());
        }

        /**
         * Updates the displayed session stats.
         */
        public void update (SessionStats stats)
        {
            _added.setText(_msgs.get("m.added", String.valueOf(stats.added)));
            _removed.setText(_msgs.get("m.removed", String.valueOf(stats.removed)));
            // The current count is computed by SessionStats rather than read from a field.
            _current.setText(_msgs.get("m.current", String.valueOf(stats.getCurrent())));
            _maximum.setText(_msgs.get("m.maximum", String.valueOf(stats.maximum)));

            // Durations are converted to h:mm:ss text by getDurationString.
            _averageDuration.setText(_msgs.get(
                "m.average_duration", getDurationString(stats.getAverageDuration())));
            _maximumDuration.setText(_msgs.get(
                "m.maximum_duration", getDurationString(stats.maximumDuration)));
        }

        protected JLabel _added, _removed, _current, _maximum, _averageDuration, _maximumDuration;
    }

    /**
     * Displays the queue stats.
     */
    protected class QueueStatsPanel extends SessionStatsPanel
    {
        public QueueStatsPanel ()
        {
            super("m.queue_stats");
            // This seventh label goes after the base constructor's six, in the left column of a
            // fourth row.
            add(_abandoned = new JLabel());
        }

        @Override // documentation inherited
        public void update (SessionStats stats)
        {
            super.update(stats);

            // The cast relies on updateStats passing stats.queueStats to this panel.
            QueueStats qstats = (QueueStats)stats;
            _abandoned.setText(_msgs.get(
                "m.abandoned", String.valueOf(qstats.getPercentAbandoned())));
        }

        protected JLabel _abandoned;
    }

    /**
     * Displays the party stats.
     */
    protected class PartyStatsPanel extends SessionStatsPanel
    {
        public PartyStatsPanel ()
        {
            super("m.party_stats");
            add(_averageFloors = new JLabel());
        }

        @Override // documentation inherited
        public void update (SessionStats stats)
        {
            super.update(stats);

            // The cast relies on updateStats passing stats.partyStats to this panel.
            PartyStats pstats = (PartyStats)stats;
            _averageFloors.setText(_msgs.get(
                "m.average_floors", FLOAT_FORMAT.format(pstats.getAverageFloors())));
        }

        protected JLabel _averageFloors;
    }

    /**
     * Displays the connection manager's stats.
     */
    protected class ConnStatsPanel extends JPanel
    {
        public ConnStatsPanel ()
        {
            // Six labels give three rows of two, in add order.
            super(new GridLayout(0, 2));
            setBorder(BorderFactory.createTitledBorder(_msgs.get("m.conn_stats")));
            add(_messagesIn = new JLabel());
            add(_messagesOut = new JLabel());
            add(_bytesIn = new JLabel());
            add(_bytesOut = new JLabel());
            add(_outQueue = new JLabel());
            add(_overQueue = new JLabel());
        }

        /**
         * Updates the displayed connection stats.
         */
        public void update (PresentsConMgrStats stats)
        {
            _messagesIn.setText(_msgs.get("m.messages_in", String.valueOf(stats.msgsIn)));
            _messagesOut.setText(_msgs.get("m.messages_out", String.valueOf(stats.msgsOut)));
            _bytesIn.setText(_msgs.get("m.bytes_in", String.valueOf(stats.bytesIn)));
            _bytesOut.setText(_msgs.get("m.bytes_out", String.valueOf(stats.bytesOut)));
            _outQueue.setText(_msgs.get("m.out_queue", String.valueOf(stats.outQueueSize)));
            _overQueue.setText(_msgs.get("m.over_queue", String.valueOf(stats.overQueueSize)));
        }

        protected JLabel _messagesIn, _messagesOut, _bytesIn, _bytesOut;
        protected JLabel _outQueue, _overQueue;
    }

    /**
     * Displays the remaining stats.
     */
    protected class OtherStatsPanel extends JPanel
    {
        public OtherStatsPanel ()
        {
            // Sixteen labels fill eight rows, and each base/dungeon pair shares a row.
            super(new GridLayout(0, 2));
            setBorder(BorderFactory.createTitledBorder(_msgs.get("m.other_stats")));
            add(_usedMemory = new JLabel());
            add(_freeMemory = new JLabel());
            add(_totalMemory = new JLabel());
            add(_maxMemory = new JLabel());
            add(_baseTickers = new JLabel());
            add(_dungeonTickers = new JLabel());
            add(_baseTickRate = new JLabel());
            add(_dungeonTickRate = new JLabel());
            add(_baseScenes = new JLabel());
            add(_dungeonScenes = new JLabel());
            add(_baseActors = new JLabel());
            add(_dungeonActors = new JLabel());
            add(_baseTickParticipants = new JLabel());
            add(_dungeonTickParticipants = new JLabel());
            add(_load = new JLabel());
            add(_uptime = new JLabel());
        }

        public void update (NodeStatus stats)
        {
            // Used memory is total minus free, and each memory figure is divided by 1024 with
            // integer truncation. For example, total 3072 and free 1024 give (3072 - 1024) / 1024
            // = 2.
            _usedMemory.setText(_msgs.get(
                "m.used_memory", String.valueOf((stats.totalMemory - stats.freeMemory) / 1024)));
            _freeMemory.setText(_msgs.get("m.free_memory", String.valueOf(stats.freeMemory / 1024)));
            _totalMemory.setText(_msgs.get("m.total_memory", String.valueOf(stats.totalMemory /
                1024)));
            _maxMemory.setText(_msgs.get("m.max_memory", String.valueOf(stats.maxMemory / 1024)));
            _baseTickers.setText(_msgs.get("m.base_tickers", String.valueOf(stats.baseTickers)));
            _dungeonTickers.setText(_msgs.get(
                "m.dungeon_tickers", String.valueOf(stats.dungeonTickers)));
            _baseTickRate.setText(_msgs.get(
                "m.base_tick_rate", FLOAT_FORMAT.format(stats.getAverageBaseTickRate())));
            _dungeonTickRate.setText(_msgs.get(
                "m.dungeon_tick_rate", FLOAT_FORMAT.format(stats.getAverageDungeonTickRate())));
            _baseScenes.setText(_msgs.get("m.base_scenes", String.valueOf(stats.baseScenes)));
            _dungeonScenes.setText(_msgs.get(
                "m.dungeon_scenes", String.valueOf(stats.dungeonScenes)));
            _baseActors.setText(_msgs.get(
                "m.base_actors", FLOAT_FORMAT.format(stats.getAverageBaseActors())));
            _dungeonActors.setText(_msgs.get(
                "m.dungeon_actors", FLOAT_FORMAT.format(stats.getAverageDungeonActors())));
            _baseTickParticipants.setText(
                _msgs.get("m.base_tick_participants", FLOAT_FORMAT.format(
                    stats.getAverageBaseTickParticipants())));
            _dungeonTickParticipants.setText(
                _msgs.get("m.dungeon_tick_participants", FLOAT_FORMAT.format(
                    stats.getAverageDungeonTickParticipants())));
            // Load is printed raw, without FLOAT_FORMAT.
            _load.setText(_msgs.get("m.load", String.valueOf(stats.load)));
            // Uptime goes through the same h:mm:ss conversion as the session durations.
            _uptime.setText(_msgs.get("m.uptime", getDurationString(stats.uptime)));
        }

        protected JLabel _usedMemory, _freeMemory, _totalMemory, _maxMemory;
        protected JLabel _baseTickers, _dungeonTickers;
        protected JLabel _baseTickRate, _dungeonTickRate;
        protected JLabel _baseScenes, _dungeonScenes;
        protected JLabel _baseActors, _dungeonActors;
        protected JLabel _baseTickParticipants, _dungeonTickParticipants;
        protected JLabel _load, _uptime;
    }

    /**
     * Returns the string representation of the supplied duration.
     */
    protected static String getDurationString (long duration)
    {
        // The duration is taken as milliseconds and cut to whole seconds. Hours have no upper
        // bound, while minutes and seconds wrap at 60 and are padded. For example, 3,725,000
        // becomes 3725 s, which is 62 min and 1 h, giving "1:02:05".
        int seconds = (int)(duration / 1000L);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return hours + ":" +
            TIME_FORMAT.format(minutes % 60) + ":" + TIME_FORMAT.format(seconds % 60);
    }

    /** The available nodes. */
    protected JComboBox _nodeBox;

    /** The panels displaying the stats. */
    protected ConnStatsPanel _connPanel;
    protected QueueStatsPanel _queuePanel;
    protected SessionStatsPanel _logonPanel;
    protected PartyStatsPanel _partyPanel;
    protected OtherStatsPanel _otherPanel;

    /** Formats times for display. */
    protected static final DecimalFormat TIME_FORMAT = new DecimalFormat("00");

    /** Formats floats for display. */
    protected static final NumberFormat FLOAT_FORMAT = NumberFormat.getNumberInstance();
    static {
        // Values are capped at two fraction digits, so 2.3456 prints as "2.35" in an English
        // locale.
        FLOAT_FORMAT.setMaximumFractionDigits(2);
    }
}
