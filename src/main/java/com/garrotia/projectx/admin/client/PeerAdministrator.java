/*
 * Shows a panel where the operator picks a peer node from a combo box and then schedules or
 * cancels that node's shutdown. While the component is displayed, it observes the admin director
 * for the current AdminObject and listens to that object's "nodeInfo" set. When entries are added
 * or removed, it rebuilds the combo box. A change of selection, or an update to the selected node,
 * calls updateInfo, which looks up the node's NodeInfo and passes it to the ShutdownPanel. That
 * panel's button sends a schedule or cancel request through the admin service.
 */
package com.garrotia.projectx.admin.client;

import com.samskivert.swing.GroupLayout;
import com.samskivert.swing.VGroupLayout;
import com.garrotia.editor.swing.DraggableSpinner;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.admin.data.AdminObject;
import com.garrotia.projectx.admin.data.NodeInfo;
import com.garrotia.projectx.client.DObjectDirector;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.util.ProjectXContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Allows us to administer our peer servers in horrifying ways.
 */
public class PeerAdministrator extends AdminTool
    implements ActionListener, DObjectDirector.Observer<AdminObject>, SetListener<NodeInfo>
{
    /**
     * Places a fixed-height node selector row above a scrollable vertical box that holds the
     * shutdown panel. The combo box starts empty and is filled only after dobjectChanged supplies
     * an admin object.
     */
    public PeerAdministrator (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "peer_administrator");

        JPanel npanel = new JPanel();
        add(npanel, GroupLayout.FIXED);
        npanel.add(new JLabel(_msgs.get("m.node")));
        npanel.add(_nodeBox = new JComboBox());

        JPanel cont = GroupLayout.makeVBox(
            GroupLayout.NONE, GroupLayout.TOP, GroupLayout.STRETCH);
        add(new JScrollPane(cont));
        cont.add(_shutdownPanel = new ShutdownPanel());
    }

    /**
     * Fired by the node combo box, so the shutdown panel follows whichever node is chosen.
     */
    public void actionPerformed (ActionEvent event)
    {
        updateInfo();
    }

    /**
     * Moves the set listener from the old admin object to the new one, or just detaches on null.
     * The combo box listener is removed before updateNodeBox replaces the model and added back
     * afterwards, so the rebuild does not trigger actionPerformed; updateNodeBox calls updateInfo
     * itself.
     */
    public void dobjectChanged (AdminObject adminobj)
    {
        if (_adminObj != null) {
            _adminObj.removeListener(this);
            _nodeBox.removeActionListener(this);
        }
        if ((_adminObj = adminobj) != null) {
            _adminObj.addListener(this);
            updateNodeBox();
            _nodeBox.addActionListener(this);
        }
    }

    // from interface SetListener
    public void entryAdded (EntryAddedEvent<NodeInfo> event)
    {
        // Set events arrive for every set field of the admin object, so only "nodeInfo" changes
        // rebuild the node list.
        if (event.getName().equals("nodeInfo")) {
            updateNodeBox();
        }
    }

    // from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<NodeInfo> event)
    {
        // Refreshes only when the updated entry is the node currently shown, matched by comparing
        // the selected combo item with the entry's node name.
        if (event.getName().equals("nodeInfo") &&
            _nodeBox.getSelectedItem().equals(event.getEntry().getNodeName())) {
            updateInfo();
        }
    }

    // from interface SetListener
    public void entryRemoved (EntryRemovedEvent<NodeInfo> event)
    {
        // A removal rebuilds the list, which also resets the selection and therefore what the
        // shutdown panel shows.
        if (event.getName().equals("nodeInfo")) {
            updateNodeBox();
        }
    }

    @Override // from Component
    public void addNotify ()
    {
        super.addNotify();
        // Picks up whatever admin object the director already holds before registering for later
        // changes.
        dobjectChanged(_ctx.getAdminDirector().getDObject());
        _ctx.getAdminDirector().addObserver(this);
    }

    @Override // from Component
    public void removeNotify ()
    {
        super.removeNotify();
        // Passing null detaches this tool from the admin object and the combo box before it stops
        // observing the director.
        dobjectChanged(null);
        _ctx.getAdminDirector().removeObserver(this);
    }

    protected void updateNodeBox ()
    {
        // Copies node names in the set's iteration order into a fresh model. DefaultComboBoxModel
        // selects its first element when the array is non-empty, so updateInfo then shows the
        // first node.
        String[] nodes = new String[_adminObj.nodeInfo.size()];
        int idx = 0;
        for (NodeInfo info : _adminObj.nodeInfo) {
            nodes[idx++] = info.getNodeName();
        }
        _nodeBox.setModel(new DefaultComboBoxModel<String>(nodes));
        updateInfo();
    }

    protected void updateInfo ()
    {
        // Uses the selected name as the lookup key in the nodeInfo set.
        NodeInfo info = _adminObj.nodeInfo.get((String)_nodeBox.getSelectedItem());
        _shutdownPanel.update(info);
    }

    /**
     * Three horizontal rows plus a button, refilled on each update. A node with a pending shutdown
     * gets a read-only summary and a cancel button; otherwise the rows hold editable delay,
     * player-count, message and reboot inputs and a schedule button. The input widgets are created
     * once and re-added on each update, so their values persist when switching nodes.
     */
    protected class ShutdownPanel extends JPanel
        implements ActionListener
    {
        public ShutdownPanel ()
        {
            super(new VGroupLayout(GroupLayout.NONE, GroupLayout.STRETCH, 5, GroupLayout.CENTER));
            setBorder(BorderFactory.createTitledBorder(_msgs.get("m.shutdown")));

            add(_c1 = GroupLayout.makeHBox(GroupLayout.STRETCH));
            add(_c2 = GroupLayout.makeHBox(GroupLayout.STRETCH));
            add(_c3 = GroupLayout.makeHBox(GroupLayout.STRETCH));
            // Each spinner starts at 0, steps by 1 and is bounded to 0 through Integer.MAX_VALUE.
            _minDelay = new DraggableSpinner(0, 0, Integer.MAX_VALUE, 1);
            _maxDelay = new DraggableSpinner(0, 0, Integer.MAX_VALUE, 1);
            _earlyPlayers = new DraggableSpinner(0, 0, Integer.MAX_VALUE, 1);
            _message = new JTextField();
            _reboot = new JCheckBox();
            _reboot.setSelected(true);
            JPanel bpanel = new JPanel();
            add(bpanel);
            bpanel.add(_button = new JButton());
            _button.addActionListener(this);
        }

        public void update (NodeInfo info)
        {
            // Emptying all three rows first lets every call rebuild the layout from scratch;
            // validate then lays out the new children.
            _c1.removeAll();
            _c2.removeAll();
            _c3.removeAll();
            _info = info;
            // With no node selected the rows stay empty and the button is hidden.
            _button.setVisible(info != null);
            if (info == null) {
                validate();
                return;
            }
            if (info.willShutdown()) {
                // The short time style of the default locale shows only the time of day for both
                // shutdown bounds.
                DateFormat fmt = DateFormat.getTimeInstance(DateFormat.SHORT);
                _c1.add(new JLabel(_msgs.get("m.min_time") + " " +
                    fmt.format(info.minShutdownTime), JLabel.CENTER));
                _c1.add(new JLabel(_msgs.get("m.max_time") + " " +
                    fmt.format(info.maxShutdownTime), JLabel.CENTER));
                _c1.add(new JLabel(_msgs.get("m.early_players") + " " +
                    info.earlyShutdownPlayers, JLabel.CENTER));
                _c2.add(new JLabel(_msgs.get("m.message") + " " + info.shutdownMessage,
                    JLabel.CENTER));
                _c3.add(new JLabel(_msgs.get(info.reboot ? "m.reboot" : "m.shutdown"),
                    JLabel.CENTER));
                _button.setText(_msgs.get("m.cancel"));

            } else {
                _c1.add(GroupLayout.makeButtonBox(new Component[] {
                    new JLabel(_msgs.get("m.min_delay")), _minDelay }));
                _c1.add(GroupLayout.makeButtonBox(new Component[] {
                    new JLabel(_msgs.get("m.max_delay")), _maxDelay }));
                _c1.add(GroupLayout.makeButtonBox(new Component[] {
                    new JLabel(_msgs.get("m.early_players")), _earlyPlayers }));
                _c2.add(new JLabel(_msgs.get("m.message")), GroupLayout.FIXED);
                _c2.add(_message);
                _c3.add(GroupLayout.makeButtonBox(new Component[] {
                    new JLabel(_msgs.get("m.reboot")), _reboot }));
                _button.setText(_msgs.get("m.schedule"));
            }
            validate();
        }

        // from interface ActionListener
        public void actionPerformed (ActionEvent event)
        {
            // The button stays disabled until the server answers, so a second request cannot be
            // sent meanwhile. The FeedbackListener subclass re-enables it on both success and
            // failure. Whether to cancel or schedule is decided from the _info captured by the
            // last update, using the same willShutdown test that chose the button label.
            ProjectXAdminService service = _ctx.getClient().requireService(
                ProjectXAdminService.class);
            _button.setEnabled(false);
            FeedbackListener fl = new FeedbackListener(_ctx, "admin") {
                public void requestProcessed () {
                    super.requestProcessed();
                    _button.setEnabled(true);
                }
                public void requestFailed (String cause) {
                    super.requestFailed(cause);
                    _button.setEnabled(true);
                }
            };
            if (_info.willShutdown()) {
                service.cancelPeerShutdown(_info.getNodeName(), fl);
            } else {
                // Sends the checkbox, spinner and message values as they stand at the moment of
                // the click.
                service.schedulePeerShutdown(_info.getNodeName(), _reboot.isSelected(),
                    _minDelay.getIntValue(), _maxDelay.getIntValue(), _earlyPlayers.getIntValue(),
                    _message.getText(), fl);
            }
        }

        protected JPanel _c1, _c2, _c3;
        protected DraggableSpinner _minDelay;
        protected DraggableSpinner _maxDelay;
        protected DraggableSpinner _earlyPlayers;
        protected JTextField _message;
        protected JButton _button;
        protected JCheckBox _reboot;
        /**
         * The node last passed to update; actionPerformed reads it to choose and address its
         * request.
         */
        protected NodeInfo _info;
    }

    /** Our admin object, if we are subscribed. */
    protected AdminObject _adminObj;

    /**
     * Holds node name strings, which serve both as the displayed labels and as the nodeInfo lookup
     * keys.
     */
    protected JComboBox _nodeBox;
    protected ShutdownPanel _shutdownPanel;
}
