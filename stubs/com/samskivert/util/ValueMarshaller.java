// Stand-in for the maker's text-to-value parser, written from this project's callers: parses the
// text as a value of the class (strings, numbers, booleans, enums and comma-separated int and
// string arrays).
package com.samskivert.util;

/**
 * Picks a parser by the target class: strings pass through untrimmed, numbers, booleans and enums
 * are trimmed first, and an int list with a non-number part, or any class not handled, throws.
 */
public class ValueMarshaller
{
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Object unmarshal (Class<?> type, String text)
        throws Exception
    {
        if (type == String.class) {
            return text;
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text.trim());
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(text.trim());
        } else if (type == Float.class || type == float.class) {
            return Float.valueOf(text.trim());
        } else if (type == Double.class || type == double.class) {
            return Double.valueOf(text.trim());
        } else if (type == Short.class || type == short.class) {
            return Short.valueOf(text.trim());
        } else if (type == Byte.class || type == byte.class) {
            return Byte.valueOf(text.trim());
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(text.trim());
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>)type, text.trim());
        } else if (type == int[].class) {
            int[] values = StringUtil.parseIntArray(text);
            if (values == null) {
                throw new NumberFormatException("Not a list of ints: " + text);
            }
            return values;
        } else if (type == String[].class) {
            return StringUtil.parseStringArray(text);
        }
        throw new IllegalArgumentException("Can't parse a " + type.getName() + " from text");
    }
}
