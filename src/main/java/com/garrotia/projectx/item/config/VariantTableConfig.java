package com.garrotia.projectx.item.config;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.samskivert.util.Randoms;
import com.samskivert.util.af;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.util.DeepObject;

import java.util.Collection;

/**
 * A table used to select item variants.
 */
public class VariantTableConfig extends ParameterizedConfig
    implements ItemCodes
{
    @e({ Original.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Adds variants appropriate for the supplied item group to the set.
         *
         * @param remove if set, the supplied existing variants count against the maximum and are
         * added to the result.
         */
        public abstract void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability, boolean remove);

        /**
         * Determines whether the supplied set contains any variants possible from this table.
         */
        public abstract boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group);
    }

    /**
     * The original table format.
     */
    public static class Original extends Implementation
    {
        /** The maximum number of variants that can roll with this table. */
        @c_2(ja=0)
        public int maxResults = 3;

        /** The root entry. */
        @c_2
        public Entry root = new VariantEntry();

        /**
         * Collects every candidate from the root entry, then cuts down to the cap; optional and
         * random entries below may add fewer than the cap.
         */
        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> use, boolean remove)
        {
            // With remove set, the supplied variants count toward the cap: maxResults 3 with 1
            // supplied leaves room for 2 new rolls, and 3 or more supplied roll nothing new.
            int maxrolls = maxResults;
            if (remove) {
                maxrolls -= use.size();
            }
            if (maxrolls > 0) {
                // load up all the possible variants from the table
                root.addVariants(cfgmgr, entries, group, use);

                // randomly prune the result list to our configured max
                while (entries.size() > maxrolls) {
                    // Removes one randomly picked element per pass until the size fits, so the
                    // survivors are a random subset; entries already in the collection on entry
                    // may also be pruned.
                    entries.remove(af.i(entries));
                }
            }

            // add the existing variants back to the results
            if (remove) {
                // Runs even when no new rolls were made, so the supplied variants always come back
                // in the result when remove is set.
                entries.addAll(use);
            }
        }

        @Override
        public final boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group)
        {
            return root.containsVariant(cfgmgr, set, group);
        }
    }

    /**
     * Delegates to another variant table.
     */
    public static class Derived extends Implementation
    {
        /** The table to delegate to. */
        @c_2(jh=true)
        public ConfigReference<VariantTableConfig> variantTable;

        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> use, boolean remove)
        {
            // An unresolved reference silently adds nothing rather than failing.
            VariantTableConfig vcfg = cfgmgr.a(VariantTableConfig.class, variantTable);
            if (vcfg != null) {
                vcfg.addVariants(cfgmgr, entries, group, use, remove);
            }
        }

        @Override
        public final boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group)
        {
            // An unresolved table reports no match.
            VariantTableConfig vcfg = cfgmgr.a(VariantTableConfig.class, variantTable);
            return (vcfg != null && vcfg.containsVariant(cfgmgr, set, group));
        }
    }

    /**
     * An entry in a variant table.
     */
    @e({ VariantEntry.class, TableEntry.class, SelectionEntry.class,
                   RandomSelectionEntry.class, CompoundEntry.class, OptionalEntry.class,
                   RandomEntry.class, GroupEntry.class })
    public static abstract class Entry extends DeepObject
        implements Exportable
    {
        /**
         * Adds the variants defined by this entry to the set.
         */
        public abstract void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability);

        /**
         * Determines whether the supplied set contains any variants possible from this entry.
         */
        public abstract boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group);
    }

    /**
     * A entry referring to a variant directly.
     */
    public static class VariantEntry extends Entry
    {
        /** The variant produced by this entry. */
        @c_2(jh=true)
        public ConfigReference<VariantConfig> variant;

        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability)
        {
            if (variant != null) {
                entries.add(variant);
            }
        }

        @Override
        public final boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group)
        {
            // A null variant matches only if the set itself holds null.
            return set.contains(variant);
        }
    }

    /**
     * A entry referring to another table.
     */
    public static class TableEntry extends Entry
    {
        /** The table to add results from. */
        @c_2(jh=true)
        public ConfigReference<VariantTableConfig> variantTable;

        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability)
        {
            // An unresolved subtable contributes nothing.
            VariantTableConfig vcfg = cfgmgr.a(VariantTableConfig.class, variantTable);
            if (vcfg != null) {
                // make a note of the variant results from this subtable...
                Collection<ConfigReference<VariantConfig>> results = Lists.newArrayList();
                // Results are gathered in a fresh list with remove off, so the subtable's own cap
                // prunes only its own results and never the caller's collection.
                vcfg.addVariants(cfgmgr, results, group, ability, false);
                entries.addAll(results);
            }
        }

        @Override
        public final boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group)
        {
            VariantTableConfig vcfg = cfgmgr.a(VariantTableConfig.class, variantTable);
            return (vcfg != null && vcfg.containsVariant(cfgmgr, set, group));
        }
    }

    /**
     * A compound entry.
     */
    public static class CompoundEntry extends Entry
    {
        /** The subentries. */
        @c_2
        public Entry[] entries = new Entry[0];

        /**
         * Subentries add in array order; an empty array adds nothing.
         */
        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability)
        {
            for (Entry entry : this.entries) {
                entry.addVariants(cfgmgr, entries, group, ability);
            }
        }

        @Override
        public final boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group)
        {
            for (Entry entry : entries) {
                if (entry.containsVariant(cfgmgr, set, group)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * An entry with a probability.
     */
    public static class OptionalEntry extends Entry
    {
        /** The probability of adding the entry. */
        @c_2(ja=0, jb=1, jc=0.0001, iS="p")
        public float probability = 0.001f;

        /** The contained entry. */
        @c_2
        public Entry entry = new VariantEntry();

        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability)
        {
            // Rolls once per call; probability 0 never adds and 1 always adds, assuming the roll
            // lies in [0, 1).
            if (Randoms.threadLocal().getFloat(1.0f) < probability) {
                entry.addVariants(cfgmgr, entries, group, ability);
            }
        }

        @Override
        public final boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group)
        {
            // Ignores the probability, since any variant this entry could ever produce counts.
            return entry.containsVariant(cfgmgr, set, group);
        }
    }

    /**
     * A entry with multiple sets of variants with different weights.
     */
    public static abstract class MultiEntry extends Entry
    {
        /** If set, entries whose variants are already present get no weight. */
        @c_2
        public boolean exclude = false;

        /** The set of weighted variants to use. */
        @c_2
        public WeightedEntry[] entries = new WeightedEntry[0];

        /**
         * True if any weighted subentry could produce a variant in the set, regardless of its
         * weight.
         */
        @Override
        public final boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group)
        {
            for (WeightedEntry entry : entries) {
                if (entry.entry.containsVariant(cfgmgr, set, group)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the actual weight of the given weighted entry, taking exclusion into account.
         */
        public final float getEffectiveWeight (
            int index, ConfigManager cfgmgr, Collection<ConfigReference<VariantConfig>> ability, Group group)
        {
            // Weight drops to 0 only when exclusion is on, the ability set is non-empty and the
            // subentry could already produce one of those variants; e.g. weights 1 and 2 with the
            // second excluded give 1 and 0.
            return (!exclude || ability.isEmpty() ||
                    !entries[index].entry.containsVariant(cfgmgr, ability, group))
                ? entries[index].weight
                : 0f;
        }
    }

    /**
     * An entry with multiple sets of variants with different weights, in which one set
     * of variants is chosen.
     */
    public static class RandomEntry extends MultiEntry
    {
        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability)
        {
            float[] weights = new float[this.entries.length];
            for (int ii = 0; ii < weights.length; ii++) {
                weights[ii] = getEffectiveWeight(ii, cfgmgr, ability, group);
            }

            // A negative index means no entry could be picked, for instance when all weights are
            // zero, and then nothing is added.
            int idx = af.a(weights);
            if (idx >= 0) {
                this.entries[idx].entry.addVariants(cfgmgr, entries, group, ability);
            }
        }
    }

    /**
     * An entry with multiple sets of variants with different weights, in which several
     * sets of variants are chosen without repetition.
     */
    public static class SelectionEntry extends MultiEntry
    {
        /** The number of selections to make. */
        @c_2(ja=1, iR=-2)
        public int selections;

        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability)
        {
            float[] weights = new float[this.entries.length];
            for (int ii = 0; ii < weights.length; ii++) {
                weights[ii] = getEffectiveWeight(ii, cfgmgr, ability, group);
            }

            int idx;
            // Stops early once the pick fails, so fewer than selections sets may be added when too
            // few nonzero weights remain.
            for (int ii = 0; ii < selections && weights.length > 0 && (idx = af.a(weights)) >= 0; ii++) {
                this.entries[idx].entry.addVariants(cfgmgr, entries, group, ability);
                // Zeroing the chosen weight keeps it from being picked again, which gives
                // selection without repetition.
                weights[idx] = 0;
            }
        }
    }

    /**
     * An entry with multiple sets of variants with different weights, in which several
     * sets of variants are chosen without repetition, the number of selections being chosen
     * according to a set of weights.
     */
    public static class RandomSelectionEntry extends MultiEntry
    {
        /** The weights used to choose the number of selections. */
        @c_2(iR=-2)
        public float[] selectionWeights = com.samskivert.util.ArrayUtil.AE;

        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability)
        {
            // The picked index is itself the count, so weights {0, 1, 1} choose 1 or 2 selections;
            // index 0 or a failed pick adds nothing.
            int selections = af.a(selectionWeights);
            if (selections > 0) {
                float[] weights = new float[this.entries.length];
                for (int ii = 0; ii < weights.length; ii++) {
                    weights[ii] = getEffectiveWeight(ii, cfgmgr, ability, group);
                }

                // Unlike SelectionEntry, a failed pick does not end the loop; it only spends one
                // of the selections.
                for (int ii = 0; ii < selections && weights.length > 0; ii++) {
                    int idx = af.a(weights);
                    if (idx >= 0) {
                        this.entries[idx].entry.addVariants(cfgmgr, entries, group, ability);
                        weights[idx] = 0;
                    }
                }
            }
        }
    }

    /**
     * An entry that only returns the entry for a particular group.
     */
    public static class GroupEntry extends Entry
    {
        /** The item group of this entry. */
        @c_2
        public Group group = Group.SWORD;

        /** The entry to return if possible. */
        @c_2
        public Entry entry = new VariantEntry();

        @Override
        public final void addVariants (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> entries, Group group,
            Collection<ConfigReference<VariantConfig>> ability)
        {
            // Identity comparison works because Group values are compared as constants; other
            // groups get nothing.
            if (this.group == group) {
                entry.addVariants(cfgmgr, entries, group, ability);
            }
        }

        @Override
        public final boolean containsVariant (ConfigManager cfgmgr,
            Collection<ConfigReference<VariantConfig>> set, Group group)
        {
            return (this.group == group && entry.containsVariant(cfgmgr, set, group));
        }
    }

    /**
     * A contained entry with a weight.
     */
    public static class WeightedEntry extends DeepObject
        implements Exportable
    {
        /** The weight of this entry. */
        @c_2(ja=0, jc=0.01, iS="w")
        public float weight = 1f;

        /** The entry contained in this weighted-entry. */
        @c_2
        public Entry entry = new VariantEntry();
    }

    /** The configurable implementation of this table. */
    @c_2
    public Implementation implementation = new Original();

    /**
     * Adds variants appropriate for the supplied item group to the list.
     */
    public final void addVariants (
        ConfigManager cfgmgr, Collection<ConfigReference<VariantConfig>> entries, Group group)
    {
        // Passes an empty ability set with remove off, so the full maxResults cap applies and
        // nothing is added back.
        addVariants(cfgmgr, entries, group, ImmutableList.of(), false);
    }

    /**
     * Adds variants appropriate for the supplied item group to the list.
     */
    public final void addVariants (ConfigManager cfgmgr,
        Collection<ConfigReference<VariantConfig>> entries, Group group,
        Collection<ConfigReference<VariantConfig>> ability, boolean remove)
    {
        // All table behaviour, including the cap and any delegation, lives in the configured
        // implementation.
        implementation.addVariants(cfgmgr, entries, group, ability, remove);
    }

    /**
     * Determines whether the supplied set contains any variants possible from this table.
     */
    public final boolean containsVariant (ConfigManager cfgmgr,
        Collection<ConfigReference<VariantConfig>> set, Group group)
    {
        return implementation.containsVariant(cfgmgr, set, group);
    }
}
