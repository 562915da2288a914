// Stand-in for the maker's string helper, written from this project's callers. Short names used
// by callers: Z = isBlank, ab = deNull, ac = toUSLowerCase, ai = parseIntArray, an =
// fieldsToString / parseStringArray, b = join / prepad, e = hexlate / truncate.
package com.samskivert.util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StringUtil
{
    public static boolean isBlank (String value)
    {
        return value == null || value.trim().length() == 0;
    }

    public static String deNull (String value)
    {
        return value == null ? "" : value;
    }

    public static String toUSLowerCase (String value)
    {
        return value == null ? null : value.toLowerCase(Locale.US);
    }

    public static String capitalize (String value)
    {
        return isBlank(value) ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    public static String truncate (String value, int length)
    {
        return value == null || value.length() <= length ? value : value.substring(0, length);
    }

    public static String pad (String value, int width)
    {
        StringBuilder buf = new StringBuilder(value);
        while (buf.length() < width) {
            buf.append(' ');
        }
        return buf.toString();
    }

    public static String prepad (String value, int width)
    {
        return prepad(value, width, ' ');
    }

    public static String prepad (String value, int width, char c)
    {
        StringBuilder buf = new StringBuilder();
        for (int ii = value.length(); ii < width; ii++) {
            buf.append(c);
        }
        return buf.append(value).toString();
    }

    /** Formats a value for logs: arrays and collections element by element. */
    public static String toString (Object value)
    {
        if (value == null) {
            return "null";
        }
        if (value.getClass().isArray()) {
            String str = Arrays.deepToString(new Object[] { value });
            return str.substring(1, str.length() - 1);
        }
        return String.valueOf(value);
    }

    public static String join (Object[] values)
    {
        return join(values, ", ");
    }

    public static String join (Object[] values, String separator)
    {
        return join(Arrays.asList(values), separator);
    }

    public static String join (Iterable<?> values, String separator)
    {
        StringBuilder buf = new StringBuilder();
        for (Object value : values) {
            if (buf.length() > 0) {
                buf.append(separator);
            }
            buf.append(value);
        }
        return buf.toString();
    }

    public static String[] split (String source, String separator)
    {
        List<String> parts = new ArrayList<String>();
        int start = 0, idx;
        while ((idx = source.indexOf(separator, start)) >= 0) {
            parts.add(source.substring(start, idx));
            start = idx + separator.length();
        }
        parts.add(source.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /** Parses "1, 2, 3" into ints; null if a part is not a number. */
    public static int[] parseIntArray (String source)
    {
        if (isBlank(source)) {
            return new int[0];
        }
        String[] parts = source.split(",");
        int[] values = new int[parts.length];
        try {
            for (int ii = 0; ii < parts.length; ii++) {
                values[ii] = Integer.parseInt(parts[ii].trim());
            }
        } catch (NumberFormatException nfe) {
            return null;
        }
        return values;
    }

    /** Parses "a, b, c" into strings, a doubled comma standing for a comma in a value. */
    public static String[] parseStringArray (String source)
    {
        if (isBlank(source)) {
            return new String[0];
        }
        List<String> values = new ArrayList<String>();
        for (String part : source.replace(",,", "\u0000").split(",")) {
            values.add(part.trim().replace('\u0000', ','));
        }
        return values.toArray(new String[values.size()]);
    }

    public static String fieldsToString (Object object)
    {
        StringBuilder buf = new StringBuilder("[");
        fieldsToString(buf, object);
        return buf.append("]").toString();
    }

    /** Appends name=value for each public, non-static field of the object. */
    public static void fieldsToString (StringBuilder buf, Object object)
    {
        int start = buf.length();
        for (Field field : object.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (buf.length() > start) {
                buf.append(", ");
            }
            try {
                buf.append(field.getName()).append("=").append(toString(field.get(object)));
            } catch (IllegalAccessException iae) {
                buf.append(field.getName()).append("=?");
            }
        }
    }

    public static String shortClassName (Object object)
    {
        String name = (object instanceof Class<?>) ? ((Class<?>)object).getName() :
            object.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** URL-encodes the value (UTF-8). */
    public static String encode (String value)
    {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    public static String hexlate (byte[] bytes)
    {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            buf.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return buf.toString();
    }

    public static byte[] unhexlate (String hex)
    {
        byte[] bytes = new byte[hex.length() / 2];
        for (int ii = 0; ii < bytes.length; ii++) {
            bytes[ii] = (byte)Integer.parseInt(hex.substring(2 * ii, 2 * ii + 2), 16);
        }
        return bytes;
    }

    public static String md5hex (String source)
    {
        return digest("MD5", source);
    }

    public static String sha1hex (String source)
    {
        return digest("SHA-1", source);
    }

    protected static String digest (String algorithm, String source)
    {
        try {
            return hexlate(MessageDigest.getInstance(algorithm).digest(source.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean Z (String value)
    {
        return isBlank(value);
    }

    public static String[] an (String source)
    {
        return parseStringArray(source);
    }

    public static String b (Object[] values, String separator)
    {
        return join(values, separator);
    }

    public static String b (Iterable<?> values, String separator)
    {
        return join(values, separator);
    }
}
