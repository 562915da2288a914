/*
 * Holds a set of typed variables for a class. A subclass declares each variable as a public static
 * final Variable field with a default. The _varMap lookup finds those fields by reflection the
 * first time a class is looked up. That lookup gives every Variable its field name and value
 * class, which exporting and casting then rely on. Values live in _data, which is a HashMap in
 * mutable instances made by createMutable and an ImmutableMap after readFields. readObject and
 * writeObject carry the data through the same export path, wrapped in a length-prefixed byte
 * block.
 */
package com.garrotia.projectx.util;

import com.google.common.base.CaseFormat;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.samskivert.util.ArrayUtil;
import com.samskivert.util.ValueMarshaller;
import com.garrotia.export.Exportable;
import com.garrotia.export.Exporter;
import com.garrotia.export.Importer;
import com.garrotia.export.util.ExportUtil;
import com.garrotia.io.ObjectInputStream;
import com.garrotia.io.ObjectOutputStream;
import com.garrotia.io.Streamable;
import com.garrotia.projectx.Log;
import com.garrotia.util.Copyable;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ExportVariables 
    implements Exportable, Copyable, Streamable
{
    /**
     * A typed key with a default value; _name and _clazz are filled in from the declaring field by
     * the _varMap lookup, not by the constructor.
     */
    public static class Variable<T>
    {
        @Override
        public String toString ()
        {
            return _name;
        }

        public Class<T> getType ()
        {
            return _clazz;
        }
        
        public T parse (String text)
            throws Exception
        {
            // For an enum, each Guava CaseFormat in turn is tried as the format of the text and
            // converted to UPPER_UNDERSCORE; the first constant that exists wins, e.g. "fastWalk"
            // read as lower camel becomes FAST_WALK.
            if (_clazz.isEnum()) {
                @SuppressWarnings( "unchecked")
                Class<? extends Enum> eclass = (Class<? extends Enum>) _clazz;
                for (CaseFormat fmt : CaseFormat.values()) {
                    try {
                        return (T) Enum.valueOf(eclass,
                                fmt.to(CaseFormat.UPPER_UNDERSCORE, text));
                    } catch (Exception e) {
                        // try the next case format
                    }
                }
            }
            // Reached for non-enum types, and for enums when no case format named a constant.
            return (T) ValueMarshaller.unmarshal(_clazz, text);
        }

        protected Variable (T defValue)
        {
            _defValue = defValue;
        }

        protected void write (Exporter out, Object value)
            throws IOException
        {
            // The cast throws ClassCastException if the stored value does not match the variable's
            // declared class.
            out.write(_name, _clazz.cast(value), _clazz);
        }

        protected Object read (Importer in)
            throws IOException
        {
            // A null default means an absent field comes back as null, which readFields treats as
            // unset.
            return in.read(_name, null, _clazz);
        }

        protected final T _defValue;
        protected String _name;
        protected Class<T> _clazz;
    }

    public static <EV extends ExportVariables> EV createMutable(Class<EV> clazz)
    {
        try {
            EV ev = clazz.newInstance();
            // Forces the reflective lookup so the class's variables have their names and classes
            // before get or export uses them.
            getVariables(clazz);
            ev._data = Maps.<Variable<?>,Object> newHashMap();
            return ev;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns true if this variable object is a mutable variant
     */
    public boolean isMutable()
    {
        // A HashMap is only installed by createMutable and copy; readFields installs an
        // ImmutableMap, whose put and remove throw UnsupportedOperationException, so set and clear
        // need a mutable instance.
        return _data instanceof HashMap<?,?>;
    }

    public <T> T get(Variable<T> var)
    {
        Object value = _data.get(var);
        // Three cases: no entry gives the default, NULL_WRAP gives an explicit null, and anything
        // else is cast to the variable's class.
        return value == null ? var._defValue : value == NULL_WRAP ? null : var._clazz.cast(value);
    }

    public <T> void clear(Variable<T> var)
    {
        _data.remove(var);
    }

    public <T> boolean isSet(Variable<T> var)
    {
        return _data.containsKey(var);
    }

    public <T> void set(Variable<T> var, T value)
    {
        // null is stored as the NULL_WRAP sentinel so that an explicit null stays distinct from an
        // unset variable.
        _data.put(var, value == null ? NULL_WRAP : value);
    }

    public String toString ()
    {
        final Objects.ToStringHelper tsh = Objects.toStringHelper(this);
        for (final Map.Entry<Variable<?>,Object> entry : _data.entrySet()) {
            tsh.add(entry.getKey().toString(), ArrayUtil.safeToString(entry.getValue()));
        }
        return tsh.toString();
    }

    public Object copy (Object dest)
    {
        return copy(dest, null);
    }

    public Object copy(Object dest, Object outer)
    {
        final ExportVariables target;
        // A mutable instance of the same class is reused as the target; an immutable source is
        // shared as is, since its data cannot change; otherwise a fresh mutable instance is made.
        if (getClass().isInstance(dest) && ((ExportVariables) dest).isMutable()) {
            target = (ExportVariables) dest;
        } else if (!isMutable()) {
            return this; // re-use immutable copy
        } else {
            target = createMutable(getClass());
        }
        // The target gets its own HashMap, so later sets on either object do not affect the other.
        target._data = Maps.<Variable<?>,Object> newHashMap(_data);
        return target;
    }

    public void writeFields(Exporter out)
        throws IOException
    {
        out.defaultWriteFields();
        // Walks the class's declared variables rather than the map, so only keys found by the
        // reflective lookup are written.
        for (Variable<?> var : getVariables()) {
            Object value = _data.get(var);
            // An explicit null is written as a boolean field named after the variable plus
            // ":null"; an unset variable writes nothing and reads back as its default.
            if (value == NULL_WRAP) {
                out.write(var + ":null", true);
            } else if (value != null) {
                var.write(out, value);
            }
        }
    }

    public void readFields(Importer in)
        throws IOException
    {
        in.defaultReadFields();
        ImmutableMap.Builder<Variable<?>,Object> builder = ImmutableMap.builder();
        for (Variable<?> var : getVariables()) {
            // The flag defaults to false, so a missing ":null" field means the value is read
            // normally.
            if (in.read(var + ":null", false)) {
                builder.put(var, NULL_WRAP);
            } else {
                Object value = var.read(in);
                if (value != null) {
                    builder.put(var, value);
                }
            }
        }
        // Replaces the data with an immutable map, which makes this instance immutable.
        _data = builder.build();
    }

    public void writeObject (ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();

        // The exported form follows the default fields as an int length and then that many bytes,
        // which readObject reads back in the same order.
        byte[] data = ExportUtil.toBytes(this);
        out.writeInt(data.length);
        out.write(data);
    }

    /**
     * Any failure is logged and swallowed, leaving _data as it was before the call, or empty if
     * it was unset.
     */
    public void readObject (ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        try {
            in.defaultReadObject();

            byte[] data = readBytes(in, in.readInt());

            // import to an interim value rather than to ourselves, then take its data
            ExportVariables that = (ExportVariables) ExportUtil.fromBytes(data);
            // The decoded object's map, built by readFields, becomes this one's.
            _data = that._data;
        } catch (Exception e) {
            Log.log.warning("Holy shit, but ima cope..");
            if (_data == null) {
                _data = ImmutableMap.<Variable<?>,Object> of();
            }
        }
    }

    /**
     * Reads the given number of bytes, growing the buffer only as data actually arrives.
     */
    private static byte[] readBytes (ObjectInputStream in, int length)
        throws IOException
    {
        if (length < 0) {
            throw new IOException("Invalid data length: " + length);
        }
        // Starting at no more than 8192 bytes keeps a large stated length, such as 1,000,000, from
        // being allocated before the bytes exist.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buf = new byte[Math.min(length, 8192)];
        for (int remaining = length; remaining > 0; ) {
            int read = in.read(buf, 0, Math.min(remaining, buf.length));
            // A stream that ends before the stated length fails rather than returning a short
            // array.
            if (read < 0) {
                throw new EOFException();
            }
            bout.write(buf, 0, read);
            remaining -= read;
        }
        return bout.toByteArray();
    }

    public List<Variable<?>> getVariables ()
    {
        return getVariables(getClass());
    }

    public static List<Variable<?>> getVariables (Class<? extends ExportVariables> clazz)
    {
        // Computed and cached on first lookup for each class.
        return _varMap.get(clazz);
    }

    protected static <T> Variable<T> var (T defValue)
    {
        return new Variable<T>(defValue);
    }

    /**
     * A Guava computing map: the function below runs once per class on its first get, and its list
     * is then returned for later lookups.
     */
    protected static final Map<Class<? extends ExportVariables>,List<Variable<?>>> _varMap = new MapMaker()
            .makeComputingMap(new Function<Class<? extends ExportVariables>, List<Variable<?>>>() {
                public List<Variable<?>> apply (Class<? extends ExportVariables> clazz)
                {
                    ImmutableList.Builder<Variable<?>> builder = ImmutableList.builder();
                    // getFields includes inherited public fields; the mask check needs all three
                    // modifiers, and the type must be exactly Variable.
                    for (Field f : clazz.getFields()) {
                        if ((f.getModifiers() & PUBLIC_STATIC_FINAL) == PUBLIC_STATIC_FINAL
                                && Variable.class.equals(f.getType())) {
                            try {
                                Variable<?> var = (Variable<?>) f.get(null);
                                // This sets the name on the shared static Variable object itself.
                                var._name = f.getName();

                                Type type = ((ParameterizedType) f.getGenericType())
                                        .getActualTypeArguments()[0];
                                Class<?> tclazz;
                                // A plain class is used directly, a parameterized type such as
                                // List<String> gives its raw class List, and a generic array is
                                // turned into an array class.
                                if (type instanceof Class<?>) {
                                    tclazz = (Class<?>) type;
                                } else if (type instanceof ParameterizedType) {
                                    tclazz = (Class<?>) ((ParameterizedType) type).getRawType();
                                } else if (type instanceof GenericArrayType) {
                                    tclazz = (Class<?>) ((GenericArrayType) type)
                                            .getGenericComponentType();
                                    tclazz = Array.newInstance(tclazz, 0)
                                            .getClass();
                                } else {
                                    // Type variables, wildcards and other Type kinds cannot yield
                                    // a class, so the lookup fails.
                                    throw new AssertionError("Cannot determine type of "
                                            + f.getName() + ": " + type);
                                }
                                
                                @SuppressWarnings("unchecked")
                                Variable<Object> ovar = (Variable<Object>) var;
                                @SuppressWarnings("unchecked")
                                Class<Object> oclass = (Class<Object>) tclazz;
                                // Casting through Object-typed views lets the class be assigned
                                // without a generic type match.
                                ovar._clazz = oclass;

                                builder.add(var);
                            } catch (IllegalAccessException iae) {
                                throw new AssertionError(iae);
                            }
                        }
                    }
                    return builder.build();
                }
            });

    /**
     * Holds only set variables: a missing key means the default, and NULL_WRAP means an explicit
     * null.
     */
    protected transient Map<Variable<?>,Object> _data;
    protected static final int PUBLIC_STATIC_FINAL = Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;
    /**
     * Compared by identity, so no stored value can be mistaken for it.
     */
    protected static final Object NULL_WRAP = new Object();
}
