package com.garrotia.projectx.tools;

import java.util.List;

/**
 * Base of the exporters that write a table of configs to a CSV file, one {@link Row} a line.
 */
public abstract class CsvExporter extends CsvWriterBase
{
    /**
     * A line of the table. Rows give their values under one of two names, {@link #toRow} or
     * {@link #getValues}; each of the two answers with the other.
     */
    @SuppressWarnings("rawtypes")
    public interface Row extends CsvRow
    {
        /** Returns the row's values, one per header. */
        public default List<Object> toRow ()
        {
            // An implementation must override toRow or getValues. With neither, the two defaults
            // call each other until the stack overflows.
            return getValues();
        }

        /** Returns the row's values, one per header. */
        public default List<Object> getValues ()
        {
            return toRow();
        }

        @Override
        public default List<Object> toFields ()
        {
            // CSV output goes through getValues, so overriding either method is enough.
            return getValues();
        }
    }
}
