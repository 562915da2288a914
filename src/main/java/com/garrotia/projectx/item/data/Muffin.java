package com.garrotia.projectx.item.data;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;
import com.google.common.collect.Ordering;

import java.util.List;

/**
 * Something that can be added to a gate: a {@link Mineral} or an {@link Alloy}.
 */
public interface Muffin
{
    /** All muffin types: the minerals first, then the alloys. */
    public static final List<Muffin> VALUES = ImmutableList.<Muffin>builder()
        .add(Mineral.values()).add(Alloy.values()).build();

    /** The number of muffin types. */
    public static final int COUNT = VALUES.size();

    /** Orders muffins as they stand in {@link #VALUES}. */
    public static final Ordering<Muffin> NATURAL_ORDER = Ordering.explicit(VALUES);

    /** Returns the constant's name. */
    public String name ();

    /** Returns the constant's position in its own enum. */
    public int ordinal ();

    /** Returns the reference to the config of the muffin's item. */
    public ConfigReference<ItemConfig> getItemConfig ();

    /**
     * Returns the name of the item config of a muffin: the folder, then its name in title case
     * ("Mineral/Dark Matter").
     */
    public static String configName (String folder, Enum<?> muffin)
    {
        // The result is the folder, a slash, then the title-cased words of the constant's name.
        StringBuilder buf = new StringBuilder(folder).append('/');
        for (String word : muffin.name().toLowerCase().split("_")) {
            // The last character is '/' only before the first word, so every later word gets
            // exactly one space before it.
            if (buf.charAt(buf.length() - 1) != '/') {
                buf.append(' ');
            }
            // For example, DARK_MATTER gives "Dark Matter". Every part between underscores must be
            // non-empty, or charAt(0) throws.
            buf.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return buf.toString();
    }
}
