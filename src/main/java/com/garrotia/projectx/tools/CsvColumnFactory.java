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
        CsvColumnFactory self = this;
        // The null placeholder becomes a column that holds the current time, formatted when the
        // row is written.
        if (field == self.timestampField) {
            return new Function() { private CsvColumnFactory owner = self;
                public final Object apply (Object ignored) {
                    return owner.dateFormat.format(System.currentTimeMillis());
                }
            };
        } else {
            return new Function() { private Field target = field;
                public final Object apply (Object value) {
                    try {
                        // Reads the field from the given object.
                        return target.get(value);
                    } catch (IllegalAccessException e) {
                        // An access failure is written into the cell as the exception's text
                        // instead of being thrown.
                        return e;
                    }
                }
            };
        }
    }
}
