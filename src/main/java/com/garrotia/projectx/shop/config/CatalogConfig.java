package com.garrotia.projectx.shop.config;

import com.google.common.collect.Lists;
import com.samskivert.util.Randoms;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.editor.Strippable;
import com.garrotia.export.Exportable;
import com.garrotia.util.DeepObject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An editable catalog configuration.
 */
@Strippable
public class CatalogConfig extends ParameterizedConfig
{
    /**
     * A reference to another catalog whose goods are merged in. It may be null.
     */
    public static class Include extends DeepObject
        implements Exportable
    {
        /** The catalog to include. */
        @Editable(nullable=true)
        public ConfigReference<CatalogConfig> catalog;
    }

    /**
     * The base class for catalog implementations.
     */
    @EditorTypes({ Original.class, Subset.class, Optional.class, Derived.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /**
         * Adds the config references of this catalog to the specified set.
         */
        public abstract void getUpdateReferences (ConfigReferenceSet refs);

        /**
         * Adds the goods for this catalog to the specified collection.
         */
        public abstract void getGoods (ConfigManager cfgmgr, Collection<GoodConfig> goods,
            Randoms rand);
    }

    /**
     * An original catalog implementation.
     */
    public static class Original extends Implementation
    {
        /** The other catalogs to include. */
        @Editable
        public Include[] includes = new Include[0];

        /** The goods for sale. */
        @Editable
        public GoodConfig[] goods = new GoodConfig[0];

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // Only includes are reported. The goods array adds no references here.
            for (Include include : includes) {
                refs.add(CatalogConfig.class, include.catalog);
            }
        }

        @Override // documentation inherited
        public void getGoods (ConfigManager cfgmgr, Collection<GoodConfig> goods, Randoms rand)
        {
            for (Include include : includes) {
                // An include that yields no config adds nothing. Included catalogs expand
                // recursively with the same Randoms, so their draws consume the shared sequence in
                // include order.
                CatalogConfig config = cfgmgr.getConfig(CatalogConfig.class, include.catalog);
                if (config != null) {
                    Collections.addAll(goods, config.getGoods(cfgmgr, rand));
                }
            }

            // This resolves prices on this catalog's own GoodConfig instances. Those same objects
            // are added below, not copies, so resolving mutates the config's goods.
            for (int ii = 0; ii < this.goods.length; ii++) {
                this.goods[ii].resolvePrice(cfgmgr);
            }

            // Included goods always precede this catalog's own goods.
            Collections.addAll(goods, this.goods);
        }
    }

    /**
     * A catalog implementation that randomly generates a small set of the goods included
     * from other catalogs.
     */
    public static class Subset extends Original
    {
        /** The minimum number of goods to include. */
        @Editable(hgroup="m", min=1)
        public int min = 1;

        /** The maximum number of goods to include. */
        @Editable(hgroup="m", min=1)
        public int max = 1;

        @Override // documentation inherited
        public void getGoods (ConfigManager cfgmgr, Collection<GoodConfig> goods, Randoms rand)
        {
            // When max is below min, the subset is empty.
            if (max < min) {
                return;
            }
            List<GoodConfig> list = Lists.newArrayList();
            super.getGoods(cfgmgr, list, rand);
            // The count never exceeds the number of candidate goods.
            int count = Math.min(list.size(), (rand.getInt(max - min + 1) + min));
            for (int ii = 0; ii < count; ii++) {
                // Each pick is taken out of the candidate list, so a good is drawn at most once
                // per entry it has in the list.
                goods.add(rand.pluck(list, null));
            }
        }
    }

    /**
     * A catalog implementation that has a random chance to include its goods.
     */
    public static class Optional extends Original
    {
        /** The chance this catalog will be used. */
        @Editable(min=0, max=1, step=0.01f)
        public float chance = 0f;

        @Override // documentation inherited
        public void getGoods (ConfigManager cfgmgr, Collection<GoodConfig> goods, Randoms rand)
        {
            // A chance of 0 never adds the goods, and 1 always does.
            if (rand.getProbability(chance)) {
                super.getGoods(cfgmgr, goods, rand);
            }
        }
    }

    /**
     * A catalog implementation that redirects to another catalog.
     */
    public static class Derived extends Implementation
    {
        /** The catalog to use. */
        @Editable(nullable=true)
        public ConfigReference<CatalogConfig> catalog;

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            refs.add(CatalogConfig.class, catalog);
        }

        @Override // documentation inherited
        public void getGoods (ConfigManager cfgmgr, Collection<GoodConfig> goods, Randoms rand)
        {
            // A null or unresolved target catalog yields no goods.
            CatalogConfig config = cfgmgr.getConfig(CatalogConfig.class, catalog);
            if (config != null) {
                Collections.addAll(goods, config.getGoods(cfgmgr, rand));
            }
        }
    }

    /** The catalog implementation. */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Returns the goods defined in this catalog.
     */
    public GoodConfig[] getGoods (ConfigManager cfgmgr)
    {
        // A fixed seed of 0 makes the random picks identical on every call for the same configs.
        return getGoods(cfgmgr, 0L);
    }

    /**
     * Returns the goods in the catalog with the specified seed.
     */
    public GoodConfig[] getGoods (ConfigManager cfgmgr, long seed)
    {
        // Equal seeds give equal selections, so callers can reproduce a catalog by reusing its
        // seed.
        return getGoods(cfgmgr, Randoms.with(new Random(seed)));
    }

    /**
     * Returns the goods in this catalog.
     */
    public GoodConfig[] getGoods (ConfigManager cfgmgr, Randoms rand)
    {
        List<GoodConfig> list = Lists.newArrayList();
        implementation.getGoods(cfgmgr, list, rand);
        return list.toArray(new GoodConfig[list.size()]);
    }

    @Override // documentation inherited
    protected void getUpdateReferences (ConfigReferenceSet refs)
    {
        implementation.getUpdateReferences(refs);
    }
}
