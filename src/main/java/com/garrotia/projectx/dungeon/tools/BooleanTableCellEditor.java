/*
 * Draws and edits boolean table cells as centred check boxes, using one box for rendering and a
 * separate one for editing so painted cells and the live editor don't share state. A null value
 * renders as a blank label instead of a box. Clicking the editing box ends the edit at once, which
 * commits its state through getCellEditorValue and returns focus to the table the edit started in.
 */
package com.garrotia.projectx.dungeon.tools;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class BooleanTableCellEditor extends AbstractCellEditor
    implements TableCellRenderer, TableCellEditor
{
    public BooleanTableCellEditor ()
    {
        // Each click commits immediately, so one click toggles the value without selecting another
        // cell.
        _eCheck.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                stopCellEditing();
            }
        });
        _blank.setOpaque(true);
        _eCheck.setOpaque(true);
        _rCheck.setOpaque(true);
        _eCheck.setHorizontalAlignment(SwingConstants.CENTER);
        _rCheck.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        if (value == null) {
            // Null cells take the alternating prefab row colours, while boolean cells use the
            // directory colours, both chosen by row parity.
            _blank.setBackground(PrefabTableModel.PREFAB_COLORS[row % 2]);
            return _blank;
        }
        _rCheck.setSelected(Boolean.TRUE.equals(value));
        _rCheck.setBackground(PrefabTableModel.DIR_COLORS[row % 2]);
        // Only the focused cell gets the table's focus highlight, indented by CHECK_INDENT; other
        // cells get a plain padded border.
        _rCheck.setBorder(hasFocus ? _focusBorder : _emptyBorder);
        return _rCheck;
    }

    public Component getTableCellEditorComponent (
        JTable table, Object value, boolean isSelected, int row, int column)
    {
        // A null value opens the editor unchecked.
        _eCheck.setSelected(Boolean.TRUE.equals(value));
        _eCheck.setBackground(PrefabTableModel.DIR_COLORS[row % 2]);
        // Remembered so stopCellEditing can refocus this table; it is cleared there so a later
        // stop does not refocus it again.
        _lastTable = table;
        return _eCheck;
    }

    public Object getCellEditorValue ()
    {
        return _eCheck.isSelected();
    }

    @Override
    public boolean stopCellEditing ()
    {
        // The parent notifies editor listeners and reports the result before focus goes back to
        // the table.
        boolean ret = super.stopCellEditing();
        if (_lastTable != null) {
            _lastTable.requestFocusInWindow();
            _lastTable = null;
        }
        return ret;
    }

    protected JTable _lastTable;

    protected JLabel _blank = new JLabel();
    protected JCheckBox _rCheck = new JCheckBox();
    protected JCheckBox _eCheck = new JCheckBox();

    protected static final int CHECK_INDENT = 2;

    protected Border _emptyBorder = new EmptyBorder(1, 3, 1, 1);

    protected Border _focusBorder = BorderFactory.createCompoundBorder(
        UIManager.getBorder("Table.focusCellHighlightBorder"),
        new EmptyBorder(0, CHECK_INDENT, 0, 0));
}
