/*
 * Shows a live tree of the server's places and parties from a subscribed browser object. It lets
 * an admin search for a player by name and move into a selected place, or join or watch a selected
 * party. objectAvailable fills the tree; set events then add, update or remove single nodes, and
 * _nodes maps each entry key to its tree node. Places are grouped under a scene title plus
 * instance label, and parties under their gate name. getNode creates these grouping nodes on
 * demand, and entryRemoved drops them when their last child goes. Selection changes and location
 * changes both call updateButtons.
 */
package com.garrotia.projectx.admin.client;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.samskivert.swing.GroupLayout;
import com.samskivert.swing.event.DocumentAdapter;
import com.samskivert.util.StringUtil;
import com.garrotia.crowd.client.LocationAdapter;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.admin.Log;
import com.garrotia.projectx.admin.data.PartySummary;
import com.garrotia.projectx.admin.data.PlaceBrowserObject;
import com.garrotia.projectx.admin.data.PlaceSummary;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.projectx.util.ProjectXUtil;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.data.ScenePlace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PlaceBrowser extends SubscriberTool<PlaceBrowserObject>
    implements TreeSelectionListener, ActionListener, SetListener, DungeonCodes
{
    public PlaceBrowser (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "place_browser");

        _dmsgs = _ctx.getMessageManager().getBundle("dungeon");

        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        root.add(_places = new DefaultMutableTreeNode(_msgs.get("m.places")));
        root.add(_parties = new DefaultMutableTreeNode(_msgs.get("m.parties")));

        // Passing true to DefaultTreeModel makes leafness depend on allowsChildren. Grouping nodes
        // therefore show as folders even when empty, while summary nodes, created with false, show
        // as leaves.
        add(new JScrollPane(_tree = new JTree(_model = new DefaultTreeModel(root, true)) {
            @Override // from JTree
            public String getToolTipText (MouseEvent event) {
                // Walks from the hovered node up to the nearest summary. A place-group node shows
                // its TextSummary, a place shows its occupants joined by commas, and a party shows
                // its language and node. Hovering off any row gives a null path, and therefore no
                // tooltip.
                TreePath path = getPathForLocation(event.getX(), event.getY());
                Object summary = getSummary(path);
                if (summary instanceof PlaceSummary) {
                    return Joiner.on(", ").join(((PlaceSummary)summary).occupants);

                } else if (summary instanceof PartySummary) {
                    PartySummary party = (PartySummary)summary;
                    return party.getLanguage() + " " + party.getNodeName();

                } else if (summary instanceof TextSummary) {
                    return summary.toString();
                }
                return null;
            }
        }));
        _tree.setEditable(false);
        _tree.setRootVisible(false);
        // With the root hidden, rows 0 and 1 are the places and parties branches; expanding them
        // makes their children visible.
        _tree.expandRow(0);
        _tree.expandRow(1);
        TreeSelectionModel model = _tree.getSelectionModel();
        model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        model.addTreeSelectionListener(this);

        JPanel spanel = new JPanel();
        add(spanel, GroupLayout.FIXED);
        spanel.add(new JLabel(_msgs.get("m.search_for_knight")));
        spanel.add(_knight = new JTextField(15));
        _knight.getDocument().addDocumentListener(new DocumentAdapter() {
            public void documentChanged () {
                // Lowercases the typed text and, unless it is blank, selects the first match in
                // places, then in parties. A match is any occupant or member whose getNormal form
                // contains the text; for example, "ann" matches a normal form of "joanna". A blank
                // field leaves the selection untouched, and no match clears it.
                String name = _knight.getText().toLowerCase();
                if (StringUtil.isBlank(name)) {
                    return;
                }
                if (!searchForName(_places, name) && !searchForName(_parties, name)) {
                    _tree.clearSelection();
                }
            }

            protected boolean searchForName (DefaultMutableTreeNode top, String name) {
                // Looks exactly two levels down, at grouping nodes and then the summary nodes
                // under them, and stops at the first hit in tree order.
                for (int ii = 0, nn = top.getChildCount(); ii < nn; ii++) {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)top.getChildAt(ii);
                    for (int jj = 0, mm = parent.getChildCount(); jj < mm; jj++) {
                        DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode)parent.getChildAt(jj);
                        Object obj = node.getUserObject();
                        TreePath path = null;
                        if (obj instanceof PlaceSummary) {
                            for (Name occupant : ((PlaceSummary)obj).occupants) {
                                if (occupant.getNormal().contains(name)) {
                                    path = new TreePath(node.getPath());
                                    break;
                                }
                            }
                        } else {
                            for (Name member : ((PartySummary)obj).members) {
                                if (member.getNormal().contains(name)) {
                                    path = new TreePath(node.getPath());
                                    break;
                                }
                            }
                        }
                        if (path != null) {
                            _tree.setSelectionPath(path);
                            _tree.scrollPathToVisible(path);
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        JPanel bpanel = new JPanel();
        add(bpanel, GroupLayout.FIXED);
        bpanel.add(_join = new JButton(_msgs.get("m.join")));
        // Both buttons stay disabled until a selection lets updateButtons enable them.
        _join.setEnabled(false);
        _join.addActionListener(this);
        bpanel.add(_watch = new JButton(_msgs.get("m.watch")));
        _watch.setEnabled(false);
        _watch.addActionListener(this);
    }

    // from interface TreeSelectionListener
    public void valueChanged (TreeSelectionEvent event)
    {
        updateButtons();
    }

    // from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        // Both buttons share this handler. For a party, the watch flag is true only when the watch
        // button fired. A grouping node resolves to a TextSummary or null, and neither sends
        // anything.
        Object summary = getSelectedSummary();

        if (summary instanceof PlaceSummary) {
            PlaceSummary place = (PlaceSummary)summary;
            _ctx.getClient().requireService(ProjectXAdminService.class).
                moveToSceneInstance(place.getZoneId(), place.getInstanceId(), place.getSceneId(),
                    new FeedbackListener(_ctx, "admin"));

        } else if (summary instanceof PartySummary) {
            PartySummary party = (PartySummary)summary;
            _ctx.getClient().requireService(ProjectXAdminService.class).moveToParty(
                party.getNodeName(), party.getPartyOid(), event.getSource() == _watch,
                    new FeedbackListener(_ctx, "admin"));
        }
    }

    // from interface SetListener
    public void entryAdded (EntryAddedEvent event)
    {
        // Entries from any set other than "places" are treated as parties; the cast selects the
        // matching addNode overload.
        if (event.getName().equals("places")) {
            addNode((PlaceSummary)event.getEntry());
        } else {
            addNode((PartySummary)event.getEntry());
        }
    }

    // from interface SetListener
    @SuppressWarnings("unchecked")
    public void entryRemoved (EntryRemovedEvent event)
    {
        // determine the tree node
        DefaultMutableTreeNode node = _nodes.remove(event.getKey());
        // An unknown key is logged and ignored.
        if (node == null) {
            Log.log.warning("Missing place node for removed entry.", "event", event);
            return;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
        // Removes the whole grouping parent when this is its only child, so empty groups do not
        // linger.
        _model.removeNodeFromParent((parent.getChildCount() == 1) ? parent : node);
    }

    // from interface SetListener
    @SuppressWarnings("unchecked")
    public void entryUpdated (EntryUpdatedEvent event)
    {
        // determine the tree node
        DefaultMutableTreeNode node = _nodes.get(event.getEntry().getKey());
        if (node == null) {
            Log.log.warning("Missing place node for updated entry.", "event", event);
            return;
        }
        // Each node's toString reads userObject, so swapping in the new summary updates its label.
        // nodeChanged then redisplays it, but the node keeps its current position.
        node.setUserObject(event.getEntry());
        _model.nodeChanged(node);
    }

    @Override // from Component
    public void addNotify ()
    {
        super.addNotify();

        // A JTree shows tooltips only while registered with the ToolTipManager. Both the
        // registration and the location observer are tied to the component being displayed and are
        // undone in removeNotify.
        ToolTipManager.sharedInstance().registerComponent(_tree);

        _ctx.getLocationDirector().addLocationObserver(_locobs);
    }

    @Override // from Component
    public void removeNotify ()
    {
        super.removeNotify();

        ToolTipManager.sharedInstance().unregisterComponent(_tree);

        _ctx.getLocationDirector().removeLocationObserver(_locobs);
    }

    @Override // from SubscriberTool
    public void objectAvailable (PlaceBrowserObject object)
    {
        super.objectAvailable(object);

        // Fills both branches from the object's current sets; later changes arrive through the
        // SetListener methods.
        for (PlaceSummary place : object.places) {
            addNode(place);
        }
        for (PartySummary party : object.parties) {
            addNode(party);
        }
    }

    @Override // from SubscriberTool
    protected void unsubscribe ()
    {
        super.unsubscribe();

        // Reloading both branches makes the view drop the removed nodes. Clearing _nodes keeps
        // stale keys from matching after resubscribing.
        _places.removeAllChildren();
        _parties.removeAllChildren();
        _model.reload(_places);
        _model.reload(_parties);
        _nodes.clear();
    }

    @Override // from SubscriberTool
    protected int getOid ()
    {
        return ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).placeBrowserOid;
    }

    /**
     * Adds the specified place to the tree.
     */
    protected void addNode (final PlaceSummary place)
    {
        // first find the tree parent
        String name = _msgs.xlate(place.getName());
        // The translated name supplies a title for the group label and a subtitle for the child
        // label. For instance id 7 with three occupants, that gives the group "<title> 7" and the
        // child "<subtitle>: 3". Each added place overwrites the group's TextSummary, so its
        // tooltip reflects the latest place. The group label does not change, because getNode's
        // toString returns its fixed name.
        DefaultMutableTreeNode parent = getNode(_places,
            (ProjectXUtil.getSceneTitle(name) + " " + place.getInstanceId()));
        parent.setUserObject(new TextSummary(place.getLanguage() + " " + place.getNodeName()));

        // now create and insert the place node
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(place, false) {
            public String toString () {
                PlaceSummary place = (PlaceSummary)userObject;
                return ProjectXUtil.getSceneSubtitle(name) + ": " + place.occupants.size();
            }
        };
        String cstr = child.toString();
        int idx = 0, nn = parent.getChildCount();
        // Inserts after every sibling whose label sorts at or before this one, so ties keep
        // arrival order. Comparison is lexicographic, so "Hall: 10" sorts before "Hall: 9".
        for (; idx < nn && cstr.compareTo(parent.getChildAt(idx).toString()) >= 0; idx++);
        _model.insertNodeInto(child, parent, idx);
        _nodes.put(place.getKey(), child);
    }

    /**
     * Adds the specified party to the tree.
     */
    protected void addNode (final PartySummary party)
    {
        // first find the tree parent
        GateSummary gate = _ctx.getServerObject().gates.get(party.getGateId());
        // Groups by the gate found in the server object; an unknown gate id falls under a literal
        // "Unknown Gate" group.
        DefaultMutableTreeNode parent = getNode(_parties,
            (gate == null) ? "Unknown Gate" : _ctx.xlate("dungeon", gate.getName()));

        // now create and insert the party node
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(party, false) {
            public String toString () {
                PartySummary party = (PartySummary)userObject;
                // For floor 3, the label reads "B3F: " followed by the translated scene and the
                // comma-joined member names.
                return "B" + party.floor + "F: " + _dmsgs.xlate(party.scene) + ": " +
                    Joiner.on(", ").join(party.members);
            }
        };
        // Parties are appended in arrival order, not sorted.
        _model.insertNodeInto(child, parent, parent.getChildCount());
        _nodes.put(party.getKey(), child);
    }

    /**
     * Finds the child with the specified name, creating and inserting it in sorted order if
     * it does not yet exist.
     */
    protected DefaultMutableTreeNode getNode (DefaultMutableTreeNode parent, final String name)
    {
        // Relies on siblings already being in ascending label order. It returns an equal label, or
        // stops at the first greater one and inserts there. For example, with "A" and "C" present,
        // "B" goes in at index 1. New groups are expanded so their children are visible.
        int idx = 0, nn = parent.getChildCount();
        for (; idx < nn; idx++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(idx);
            int comp = name.compareTo(child.toString());
            if (comp == 0) {
                return child;
            } else if (comp < 0) {
                break;
            }
        }
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(name, true) {
            public String toString () {
                return name;
            }
        };
        _model.insertNodeInto(child, parent, idx);
        _tree.expandPath(new TreePath(child.getPath()));
        return child;
    }

    protected void updateButtons ()
    {
        Object summary = getSelectedSummary();
        if (summary instanceof PartySummary) {
            PartySummary party = (PartySummary)summary;
            // Join and watch are enabled unless the player is already in this party on this node;
            // Objects.equal tolerates null node names.
            boolean enable = _ctx.getPlayerObject().partyOid != party.getPartyOid() ||
                !Objects.equal(_ctx.getServerObject().nodeName, party.getNodeName());
            _join.setEnabled(enable);
            _watch.setEnabled(enable);
            return;
        }
        // Watching applies only to parties.
        _watch.setEnabled(false);

        if (summary instanceof PlaceSummary) {
            PlaceSummary place = (PlaceSummary)summary;
            PlayerObject player = _ctx.getPlayerObject();
            // Join is enabled when the player differs from the place in zone, instance or scene.
            _join.setEnabled(player.zoneId != place.getZoneId() ||
                player.instanceId != place.getInstanceId() ||
                ScenePlace.getSceneId(player) != place.getSceneId());
        } else {
            _join.setEnabled(false);
        }
    }

    protected Object getSelectedSummary ()
    {
        return getSummary(_tree.getSelectionPath());
    }

    protected Object getSummary (TreePath path)
    {
        if (path == null) {
            return null;
        }
        // Returns the deepest summary-typed user object on the path. Party group nodes hold a
        // plain String name, so selecting one walks past the branch to the root and yields null.
        for (int ii = path.getPathCount() - 1; ii >= 0; ii--) {
            Object object = ((DefaultMutableTreeNode)path.getPathComponent(ii)).getUserObject();
            if (object instanceof PlaceSummary || object instanceof PartySummary ||
                    object instanceof TextSummary) {
                return object;
            }
        }
        return null;
    }

    /**
     * Lets getSummary tell a place group's tooltip text apart from the plain String user objects
     * on other grouping nodes.
     */
    protected class TextSummary
    {
        public TextSummary (String text)
        {
            _text = text;
        }
        public String toString ()
        {
            return _text;
        }
        protected String _text;
    }

    /**
     * Button enablement depends on where the player is, so every location change re-evaluates it.
     */
    protected LocationAdapter _locobs = new LocationAdapter() {
        public void locationDidChange (PlaceObject plobj) {
            updateButtons();
        }
    };

    protected MessageBundle _dmsgs;

    protected JTree _tree;
    protected DefaultTreeModel _model;
    protected JTextField _knight;
    protected JButton _join, _watch;

    protected DefaultMutableTreeNode _places;
    protected DefaultMutableTreeNode _parties;
    /**
     * Holds both place and party entries in one map, keyed by each set entry's key.
     */
    protected Map<Comparable<?>, DefaultMutableTreeNode> _nodes = Maps.newHashMap();
}
