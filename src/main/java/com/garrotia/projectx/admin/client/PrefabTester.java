package com.garrotia.projectx.admin.client;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.samskivert.swing.GroupLayout;
import com.samskivert.swing.Spacer;
import com.samskivert.swing.util.SwingUtil;
import com.samskivert.util.QuickSort;
import com.garrotia.projectx.client.chat.FeedbackListener;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Allows one to place dungeon prefabs over and over again to test them.
 */
public class PrefabTester extends AdminTool
    implements ActionListener
{
    public PrefabTester (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "prefab_tester");
        add(new JLabel("Loading..."));
    }

    @Override
    public void addNotify ()
    {
        super.addNotify();

        // fetch data from the server
        if (_nameToProto == null) {
            // An empty map marks the request as in flight so repeated addNotify calls don't
            // refetch; stays non-null after success.
            _nameToProto = Collections.emptyMap();
            _ctx.getClient().requireService(ProjectXAdminService.class).getPrefabInfo(
                new FeedbackListener(_ctx, "admin") {
                public void requestProcessed (Object result) {
                    gotData((List<?>)result);
                }
                public void requestFailed (String cause) {
                    super.requestFailed(cause);
                    // Resetting to null lets the next addNotify retry the fetch.
                    _nameToProto = null; // we are null again
                }
            });
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object src = event.getSource();
        // Toggling DEV or changing prototype swaps the prefab list shown for the selected
        // prototype.
        if (src == _proto || src == _dev) {
            updateFabs();

        } else if (src == _go) {
            // The combo shows translated names, so the selection is mapped back to the prototype
            // key before sending.
            _ctx.getClient().requireService(ProjectXAdminService.class).testPrefab(
                _nameToProto.get(_proto.getSelectedItem()), (String)_fab.getSelectedItem(),
                (Integer) _depth.getValue(), new FeedbackListener(_ctx, "admin"));
        }
    }

    protected void gotData (List<?> data)
    {
        // extract the three data structures and sort the prefab lists
        Map<String, String> protoToFabset = (Map<String, String>)data.get(0);
        // Elements 0, 1 and 2 must be the prototype-to-fabset map, the fabset lists and the dev
        // fabset lists, in that order.
        Map<String, List<String>> fabsetInfo = (Map<String, List<String>>)data.get(1);
        Map<String, List<String>> devsetInfo = (Map<String, List<String>>)data.get(2);
        Map<String, String[]> fabsets = unpackFabs(fabsetInfo);
        Map<String, String[]> devsets = unpackFabs(devsetInfo);

        // map proto translations to real names
        MessageBundle msgs = _ctx.getMessageManager().getBundle("dungeon");

        // finally convert fabset references to direct mappings
        _protoToFabs = Maps.newHashMap();
        _protoToDevs = Maps.newHashMap();
        _nameToProto = Maps.newHashMap();
        for (Map.Entry<String, String> entry : protoToFabset.entrySet()) {
            String proto = entry.getKey();
            // A fabset missing from either map yields a null array here, which later builds an
            // empty prefab menu.
            _protoToFabs.put(proto, fabsets.get(entry.getValue()));
            _protoToDevs.put(proto, devsets.get(entry.getValue()));

            // Two prototypes with the same translated name collide, and the later one replaces the
            // earlier in the menu.
            String name = msgs.exists("m." + proto) ? msgs.get("m." + proto) : proto;
            _nameToProto.put(name, proto);

        }

        // clear out our old contents and build the real interface
        removeAll();

        // only show the dev prefabs on a dev deployment
        if (!DeploymentConfig.isDevDeployment()) {
            // The checkbox stays unselected when hidden, so only regular prefabs are offered.
            _dev.setVisible(false);
        }

        add(new JLabel("Prototype:"), GroupLayout.FIXED);
        add(_proto, GroupLayout.FIXED);
        add(new JLabel("Prefab:"), GroupLayout.FIXED);
        add(_fab, GroupLayout.FIXED);

        add(GroupLayout.makeButtonBox(new Component[] { _dev, new JLabel("Depth:"), _depth, _go }),
            GroupLayout.FIXED);
        add(new Spacer(1,1));

        // sort the prototypes by name and fill out the prototype menu
        String[] names = Iterables.toArray(_nameToProto.keySet(), String.class);
        // Sorts on the part before '|', then the rest as text, case-insensitively.
        QuickSort.sort(names, new NameComparator('|', false));
        _proto.setModel(new DefaultComboBoxModel(names));
        _proto.setMaximumRowCount(21);
        _fab.setMaximumRowCount(21);

        // Listeners are attached after the model is set, and each call to gotData adds them again.
        _proto.addActionListener(this);
        _go.addActionListener(this);
        _dev.addActionListener(this);

        // set up the initial prefab list
        updateFabs();

        SwingUtil.refresh(this);
    }

    protected Map<String, String[]> unpackFabs (Map<String, List<String>> fabsetInfo)
    {
        // Prefab names sort by the part before ':' then by the number after it, so "cave:2"
        // precedes "cave:10"; a non-numeric suffix counts as 0.
        NameComparator comp = new NameComparator(':', true);
        Map<String, String[]> fabsets = Maps.newHashMap();
        for (Map.Entry<String, List<String>> entry : fabsetInfo.entrySet()) {
            String[] fabs = Iterables.toArray(entry.getValue(), String.class);
            QuickSort.sort(fabs, comp);
            fabsets.put(entry.getKey(), fabs);
        }
        return fabsets;
    }

    protected void updateFabs ()
    {
        Map<String, String[]> map = _dev.isSelected() ? _protoToDevs : _protoToFabs;
        // With no selection, or an unknown prototype, the lookup gives null and the menu is empty.
        String[] fabs = map.get(_nameToProto.get(_proto.getSelectedItem()));
        _fab.setModel(fabs == null ? new DefaultComboBoxModel() : new DefaultComboBoxModel(fabs));
    }

    /** Compares names split on an arbitrary character, sorting by the first segment and then
     * either by the second segment or by the integer value of the second segment. */
    protected static class NameComparator implements Comparator<String>
    {
        // constructs a comparator that splits the name on split and sorts by either the entirety
        // of the second segment or by its integer value (zero if it isn't one)
        public NameComparator (char split, boolean number)
        {
            _split = split;
            _number = number;
        }

        public int compare (String s1, String s2)
        {
            int cmp = String.CASE_INSENSITIVE_ORDER.compare(base(s1), base(s2));
            if (cmp == 0) {
                // Numeric mode compares parsed suffixes; equal bases with unparseable suffixes
                // compare equal.
                cmp = _number ? extInt(s1).compareTo(extInt(s2)) :
                    String.CASE_INSENSITIVE_ORDER.compare(ext(s1), ext(s2));
            }
            return cmp;
        }

        protected String base (String s)
        {
            int dex = s.indexOf(_split);
            return (dex == -1) ? s : s.substring(0, dex);
        }

        protected String ext (String s)
        {
            int dex = s.indexOf(_split);
            // A name without the split character has an empty suffix, which sorts first in text
            // mode.
            return (dex == -1) ? "" : s.substring(dex+1);
        }

        protected Integer extInt (String s)
        {
            try {
                return Integer.parseInt(ext(s));
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }

        protected char _split;
        protected boolean _number;
    }

    protected JComboBox _proto = new JComboBox();
    protected JComboBox _fab = new JComboBox();
    /**
     * Depth starts at 1 and is limited to 1 through 30 in steps of 1.
     */
    protected JSpinner _depth = new JSpinner(new SpinnerNumberModel(1, 1, 30, 1));
    protected JButton _go = new JButton("go");
    protected JCheckBox _dev = new JCheckBox("DEV");

    protected Map<String, String> _nameToProto;
    protected Map<String, String[]> _protoToFabs;
    protected Map<String, String[]> _protoToDevs;
}
