/*
 * Presents a tree of prefabs and directories as a flat Swing table, one row per visible directory
 * or prefab. Each Column constant yields a cell value for a prefab and, for a directory, a summary
 * built by walking its whole subtree with a Visitor. Row lookups, counts and row colours all go
 * through the shared _dir tree, which setPrefabs replaces and the expand column changes in place.
 * When a directory is expanded or collapsed, the model fires row insert or delete events sized by
 * the change in that directory's count. Column positions in the table are their enum ordinals, so
 * createTable and every lookup by index depend on the declaration order of the constants.
 */
package com.garrotia.projectx.dungeon.tools;

import com.google.common.base.CaseFormat;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.EnumMultiset;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.samskivert.swing.ScaledIcon;
import com.garrotia.math.Vector3f;
import com.garrotia.projectx.dungeon.config.Rarity;
import com.garrotia.projectx.dungeon.server.random.Prefab;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table model listing a directory tree of prefabs.
 */
class PrefabTableModel extends AbstractTableModel
{
    /**
     * Create a JTable to go with this model.
     */
    public JTable createTable ()
    {
        JTable table = new JTable(this);
        // Every cell without its own renderer gets the striped row background and a tooltip of its
        // full text, so text cut off by a narrow column can still be read on hover.
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent (
                    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                colorComp(comp, isSelected, row);
                ((JLabel)comp).setToolTipText(value == null ? null : String.valueOf(value));
                return comp;
            }
        });

        // The header tooltip comes from the Column at the same index, which works because VALUES
        // is in the same order as the model's columns.
        table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent (
                    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                ((JLabel)comp).setToolTipText(Column.VALUES.get(column).getToolTipText());
                return comp;
            }
        });

        TableColumnModel columnModel = table.getColumnModel();

        final TableColumn expandCol = columnModel.getColumn(Column.EXPAND.ordinal());
        // One BooleanTableCellEditor instance serves as both renderer and editor for the expand
        // column.
        final BooleanTableCellEditor booleanEditor = new BooleanTableCellEditor();
        expandCol.setCellRenderer(booleanEditor);
        expandCol.setCellEditor(booleanEditor);

        // the notes column shows an icon instead of text
        columnModel.getColumn(Column.NOTES.ordinal()).setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent (
                    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // An empty string is passed instead of the value so the label shows only an icon,
                // never the text of the warnings list.
                Component comp = super.getTableCellRendererComponent(
                        table, "", isSelected, hasFocus, row, column);
                // For a prefab row this is the prefab's warnings; for a directory row NOTES
                // returns the list built by arrange, so the cast holds for both kinds of row.
                @SuppressWarnings("unchecked") List<String> warnings = (List<String>)value;
                JLabel label = (JLabel)comp;
                // An empty list clears both icon and tooltip, a lone "isEditing" entry shows the
                // information icon, and anything else shows the error icon with one warning per
                // tooltip line.
                if (warnings.isEmpty()) {
                    label.setIcon(null);
                    label.setToolTipText(null);
                } else if (warnings.size() == 1 && warnings.get(0) == "isEditing") {
                    label.setIcon(_editIcon);
                    label.setToolTipText("This prefab is being edited now");
                } else {
                    label.setIcon(_warnIcon);
                    label.setToolTipText("<html>" + Joiner.on("<br>").join(warnings) + "</html>");
                }
                colorComp(comp, isSelected, row);
                return comp;
            }

            // Each icon is the look-and-feel option pane icon scaled down to 15 by 15 pixels so it
            // fits the 20 pixel column.
            protected Icon _editIcon = new ScaledIcon(UIManager.getIcon("OptionPane.informationIcon"), 15, 15);
            protected Icon _warnIcon = new ScaledIcon(UIManager.getIcon("OptionPane.errorIcon"), 15, 15);
        });

        // Runs after the custom renderers are set; configure sets only width and resizability, so
        // the renderers stay in place.
        for (Column col : Column.VALUES) {
            col.configure(columnModel.getColumn(col.ordinal()));
        }

        return table;
    }

    /**
     * Set the model data.
     */
    public void setPrefabs (Directory dir)
    {
        // Only when the new tree's root has the same name as the current one does copyExpansion
        // get called on the old tree with the new one, before the old tree is dropped.
        if (_dir.name.equals(dir.name)) {
            _dir.copyExpansion(dir);
        }
        _dir = dir;
        fireTableDataChanged();
    }

    /**
     * Expand or collapse all directories.
     */
    public void expandAll (boolean open)
    {
        _dir.expandAll(open);
        _dir.expanded = true; // but don't forget to expand the top
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount ()
    {
        return Column.VALUES.size();
    }

    @Override
    public int getRowCount ()
    {
        // The row count is whatever the root directory reports as its count, so it changes
        // whenever a directory is expanded or collapsed.
        return _dir.getCount();
    }

    /**
     * Get the prefab at the specified row, if any.
     */
    public Prefab getPrefabAt (int row)
    {
        // Rows that hold a directory give null here.
        Object o = _dir.getValue(row);
        return o instanceof Prefab ? (Prefab)o : null;
    }

    @Override
    public Object getValueAt (int row, int column)
    {
        Column c = Column.VALUES.get(column);
        // Any row value that is not a Prefab is cast to Directory, so the tree may hold only those
        // two kinds of object.
        Object value = _dir.getValue(row);
        if (value instanceof Prefab) {
            return c.getValue((Prefab)value);
        }
        return c.getValue((Directory)value);
    }

    @Override
    public String getColumnName (int column)
    {
        return String.valueOf(Column.VALUES.get(column));
    }

    @Override
    public boolean isCellEditable (int row, int column)
    {
        // Only directory rows in the expand column are editable, which is what lets setValueAt
        // cast the row's value to Directory without a check.
        return column == Column.EXPAND.ordinal() && _dir.getValue(row) instanceof Directory;
    }

    @Override
    public void setValueAt (Object val, int row, int column)
    {
        Directory d = (Directory)_dir.getValue(row);
        int oldCount = d.getCount();
        d.expanded = Boolean.TRUE.equals(val);
        int newCount = d.getCount();

        // The rows below the toggled directory shift by the change in its count. For example, a
        // directory at row 5 going from a count of 1 to 4 fires an insert of rows 6 through 8, and
        // collapsing it back fires a delete of the same rows.
        if (oldCount > newCount) {
            fireTableRowsDeleted(row + newCount, row + oldCount - 1);
        } else if (newCount > oldCount) {
            fireTableRowsInserted(row + oldCount, row + newCount - 1);
        }
    }

    /**
     * Each constant supplies the value shown for a prefab row; the value for a directory row comes
     * from the Visitor given by newVisitor, applied to the whole subtree.
     */
    protected enum Column {
        EXPAND (20, false) {
            @Override
            public String toString () {
                return "";
            }
            @Override
            public String getToolTipText () {
                return "Expand?";
            }
            @Override
            public Object getValue (Prefab fab) {
                return null;
            }
            @Override
            public Object getValue (Directory d) {
                // Gives the directory's expanded flag to the boolean renderer; prefab rows get
                // null and cannot be edited.
                return d.expanded;
            }
        },

        NOTES (20, false) {
            @Override
            public String toString () {
                return " !";
            }
            @Override
            public String getToolTipText () {
                return "Notes and warnings";
            }
            @Override
            public Object getValue (Prefab fab) {
                return fab.warnings;
            }
            @Override
            protected Visitor newVisitor () {
                // Counts every warning across the subtree, keeping duplicates, so arrange can put
                // the most frequent warnings first.
                return new CountingVisitor<String>() {
                    public void visit (Prefab fab) {
                        _counts.addAll(fab.warnings);
                    }
                    // Returns a list rather than a joined string because the NOTES renderer casts
                    // the value to List<String>.
                    public Object getValue () {
                        return arrange(_counts);
                    }
                };
            }
        },

        NAME (200) {
            @Override
            public Object getValue (Prefab fab) {
                return stripFabset(fab.filename);
            }
            @Override
            public Object getValue (Directory d) {
                return stripFabset(d.name);
            }
            // Drops everything up to and including the first platform separator, so with '/' as
            // the separator "a/b/c" becomes "b/c". A name with no separator is kept whole, since
            // indexOf gives -1 and the substring starts at 0.
            protected String stripFabset (String filename) {
                return filename.substring(filename.indexOf(File.separator) + 1);
            }
        },

        LAYER (100) {
            @Override
            public Object getValue (Prefab fab) {
                // Layer 0 shows blank; any other layer shows as its number, a colon and its name,
                // for example "3: " followed by the layer name.
                return fab.layer == 0 ? null : (String.valueOf(fab.layer) + ": " + fab.layerName);
            }
            @Override
            protected Visitor newVisitor () {
                // This visitor ignores every prefab and reports null, so directory rows always
                // leave the layer cell blank.
                return new Visitor() {
                    public void visit (Prefab fab) {
                        // do nothing
                    }
                    public Object getValue () {
                        return null;
                    }
                };
            }
        },

        TYPE (30) {
            @Override
            public Object getValue (Prefab fab) {
                // A type whose name is FOO_BAR is shown as FooBar.
                return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, fab.type.toString());
            }
            @Override
            protected Visitor newVisitor () {
                return newVisitor(String.class);
            }
        },

        MIN_DEPTH (30) {
            public Object getValue (Prefab fab) {
                // A depth of 0 becomes null, so it shows blank and the counting visitor skips it.
                return fab.minDepth == 0 ? null : Integer.valueOf(fab.minDepth);
            }
            @Override
            protected Visitor newVisitor () {
                // Counting these as Integers rather than strings means values with equal counts
                // sort numerically, so 9 comes before 10.
                return newVisitor(Integer.class);
            }
        },

        RARITY (40) {
            public Object getValue (Prefab fab) {
                return fab.rarity;
            }
            @Override
            protected Visitor newVisitor () {
                return newVisitor(Rarity.class);
            }
        },

        ATTRIBUTES (150) {
            @Override
            public Object getValue (Prefab fab) {
                // Sorts a prefab's attribute names alphabetically; unlike the directory summary,
                // it does not order them by count.
                return dump(transform(fab));
            }
            @Override
            protected Visitor newVisitor () {
                return new CountingVisitor<String>() {
                    public void visit (Prefab fab) {
                        _counts.addAll(transform(fab));
                    }
                };
            }
            // Converts each attribute's enum name to lower camel case, so FOO_BAR becomes fooBar;
            // the result is a Guava view that converts again each time it is read.
            protected Collection<String> transform (Prefab fab) {
                return Collections2.transform(fab.attributes, new Function<Prefab.Attribute, String>() {
                    public String apply (Prefab.Attribute attr) {
                        return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, attr.name());
                    }
                });
            }
        },

        TAGS (150) {
            public Object getValue (Prefab fab) {
                return dump(fab.tags);
            }
            @Override
            protected Visitor newVisitor () {
                return new CountingVisitor<String>() {
                    public void visit (Prefab fab) {
                        _counts.addAll(fab.tags);
                    }
                };
            }
        },

        EXCLUSIVE_TAGS (120) {
            public Object getValue (Prefab fab) {
                // Prefabs with no exclusive tags show blank, and the visitor below skips them too.
                return fab.exclusiveTags == null ? null : dump(fab.exclusiveTags);
            }
            @Override
            protected Visitor newVisitor () {
                return new CountingVisitor<String>() {
                    public void visit (Prefab fab) {
                        if (fab.exclusiveTags != null) {
                            _counts.addAll(fab.exclusiveTags);
                        }
                    }
                };
            }
        },

        MONSTER_COUNT (50) {
            public Object getValue (Prefab fab) {
                return fab.monsterCount;
            }
            @Override
            protected Visitor newVisitor () {
                return newVisitor(Integer.class);
            }
        },

        TREASURE_COUNT (50) {
            public Object getValue (Prefab fab) {
                return fab.treasureCount;
            }
            @Override
            protected Visitor newVisitor () {
                return newVisitor(Integer.class);
            }
        },

        LINKS (60) {
            public Object getValue (final Prefab fab) {
                if (fab.connections == null) {
                    return null;
                }
                // Iterating an EnumMultiset visits elements grouped in the enum's declaration
                // order, each repeated by its count. Two LINK and one EXIT connection therefore
                // give the LINK symbol twice followed by the EXIT symbol.
                Multiset<Prefab.Connection.Type> types = EnumMultiset.create(Prefab.Connection.Type.class);
                for (Prefab.Connection conn : fab.connections) {
                    types.add(conn.type);
                }
                return Joiner.on("").join(Iterables.transform(types, new Function<Prefab.Connection.Type, String>() {
                    public String apply (Prefab.Connection.Type type) {
                        return getTypeSymbol(type);
                    }
                }));
            }
            // Builds a legend of every connection type's symbol and description, separated by a
            // comma and two spaces.
            public String getToolTipText () {
                StringBuilder buf = new StringBuilder();
                for (Prefab.Connection.Type type : Prefab.Connection.Type.values()) {
                    if (buf.length() > 0) {
                        buf.append(",  ");
                    }
                    buf.append(getTypeSymbol(type)).append(':').append(getTypeDesc(type));
                }
                return buf.toString();
            }
            // Any type not listed in the switch shows as "?", and getTypeDesc does the same.
            protected String getTypeSymbol (Prefab.Connection.Type type) {
                switch (type) {
                case LINK         : return "\u2194";
                case ENTRANCE     : return "\u2191";
                case EXIT         : return "\u2193";
                case DISCONNECTED : return "\u21bb";
                }
                return "?";
            }
            protected String getTypeDesc (Prefab.Connection.Type type) {
                switch (type) {
                case LINK         : return "Bi-directional links";
                case ENTRANCE     : return "Forced entrances";
                case EXIT         : return "Forced exits";
                case DISCONNECTED : return "Disconnected links";
                }
                return "?";
            }
        },

        BOUNDS (120) {
            public Object getValue (Prefab fab) {
                if (fab.bounds == null) {
                    return null;
                }
                Vector3f min = fab.bounds.getMinimumExtent();
                Vector3f max = fab.bounds.getMaximumExtent();
                // Each extent is truncated toward zero, not rounded, so a span from 0 to 10.7
                // shows as 10.
                return String.format("%d x %d x %d",
                        (int)(max.x - min.x), (int)(max.y - min.y), (int)(max.z - min.z));
            }
            @Override
            protected Visitor newVisitor () {
                // display the bounds with the smallest and largest diagonals, eg: 1 x 1 x 1 - 10 x 10 x 10
                return new Visitor() {
                    // Prefabs with no bounds are skipped, so they cannot become either extreme.
                    public void visit (Prefab fab) {
                        if (fab.bounds == null) {
                            return;
                        }
                        float len = fab.bounds.getDiagonalLength();
                        // Because _min and _max start at the infinities, the first prefab with
                        // bounds sets both the smallest and the largest, using the BOUNDS cell
                        // text for each.
                        if (len < _min) {
                            _min = len;
                            _minS = (String)Column.BOUNDS.getValue(fab);
                        }
                        if (len > _max) {
                            _max = len;
                            _maxS = (String)Column.BOUNDS.getValue(fab);
                        }
                    }

                    // When the smallest and largest have the same text, for example when only one
                    // prefab in the subtree has bounds, that text is shown once instead of as a
                    // range.
                    public Object getValue () {
                        if (_minS.equals(_maxS)) {
                            return _minS;
                        }
                        return _minS + " - " + _maxS;
                    }

                    protected float _min = Float.POSITIVE_INFINITY;
                    protected float _max = Float.NEGATIVE_INFINITY;
                    protected String _minS = "", _maxS = "";
                };
            }
        };

        /**
         * Immutable list of the constants in declaration order, so an index into it equals an
         * ordinal, which is the mapping between table column indices and Column constants.
         */
        public static final List<Column> VALUES = ImmutableList.copyOf(values());

        Column (int prefWidth) {
            this(prefWidth, true);
        }

        Column (int prefWidth, boolean resizeable) {
            _prefWidth = prefWidth;
            _resizeable = resizeable;
        }

        /**
         * The header text is the constant's name in upper camel case, so MIN_DEPTH shows as
         * MinDepth; EXPAND and NOTES override it.
         */
        @Override
        public String toString () {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
        }

        public String getToolTipText () {
            return toString();
        }

        /**
         * A column that is not resizable also gets a maximum width equal to its preferred width,
         * so the table cannot widen it either.
         */
        public void configure (TableColumn tcol) {
            tcol.setPreferredWidth(_prefWidth);
            tcol.setResizable(_resizeable);
            if (!_resizeable) {
                tcol.setMaxWidth(_prefWidth);
            }
        }

        public abstract Object getValue (Prefab fab);

        /**
         * A fresh visitor walks the directory's whole subtree on every call, so each redraw of a
         * directory cell re-reads every prefab beneath it.
         */
        public Object getValue (Directory dir) {
            return newVisitor().visit(dir).getValue();
        }

        /**
         * The default summary counts the string form of each non-null prefab value and lists the
         * distinct ones, most frequent first. For example, "2", "5" and "5" give "5, 2".
         */
        protected Visitor newVisitor () {
            return new CountingVisitor<String>() {
                public void visit (Prefab fab) {
                    Object value = Column.this.getValue(fab);
                    if (value != null) {
                        _counts.add(String.valueOf(value));
                    }
                }
            };
        }

        protected <T extends Comparable<? super T>> Visitor newVisitor (Class<T> clazz) {
            return new CountingTypeVisitor<T>(clazz);
        }

        protected abstract class Visitor {
            public abstract void visit (Prefab fab);

            /**
             * Visits a directory's own prefabs before recursing into its subdirectories, and
             * returns this so the caller can chain getValue.
             */
            public Visitor visit (Directory d) {
                for (Prefab fab : d.prefabs) {
                    visit(fab);
                }
                for (Directory subdir : d.subdirs) {
                    visit(subdir);
                }
                return this;
            }

            public abstract Object getValue ();
        }

        /**
         * The static type of _counts is Multiset, so getValue resolves to the Multiset overload of
         * dump, which orders by count rather than only alphabetically.
         */
        protected abstract class CountingVisitor<T extends Comparable<? super T>> extends Visitor {
            public Object getValue () {
                return dump(_counts);
            }

            protected Multiset<T> _counts = HashMultiset.create();
        }

        /**
         * Casts each value to the given class before counting, so a value of another type throws
         * ClassCastException rather than being counted.
         */
        protected class CountingTypeVisitor<T extends Comparable<? super T>> extends CountingVisitor<T> {
            public CountingTypeVisitor (Class<T> clazz) {
                _clazz = clazz;
            }
            public void visit (Prefab fab) {
                Object value = Column.this.getValue(fab);
                if (value != null) {
                    _counts.add(_clazz.cast(value));
                }
            }
            protected Class<T> _clazz;
        }

        protected final int _prefWidth;
        protected final boolean _resizeable;

        /**
         * Sorts a copy of the collection into natural order and joins it; duplicates stay in the
         * output.
         */
        protected static <T extends Comparable<? super T>> String dump (Collection<T> coll) {
            List<T> list = Lists.newArrayList(coll);
            Collections.sort(list);
            return _joiner.join(list);
        }

        /**
         * Orders the distinct elements by count, highest first, and breaks ties by natural order.
         * With counts a:1, b:3, c:3 the result is b, c, a. The returned list is a Guava view over
         * the sorted entries, not a copy.
         */
        protected static <T extends Comparable<? super T>> List<T> arrange (Multiset<T> coll) {
            List<Multiset.Entry<T>> list = Lists.newArrayList(coll.entrySet());
            Collections.sort(list, new Comparator<Multiset.Entry<T>>() {
                public int compare (Multiset.Entry<T> o1, Multiset.Entry<T> o2) {
                    return ComparisonChain.start().
                            compare(o2.getCount(), o1.getCount()).
                            compare(o1.getElement(), o2.getElement()).
                            result();
                }
            });
            return Lists.transform(list, new Function<Multiset.Entry<T>, T>() {
                public T apply (Multiset.Entry<T> entry) {
                    return entry.getElement();
                }
            });
        }

        protected static <T extends Comparable<? super T>> String dump (Multiset<T> coll) {
            return _joiner.join(arrange(coll));
        }

        /**
         * Null elements are left out of every joined string rather than written as text.
         */
        protected static final Joiner _joiner = Joiner.on(", ").skipNulls();
    }

    /**
     * Selected cells return early and keep the renderer's selection colours.
     */
    protected void colorComp (Component comp, boolean isSelected, int row)
    {
        if (isSelected) {
            return;
        }
        Object value = _dir.getValue(row);
        // Directory rows use the red tints, prefabs on layer 0 the white and blue pair, and
        // prefabs on any other layer the green tints.
        Color[] colors = !(value instanceof Prefab) ? DIR_COLORS :
                         (((Prefab)value).layer == 0 ? PREFAB_COLORS : LAYER_COLORS);
        // Rows alternate between the two shades of their set by row parity, so row 4 uses the
        // first colour and row 5 the second.
        comp.setBackground(colors[row % 2]);
    }

    protected static final Color[] PREFAB_COLORS = {
        Color.WHITE,
        new Color(0.95f, 0.95f, 1.00f),
    };

    protected static final Color[] LAYER_COLORS = {
        new Color(0.95f, 1.00f, 0.95f),
        new Color(0.90f, 1.00f, 0.90f),
    };

    protected static final Color[] DIR_COLORS = {
        new Color(1.00f, 0.95f, 0.95f),
        new Color(1.00f, 0.90f, 0.90f)
    };

    /**
     * Starts as an empty Directory so the row count and setPrefabs's name check have a tree to use
     * before any data is loaded.
     */
    protected Directory _dir = new Directory();
}
