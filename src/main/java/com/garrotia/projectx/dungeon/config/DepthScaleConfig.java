/*
 * Computes a float from a dungeon depth and a rarity level by walking an editable tree of entries.
 * A config's implementation either evaluates its own root entry (Original) or hands the call to
 * another DepthScaleConfig (Derived). Leaf entries compute directly from two depth/value points or
 * from a segment table. Reference entries look up another DepthScaleConfig through the
 * ConfigManager on every call and transform its result by scaling, adding, shifting or capping the
 * depth, flooring, damage modification, or picking a config per rarity.
 */
package com.garrotia.projectx.dungeon.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.math.FloatMath;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.util.DeepObject;

public class DepthScaleConfig extends ParameterizedConfig
{
    @EditorTypes({ Original.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        // Both implementations take the same depth and rarity and return the final value for the
        // whole config.
        public abstract float getValue (ConfigManager cfgmgr, int depth, int rarity);
    }

    public static class Original extends Implementation
    {
        @Editable
        public Entry root = new LinearEntry();

        @Override // documentation inherited
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            return root.getValue(cfgmgr, depth, rarity);
        }
    }

    /**
     * These are the entry kinds the editor offers wherever an Entry is set, including the root and
     * nested arrays.
     */
    @EditorTypes({
        LinearEntry.class, PowerEntry.class, Multiplier.class,
        Adder.class, Offset.class, ModifyDamage.class, SegmentedEntry.class,
        DepthCap.class, Rarity.class, MinValue.class
    })
    public static abstract class Entry extends DeepObject implements Exportable
    {
        public abstract float getValue (ConfigManager cfgmgr, int depth, int rarity);
    }

    public static abstract class TwoPointEntry extends Entry
    {
        @Editable(step=.01f, hgroup="v")
        public float startValue;

        @Editable(step=.01f, hgroup="v")
        public float endValue;

        @Editable(min=0, hgroup="d")
        public int startDepth;

        @Editable(min=0, hgroup="d")
        public int endDepth;

        /**
         * Gives how far depth lies from startDepth to endDepth; when capped, depths at or before
         * startDepth give 0 and at or after endDepth give 1. Example: start 5, end 15, depth 10
         * gives 0.5.
         */
        protected float getRelativeDepth (int depth, boolean capped)
        {
            if (capped) {
                if (depth <= startDepth) {
                    return 0f;
                } else if (depth >= endDepth) {
                    return 1f;
                }
            }
            return (float)(depth - startDepth) / (float)(endDepth - startDepth);
        }
    }

