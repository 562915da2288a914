package com.garrotia.projectx.dungeon.server.random;

import java.io.Serializable;
import java.util.HashMap;

import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.util.DeepObject;

/**
 * The settings of a kind of random level: values by key, each key giving the value's type and
 * its value where none is set.
 */
public class RandomLevelData extends DeepObject
    implements Exportable, Streamable
{
    /** Identifies a setting and its type. */
    public static final class Key<T>
        implements Serializable
    {
        /** The setting's name. */
        public final String name;

        /** The value where none is set. */
        public final T defvalue;

        protected Key (String name, T defvalue)
        {
            // Values are stored by name, so two keys with the same name share one value.
            this.name = name;
            this.defvalue = defvalue;
        }
    }

    /** The level's name, icon and icon colors (as shown on gates). */
    public static final Key<String> name = new Key<String>("name", "");
    /**
     * Icon and testPrefab read as null when unset.
     */
    public static final Key<String> icon = new Key<String>("icon", null);
    /**
     * The default arrays are single instances that get returns to every caller, so callers must
     * not write into them.
     */
    public static final Key<ColorizationConfig[]> iconColors =
        new Key<ColorizationConfig[]>("iconColors", new ColorizationConfig[0]);

    /** The set of prefabs from which the level is built. */
    public static final Key<String> fabset = new Key<String>("fabset", "");

    /** The one prefab to build (for testing prefabs), or null. */
    public static final Key<String> testPrefab = new Key<String>("testPrefab", null);

    /** The number of rooms wanted. */
    public static final Key<Integer> size = new Key<Integer>("size", 0);

    /** The chances that a link goes up and that it goes down. */
    public static final Key<float[]> elevation = new Key<float[]>("elevation", new float[2]);

    /** The longest link allowed between rooms. */
    public static final Key<Integer> maxLinkLength = new Key<Integer>("maxLinkLength", 0);

    /** The chances of an elbow hallway, and of a second one after it. */
    public static final Key<Float> elbow = new Key<Float>("elbow", 0f);
    public static final Key<Float> secondElbow = new Key<Float>("secondElbow", 0f);

    /** The most gold doors, and the chance of one per room. */
    public static final Key<Integer> maxGoldDoors = new Key<Integer>("maxGoldDoors", 0);
    public static final Key<Float> goldDoorChance = new Key<Float>("goldDoorChance", 0f);

    /** The chance of a fork per room. */
    public static final Key<Float> forkChance = new Key<Float>("forkChance", 0f);

    /** Whether the level ends in a battle, and the chance of a battle per room. */
    public static final Key<Boolean> finalBattle = new Key<Boolean>("finalBattle", false);
    public static final Key<Float> battleChance = new Key<Float>("battleChance", 0f);

    /** The most loops. */
    public static final Key<Integer> maxLoops = new Key<Integer>("maxLoops", 0);

    /** The chance of a danger room. */
    public static final Key<Float> dangerRoom = new Key<Float>("dangerRoom", 0f);

    /**
     * Creates an empty data object to be filled in (or copied into).
     */
    public static RandomLevelData createMutable ()
    {
        // Every setting starts unset, so each reads as its key's default.
        return new RandomLevelData();
    }

    /**
     * Returns the value of the setting.
     */
    @SuppressWarnings("unchecked")
    public <T> T get (Key<T> key)
    {
        // A value set to null reads as the default, the same as one never set.
        Object value = _values.get(key.name);
        // The cast is unchecked. A value stored under this name with another type fails only where
        // the caller uses it.
        return (value == null) ? key.defvalue : (T)value;
    }

    /**
     * Sets the value of the setting.
     */
    public <T> void set (Key<T> key, T value)
    {
        // The value object is stored as given, so later changes to it show through get.
        _values.put(key.name, value);
    }

    /** The values set, by key name. */
    protected HashMap<String, Object> _values = new HashMap<String, Object>();
}
