package com.garrotia.projectx.dungeon.tools;

import com.garrotia.projectx.dungeon.server.random.Prefab;

/**
 * Collects the string form of a column's non-null values.
 */
final class ColumnStringCollector extends PrefabTableModel.Column.Collector<String>
{
    ColumnStringCollector (PrefabTableModel.Column column)
    {
        super();
        _column = column;
    }

    @Override
    public final void collect (Prefab prefab)
    {
        Object value = _column.getValue(prefab);
        // Null values are skipped, so they never become the string "null".
        if (value != null) {
            // String.valueOf uses each value's own toString, so the strings follow each type's
            // format.
            values.add(String.valueOf(value));
        }
    }

    /** The column whose values are collected. */
    private PrefabTableModel.Column _column;
}
