package com.garrotia.projectx.tools;

import com.google.common.base.CharMatcher;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import static com.garrotia.projectx.Log.log;

/**
 * Captures the logic to generate a CSV file from various interchangeable base objects.
 */
public abstract class CsvWriterBase
{
    /**
     * Implemented by classes that can be converted to fields in a CSV row.
     */
    public interface CsvRow<T extends CsvRow>
        extends Comparable<T>
    {
        /**
         * Returns this row's fields, one per header. The values can be of any type. Numbers and
         * Booleans are written as they are; anything else is converted to a string and quoted,
         * with interior quotation marks doubled.
         */
        List<Object> toFields ();
    }

    /**
     * Creates the CSV file with a header row using headers, and fills the rows with the
     * toFields() of each row, in their natural order.
     */
    protected static void writeCsv (File file, List<? extends Object> headers, Iterable<? extends CsvRow> rows)
    {
        try {
            PrintStream out;
            // The stream uses UTF-8 and flushes on each line.
            out = new PrintStream(new FileOutputStream(file), true,  "UTF-8");
            out.println(toCsvLine(headers));
            // Rows are written in their natural order, not in the order they were given. The
            // sorted copy rejects null rows.
            for (CsvRow row : Ordering.natural().immutableSortedCopy(rows)) {
                out.println(toCsvLine(row.toFields()));
            }
            out.close();
        } catch (IOException ioe) {
            // A failure to create the file is logged, and no exception is thrown.
            log.warning("Error creating file.", "file", file, ioe);
        }
    }

    /**
     * Given a list of values, joins them with comma separators to make a CSV line. Numbers and
     * Booleans are written as they are; other values are quoted, with any quotation marks
     * doubled.
     */
    protected static String toCsvLine (List<? extends Object> values)
    {
        return Joiner.on(',').useForNull("").join(Iterables.transform(values, new Function<Object, Object>() {
            public Object apply (Object from) {
                // Example: the value say "hi" becomes "say ""hi""" in quotes, while 42 and true
                // are written bare.
                return (from == null || from instanceof Number || from instanceof Boolean) ?
                    from : "\"" + CharMatcher.is('"').replaceFrom(String.valueOf(from), "\"\"") + "\"";
            }
        }));
    }
}
