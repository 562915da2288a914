/*
 * Renders each prefab table cell with the default label, lets the owning model decorate it by
 * selection and row, and shows the value's text as its tooltip.
 */
package com.garrotia.projectx.dungeon.tools;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders values in the prefab table.
 */
class PrefabTableModelClosure extends DefaultTableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent (
        JTable table, Object value, boolean selected, boolean hasFocus, int row, int col)
    {
        Component comp = super.getTableCellRendererComponent(
            table, value, selected, hasFocus, row, col);
        // Runs after the superclass sets its default look, so the owner's changes win; owner must
        // be set before any cell renders.
        owner.decorate(comp, selected, row);
        ((JLabel)comp).setToolTipText(value == null ? null : String.valueOf(value));
        return comp;
    }

    /** The renderer's owner. */
    PrefabTableModel owner;
}