    public static class LinearEntry extends TwoPointEntry
    {
        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // With startValue 10, endValue 30 and relative depth 0.5 this gives 20; beyond
            // endDepth it stays at 30 because the depth is capped.
            return startValue + (endValue - startValue) * getRelativeDepth(depth, true);
        }
    }

    public static class PowerEntry extends TwoPointEntry
    {
        @Editable(min=0, step=.01f) // default==x^2 curve
        public float power = 2f;

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // The relative depth is raised to power before scaling, so with power 2 the same 0.5
            // becomes 0.25 and the result is 10 + 20 * 0.25 = 15.
            return startValue +
                (endValue - startValue) * FloatMath.pow(getRelativeDepth(depth, true), power);
        }
    }

    public static abstract class ReferenceEntry extends Entry
    {
        @Editable(nullable = true)
        public ConfigReference<DepthScaleConfig> scale;

        protected float getRefValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // Whenever the lookup yields no config, the entry contributes 0 rather than failing,
            // so every wrapper below then works on 0.
            DepthScaleConfig config = cfgmgr.getConfig(DepthScaleConfig.class, scale);
            return (config == null) ? 0f : config.getValue(cfgmgr, depth, rarity);
        }
    }

    public static class Multiplier extends ReferenceEntry
    {
        @Editable(step=.01f)
        public float multiplier = 1f;

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            return multiplier * getRefValue(cfgmgr, depth, rarity);
        }
    }

    public static class Adder extends ReferenceEntry
    {
        @Editable(step=.01f)
        public float add = 0f;

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            return add + getRefValue(cfgmgr, depth, rarity);
        }
    }

    public static class Offset extends ReferenceEntry
    {
        @Editable
        public int offset = 0;

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // Only the depth is shifted; with offset -2 a lookup at depth 10 evaluates the
            // referenced config at depth 8, and rarity passes through unchanged.
            return getRefValue(cfgmgr, depth + offset, rarity);
        }
    }

    public static class ModifyDamage extends ReferenceEntry
    {
        @Editable(min=0, step=.01f)
        public float multiplier = 2f;

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // The referenced value and this multiplier are handed to DamageSummary, which decides
            // the result.
            return DamageSummary.getModifiedDamage(getRefValue(cfgmgr, depth, rarity), multiplier);
        }
    }

    public static class SegmentedEntry extends Entry
    {
        @Editable
        public Segment[] segments = new Segment[0];

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            Segment seg = null;
            // Segments are scanned in array order, so they must be sorted by ascending depth; the
            // first segment at or past depth decides the result.
            for (int ii = 0; ii < segments.length; ii++) {
                seg = segments[ii];
                if (depth == seg.depth) {
                    // equal to this segment
                    return seg.value;
                } else if (depth < seg.depth) {
                    if (ii == 0) {
                        // at or earlier than first segment
                        return seg.value;
                    } else {
                        // linearly interpolate between this segment and last
                        Segment last = segments[ii-1];
                        // Example with segments (0, 1) and (10, 3) at depth 5: 1 + (3 - 1) * 5 /
                        // 10 = 2. The float product is formed before the int division, so no
                        // precision is lost.
                        return last.value + (seg.value - last.value) *
                            (depth - last.depth) / (seg.depth - last.depth);
                    }
                }
            }
            // return last segment's value if set
            return (seg == null) ? 0f : seg.value;
        }
    }

    public static class Segment extends DeepObject
        implements Exportable
    {
        @Editable(hgroup="s")
        public int depth;

        @Editable(hgroup="s")
        public float value;
    }

    public static class DepthCap extends ReferenceEntry
    {
        @Editable
        public int cap = 30; // no change past 30 levels

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // Depths above cap are evaluated at cap, so with cap 30 a depth of 45 gives the same
            // value as depth 30.
            return getRefValue(cfgmgr, Math.min(depth, cap), rarity);
        }
    }

    public static class Rarity extends Entry
    {
        /** Depth scale for each rarity level. */
        @Editable
        public ScaleReference[] depthScales = new ScaleReference[0];

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // clamp rarity to valid [0,len-1] range
            rarity = Math.max(0, Math.min(depthScales.length - 1, rarity));
            // With an empty array the clamp above yields 0, this test fails, and the result is 0.
            // Otherwise an out-of-range rarity such as 7 with three scales picks the last scale.
            DepthScaleConfig config = (rarity < depthScales.length) ?
                cfgmgr.getConfig(DepthScaleConfig.class, depthScales[rarity].depthScale) : null;
                // The clamped rarity, not the caller's, is passed to the chosen config.
                return (config == null) ? 0f : config.getValue(cfgmgr, depth, rarity);
        }
    }

    public static class ScaleReference extends DeepObject
        implements Exportable
    {
        @Editable(nullable = true)
        public ConfigReference<DepthScaleConfig> depthScale;
    }

    public static class MinValue extends ReferenceEntry
    {
        @Editable(step=.01)
        public float min = 0;

        @Override
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // Floors the referenced value; a missing reference therefore gives max(min, 0).
            return Math.max(min, getRefValue(cfgmgr, depth, rarity));
        }
    }

    public static class Derived extends Implementation
    {
        @Editable(nullable = true)
        public ConfigReference<DepthScaleConfig> depthScale;

        @Override // documentation inherited
        public float getValue (ConfigManager cfgmgr, int depth, int rarity)
        {
            // The whole evaluation is delegated to another config, again with 0 when none is
            // found.
            DepthScaleConfig config = cfgmgr.getConfig(DepthScaleConfig.class, depthScale);
            return (config == null) ? 0f : config.getValue(cfgmgr, depth, rarity);
        }
    }

    /**
     * A new config starts as an Original whose root is a LinearEntry with all-zero fields.
     */
    @Editable
    public Implementation implementation = new Original();

    public float getValue (ConfigManager cfgmgr, int depth) {
        // Rarity defaults to 0, which a Rarity entry maps to its first scale.
        return getValue(cfgmgr, depth, 0);
    }

    public float getValue (ConfigManager cfgmgr, int depth, int rarity)
    {
        return implementation.getValue(cfgmgr, depth, rarity);
    }

    /** Same as {@link #getValue(ConfigManager, int)}. */
    public float evaluateAtDepth (ConfigManager cfgmgr, int depth)
    {
        return getValue(cfgmgr, depth);
    }

    /** Same as {@link #getValue(ConfigManager, int, int)}, for an item of the given tier. */
    public float evaluateAtTier (ConfigManager cfgmgr, int depth, int tier)
    {
        return getValue(cfgmgr, depth, tier);
    }
}
