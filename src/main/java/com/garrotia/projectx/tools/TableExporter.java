package com.garrotia.projectx.tools;

import java.io.File;
import java.util.List;

/**
 * Base of the exporters that write a table to a CSV file, one {@link Row} a line.
 */
public abstract class TableExporter extends CsvWriterBase
{
    /**
     * A line of the table, in the order that its compareTo gives.
     */
    @SuppressWarnings("rawtypes")
    public interface Row<T> extends CsvRow
    {
        /** Returns the row's values, one per header. */
        public List<Object> getValues ();

        /**
         * Implementers supply only getValues; those values become the CSV fields unchanged, so
         * their count should match the headers.
         */
        @Override
        public default List<Object> toFields ()
        {
            return getValues();
        }
    }

    /**
     * Writes the table to the file: the headers, then the rows in their natural order.
     */
    protected void writeTable (File file, List<String> headers, List<? extends Row<?>> rows)
    {
        // Ordering and formatting of the lines are left to writeCsv.
        writeCsv(file, headers, rows);
    }
}
