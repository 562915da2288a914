package com.garrotia.projectx.tools;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.samskivert.util.ClassUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Captures the logic to generate a CSV file from our various interchageable base objects.
 */
public final class CsvWriter<T>
    extends CsvWriterBase
    implements Closeable, Flushable
{
    /**
     * Creates a CsvWriter that will encode the values of objects of type klass into a CSV file,
     * appending if exists is true and the file already exists. The initial column will be a
     * timestamp generated using the given date format.
     */
    public CsvWriter (Class<T> klass, File file, boolean exists, String dateFormat)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        // This path always supplies a format, so the timestamp column is always present.
        this(klass, file, exists, new SimpleDateFormat(dateFormat));
    }

    /**
     * Does the work for the constructors. If the date format is not null, the initial column
     * will be a timestamp generated using that format.
     */
    private CsvWriter (Class<T> klass, File file, boolean exists, DateFormat dateFormat)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        // The order of this list fixes the column order for both the header and every row.
        List<Field> fields = Lists.newArrayList();
        if (dateFormat != null) {
            // A null entry stands for the timestamp column and keeps it first.
            fields.add(null);
        }
        // The fields of klass follow the timestamp placeholder, if it is present.
        ClassUtil.getFields(klass, fields);
        // The header is written only for a new or empty file, so appending to existing data never
        // repeats it.
        boolean writeHeader = !exists || !file.exists() || file.length() == 0;
        // The second argument to FileOutputStream chooses append mode.
        out = new PrintStream(new FileOutputStream(file, exists), true, "UTF-8");
        // If exists is true but the file is missing or empty, append mode creates or extends it
        // and the header is still written.
        if (writeHeader) {
            out.println(toCsvLine(Lists.transform(fields, new Function() {
                public Object apply (Object from) {
                    Field field = (Field)from;
                    // The null placeholder matches the null timestamp field and is named
                    // "timestamp".
                    return (field == timestampField) ? "timestamp" : field.getName();
                } private Field timestampField = null;
            })));
        }
        // Column readers are built once, in header order, and reused for every row.
        columns = ImmutableList.copyOf(Lists.transform(fields, new CsvColumnFactory(this, null, dateFormat)));
    }

    /**
     * Writes a line to the CSV file based on the fields of value.
     */
    public void write (final T value)
        throws IOException
    {
        // Applies every column reader to the value in header order. The timestamp column reads the
        // clock instead of the value.
        out.println(toCsvLine(Lists.transform(columns, new Function() {
            public Object apply (Object from) {
                // Each column is evaluated against the value at write time.
                return ((Function)from).apply(value);
            }
        })));
    }

    /**
     * The stream was opened with autoflush, so each println already flushes. This also pushes out
     * anything else buffered.
     */
    public void flush ()
        throws IOException
    {
        out.flush();
    }

    /**
     * Also closes the file stream. The writer cannot be used after this.
     */
    public void close ()
        throws IOException
    {
        out.close();
    }

    /**
     * One reader per column, in header order.
     */
    private ImmutableList<Function<T, Object>> columns;
    private PrintStream out;
}
