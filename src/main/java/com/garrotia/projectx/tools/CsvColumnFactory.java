/*
 * Builds, for each reflected field, a function that produces that field's CSV column value. A
 * field identical to timestampField yields the current time formatted with dateFormat, ignoring
 * its input. Any other field is read from the object passed in, and an IllegalAccessException is
 * returned as the value rather than thrown.
 */
package com.garrotia.projectx.tools;

import com.google.common.base.Function;

import java.lang.reflect.Field;
import java.text.DateFormat;

final class CsvColumnFactory implements Function
{
    private Field timestampField = null;
    final DateFormat dateFormat;

    CsvColumnFactory (CsvWriter writer, Field field, DateFormat format)
    {
        dateFormat = format;
    }

    public final Object apply (Object from)
    {
        Field field = (Field)from;
        if (field == timestampField) {
            return new Function() {
                public final Object apply (Object ignored) {
                    return dateFormat.format(System.currentTimeMillis());
                }
            };
        } else {
            return new Function() {
                public final Object apply (Object value) {
                    try {
                        return field.get(value);
                    } catch (IllegalAccessException e) {
                        return e;
                    }
                }
            };
        }
    }
}
