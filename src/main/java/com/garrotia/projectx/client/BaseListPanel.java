/*
 * Shows a scrolling list of collapsible groups: each visible group is a header row, followed, when
 * the group is open and has entries, by its sorted entries and a trailing blank row. When added,
 * the panel clears _groups, lets the sort popup add its header, has the subclass add its groups,
 * then runs updateList. updateList asks the subclass to refill the groups, then InfoScrollingList
 * rebuilds the rows from the componentCount span recorded for each group. Search typing, the
 * collapse-all toggle and the clear button all lead back to updateList or toggleFilter. Open state
 * and sort choice go to ProjectXPrefs only when prefsName is non-null.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.StringUtil;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ScrollingList;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.KeyListener;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.projectx.client.ui.SortPopupMenu;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseListPanel extends UserInterface
    implements ActionListener, KeyListener, ProjectXCodes
{
    /**
     * One row of the list: it builds its own UI and reports a fixed height, which
     * InfoScrollingList uses instead of measuring the component.
     */
    public interface UIInfo extends Comparable<UIInfo>
    {
        public UserInterface createUI ();
        public int getUIHeight ();
    }

    /**
     * A group's header row; its entries live in infos and are only placed in the list while open
     * is true.
     */
    public class GroupInfo<T extends UIInfo>
        implements UIInfo
    {
        public String name;
        public String icon;
        public boolean open;
        public UIInfo header;
        /**
         * Keys are chosen by the subclass; closing the group passes this key set to clearMap.
         */
        public Map<Object, T> infos = Maps.newHashMap();

        /** The number of entries' UIs that this group currently occupies.**/
        public int componentCount = 0;

        public UserInterface createUI ()
        {
            // A group with no entries is drawn disabled; Selected marks the toggle pressed while
            // the group is collapsed.
            boolean enabled = infos.size() > 0;
            UserInterface ui = new UserInterface(
                    _ctx, "ui/recipes/parts/pill_recipe/interface_header.dat",
                    "Name", getTitle(),
                    "Icon", icon,
                    "Selected", !open && enabled,
                    "Enabled", enabled);

            // Listener to expand/contract the group.
            ui.addListener("categoryname", new ActionListener () {
                public void actionPerformed (ActionEvent event) {
                    // A pressed toggle means collapsed, so open is the inverse; groupUpdated then
                    // saves the preference and rebuilds only this group's rows.
                    open = !((ToggleButton)event.getSource()).isSelected();
                    groupUpdated(GroupInfo.this);
                }
            });

            // If we have an header, wrap the whole thing in another UI that pre-pends its own
            if(header != null) {
                // The combined UI's container holds the group header first and the extra header
                // below it, which is why getUIHeight adds both heights.
                UserInterface combined = new UserInterface(
                        _ctx, "ui/social/parts/interface_header_cont.dat");

                Container cont = (Container) combined.getComponent("cont");
                cont.add(ui);
                cont.add(header.createUI());
                ui = combined;
            }

            return ui;
        }

        public int getUIHeight ()
        {
            // A 24-pixel row plus any extra header, for example 24 + 22 = 46 with a sort-style
            // header.
            return 24 + (header != null ? header.getUIHeight() : 0);
        }

        public int compareTo (UIInfo other)
        {
            // Groups order by name; against any non-group value a group compares as greater.
            return (other instanceof GroupInfo) ? ComparisonChain.start()
                .compare(name, ((GroupInfo)other).name)
                .result() : 1;
        }

        public String getTitle ()
        {
            // Formats the translated group name with the current entry count.
            return _imsgs.get("m.group_count", _msgs.get(name), infos.size());
        }

        public List<T> getSortedList ()
        {
            // Copies the values so sorting by the entries' natural order never reorders the map.
            List<T> sorted = Lists.newArrayList(infos.values());
            Collections.sort(sorted);
            return sorted;
        }

        public boolean showGroup ()
        {
            // Empty groups are hidden unless the panel was built with showEmptyGroups.
            return _showEmptyGroups || !infos.isEmpty();
        }
    }

    public class BlankInfo
        implements UIInfo
    {
        public UserInterface createUI ()
        {
            return new UserInterface(_ctx, "ui/recipes/parts/pill_recipe/interface_blank.dat");
        }

        public int getUIHeight ()
        {
            return 18;
        }

        public int compareTo (UIInfo other)
        {
            // Blank rows tie with each other and compare as less than any other value.
            return (other instanceof BlankInfo) ? 0 : -1;
        }
    }

    public class InfoScrollingList
        extends ScrollingList<UIInfo, UserInterface>
    {
        public InfoScrollingList (ProjectXContext ctx)
        {
            super(ctx);
            _ctx = ctx;
        }

        @Override // from ScrollingList
        protected UserInterface createComponent (UIInfo info)
        {
            return info.createUI();
        }

        @Override // from ScrollingList
        protected void computeHeight (Entry<UIInfo, UserInterface> entry, Container cont)
        {
            // The height comes from the info rather than from laying out the component, so every
            // row has a fixed size.
            entry.height = entry.value.getUIHeight();
        }

        public void updateGroup (GroupInfo<? extends UIInfo> gi)
        {
            // getIndex finds the group's header row; it is -1 when the group currently has no
            // rows, for example because it was hidden while empty.
            int index = getIndex(gi);

            // anything not in the list yet will be -1, if so, we need to seek it out instead
            if (index == -1) {
                // Sums the spans of the groups before this one to find where its rows would begin;
                // for example, earlier spans of 1 and 5 give index 6. A group not in _groups
                // leaves index at -1, and nothing is added.
                int idx = 0;
                for (GroupInfo info : _groups) {
                    if (info == gi) {
                        index = idx;
                        break;
                    }
                    idx += info.componentCount;
                }
            } else {
                // Removes the old header, entries and blank, using the span recorded at the last
                // layout, before re-adding them.
                removeValuesAt(index, gi.componentCount);
            }

            if (index != -1) {
                addGroupAt(index, gi);
            }
        }

        public void updateGroups (List<GroupInfo<? extends UIInfo>> groups)
        {
            // Keeps the scroll position across a full rebuild.
            int oldValue = _model.getValue();

            removeValues();
            int index = 0;
            for (GroupInfo<? extends UIInfo> gi : groups) {
                index += addGroupAt(index, gi);
            }

            _model.setValue(oldValue);
        }

        /* Adds the list of entities associated with a group (and the group) at a particular index.
         * Returns the count of elements that were placed into the list, including the group and a
         * trailing blank.
         */
        protected int addGroupAt (int index, GroupInfo<? extends UIInfo> group)
        {
            // Span examples: hidden gives 0, closed gives 1, open with no entries gives 1, and
            // open with 3 entries gives 1 + 3 + 1 blank = 5.
            if (!group.showGroup()) {
                group.componentCount = 0;
            } else {
                addValue(index, group);
                group.componentCount = 1;
                if (group.open) {
                    List<? extends UIInfo> sorted = group.getSortedList();
                    addValues(index + group.componentCount, sorted);
                    group.componentCount += sorted.size();
                    // only follow groups that have entries with a blank
                    if (group.componentCount > 1) {
                        addValue(index + group.componentCount, new BlankInfo());
                        group.componentCount += 1;
                    }
                }
            }

            return group.componentCount;
        }

        protected ProjectXContext _ctx;
    }

    public class ListSort
        extends SortPopupMenu
    {
        public ListSort (ProjectXContext ctx, Window parent)
        {
            super(ctx, parent);
        }

        @Override
        public void updateSort ()
        {
            // Saves the sort only when the panel has a preferences name, then rebuilds so the
            // subclass can apply the new order.
            if (prefsName() != null) {
                ProjectXPrefs.setSortAction(prefsName(), _sortAction);
                ProjectXPrefs.setSortAscending(prefsName(), _ascending);
            }
            updateList();
        }
    }

    public BaseListPanel (ProjectXContext ctx, boolean showEmptyGroups)
    {
        // The layout file must supply every component looked up below, since each is cast without
        // a check. getBundle and createScrollingList run during construction, so overrides must
        // not rely on subclass fields.
        super(ctx, "ui/arsenal/interface.dat");
        _ctx = ctx;
        _imsgs = ctx.getMessageManager().getBundle("item");
        _msgs = ctx.getMessageManager().getBundle(getBundle());
        _showEmptyGroups = showEmptyGroups;

        // Hide the filter combo
        getComponent("filtercombo").setVisible(false);

        // setup the search area
        _search = (TextField) getComponent("searchfield");
        _search.setText("");
        _search.addListener(this);
        _search.setVisible(true);

        // set up the expand/collapse button
        _searchBtn = (ToggleButton) getComponent("searchbutton");
        _searchBtn.addListener(this);

        // and setup the "clear search" button
        _clearBtn = (Button) getComponent("clearbutton");
        _clearBtn.addListener(this);
        _clearBtn.setVisible(true);

        // set up the sheet...
        Component comp = getComponent("scroll");
        _scrolling = createScrollingList(ctx);
        _scrolling.setStyleConfigs(comp.getStyleConfigs());
        // The layout's scroll placeholder is swapped for the custom list, which keeps the
        // placeholder's styles.
        comp.getParent().replace(comp, _scrolling);

        // set up the "no items are present" notice
        _notice = (Label) getComponent("notice");
        _notice.setVisible(false);

        // show the crown container only if the panel asks for it
        getComponent("crown_container").setVisible(showCrowns());

        // Selection events from this group are routed to infoSelected; updateList empties it
        // before each rebuild.
        _rgroup = new ButtonGroup();
        _rgroup.addListener(this);
    }

    // from ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _search) {
            maybeUpdateSearch();
        } else if (source == _rgroup) {
            infoSelected();
        } else if (source == _searchBtn) {
            toggleFilter();
        } else if (source == _clearBtn) {
            _search.setText("");
            maybeUpdateSearch();
        }
    }

    // from KeyListener
    public void keyPressed (KeyEvent event)
    {
    }

    // from KeyListener
    public void keyReleased (KeyEvent event)
    {
        // Runs on every key release; maybeUpdateSearch rebuilds only when the lowercased text
        // actually changed.
        maybeUpdateSearch();
    }

    protected void maybeUpdateSearch ()
    {
        String str = _search.getText().toLowerCase();
        // _searchTerm starts null, so the first call always rebuilds.
        if (!str.equals(_searchTerm)) {
            _searchTerm = str;
            updateList();
        }
    }

    protected boolean validSearch (String name)
    {
        if (StringUtil.isBlank(_searchTerm)) {
            return true;
        }
        // A blank term matches everything; otherwise the match is a case-insensitive substring
        // test, so "ax" matches "Battleaxe", and a null name never matches.
        return (name == null) ? false : (name.toLowerCase().indexOf(_searchTerm) != -1);
    }

    /**
     * Toggle all the groups for a quick filtering of entries. Won't do anything below the
     * top level.
     */
    protected void toggleFilter ()
    {
        // Selected means collapse all: every open group is closed and only the scroll rows are
        // rebuilt, without asking the subclass to refill. Unselected opens every group and runs a
        // full updateList.
        if (_searchBtn.isSelected()) {
            clearMap();
            boolean update = false;
            for (GroupInfo info : _groups) {
                if (info.open) {
                    info.open = false;
                    update = true;
                    setOpenPref(info);
                }
            }
            if (update) {
                _scrolling.updateGroups(_groups);
                infoSelected();
            }
        } else {
            for (GroupInfo info : _groups) {
                info.open = true;
                setOpenPref(info);
            }
            updateList();
        }

        updateCollapseTip();
    }

    protected void updateMinimizeAll ()
    {
        // The button reads as collapsed unless some open group has entries, so having only empty
        // groups open still counts as collapsed.
        boolean selected = true;

        for (GroupInfo info : _groups) {
            if (info.open && info.infos.size() > 0) {
                selected = false;
                break;
            }
        }

        _searchBtn.setSelected(selected);
        updateCollapseTip();
    }

    protected void updateCollapseTip ()
    {
        _searchBtn.setTooltipText(
                _imsgs.get(_searchBtn.isSelected() ? "m.expand_all" : "m.collapse_all"));
    }

    protected void updateList ()
    {
        // Order matters: buttons are cleared, the subclass refills groups, rows are rebuilt, the
        // collapse button is synced, and then selection listeners run.
        _rgroup.removeAll();

        updateGroups(_groups);
        _scrolling.updateGroups(_groups);

        updateMinimizeAll();

        infoSelected();
    }

    @Override // from UserInterface
    protected void wasAdded ()
    {
        super.wasAdded();
        // Groups are rebuilt each time the panel is added; the sort header is added before
        // createGroups, so it stays the first row.
        _groups.clear();

        createSortPopup();

        // let the subclass fill in its groups, then populate the list
        createGroups(_groups);
        updateList();
    }

    protected InfoScrollingList createScrollingList (ProjectXContext ctx)
    {
        return new InfoScrollingList(ctx);
    }

    protected void groupUpdated (GroupInfo<? extends UIInfo> gi)
    {
        // Closing a group drops its entries' keys from the subclass's map via clearMap.
        if (!gi.open) {
            clearMap(gi.infos.keySet());
        }
        setOpenPref(gi);
        updateMinimizeAll();

        _scrolling.updateGroup(gi);
        infoSelected();
    }

    /**
     * Make sure the given group is visible and snap the list to bring it into view.
     */
    protected void showGroup (GroupInfo<? extends UIInfo> gi)
    {
        if (!gi.open) {
            gi.open = true;
            groupUpdated(gi);
        }

        _scrolling.snapToValue(gi);
    }

    protected abstract void createGroups (List<GroupInfo<? extends UIInfo>> groups);

    protected boolean getOpenPref (GroupInfo gi)
    {
        String panel = prefsName();
        // Without a preferences name, groups default to open.
        return (panel == null) ? true : ProjectXPrefs.isGroupOpen(panel, gi.name);
    }

    protected void setOpenPref (GroupInfo gi)
    {
        String panel = prefsName();
        if (panel != null) {
            ProjectXPrefs.setGroupOpen(panel, gi.name, gi.open);
        }
    }

    protected void setTitle (String title)
    {
        ((Label) getComponent("title")).setText(title);
    }

    protected abstract void infoSelected ();
    protected abstract String getBundle ();
    protected abstract void clearMap ();
    protected abstract void clearMap (Iterable<Object> infos);
    protected abstract void updateGroups (List<GroupInfo<? extends UIInfo>> groups);

    protected void createSortPopup ()
    {
        List<String> options = sortOptions();
        if (options != null) {
            _listSort = new ListSort(_ctx, getWindow());
            for (String option : options) {
                _listSort.addMenuItem(getBundle(), option);
            }
            if (prefsName() != null) {
                _listSort.setSortAction(ProjectXPrefs.getSortAction(prefsName()));
                _listSort.setAscending(ProjectXPrefs.isSortAscending(prefsName()));
            }
            // The sort header only appears when the subclass supplies sort options.
            _groups.add(new SortHeader());
        }
    }

    protected List<String> sortOptions ()
    {
        return null;
    }

    protected boolean showCrowns ()
    {
        return false;
    }

    protected abstract String prefsName ();

    protected class SortHeader
        extends GroupInfo<UIInfo>
    {
        @Override // from GroupInfo
        public UserInterface createUI ()
        {
            // The label shows the current sort action, translated through the panel's bundle.
            UserInterface ui = new UserInterface(
                    _ctx, "ui/social/parts/interface_header.dat",
                    "Options Label", _ctx.xlate("projectx", MessageBundle.tcompose(
                        "m.sort_type",
                        _msgs.get("m." + _listSort.getSortAction()))),
                    "Show Information", false);

            ui.addListener(new MouseAdapter() {
                @Override
                public void mouseClicked (MouseEvent event) {
                    // A click anywhere on the header opens the sort menu at the click point.
                    _listSort.popup(event.getX(), event.getY(), false);
                }
            });
            return ui;
        }

        @Override // from GroupInfo
        public int getUIHeight ()
        {
            return 22;
        }

        @Override // from GroupInfo
        public boolean showGroup ()
        {
            // The sort header stays visible even though it never has entries.
            return true;
        }
    }

    protected ListSort _listSort;
    protected boolean _showEmptyGroups = true;
    protected String _searchTerm;
    protected MessageBundle _msgs;
    protected MessageBundle _imsgs;
    protected ProjectXContext _ctx;
    protected TextField _search;
    protected ToggleButton _searchBtn;
    protected Button _clearBtn;
    protected InfoScrollingList _scrolling;
    protected Label _notice;
    protected ButtonGroup _rgroup;
    protected List<GroupInfo<? extends UIInfo>> _groups = Lists.newArrayList();
}
