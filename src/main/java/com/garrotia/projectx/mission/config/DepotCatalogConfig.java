package com.garrotia.projectx.mission.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.editor.u;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.util.DeepObject;

/**
 * Contains a list of goods available for purchase.
 */
@u
public class DepotCatalogConfig extends ParameterizedConfig {

    /** Used to indicate whether or not this catalog is derived. */
    @e({ Original.class, Derived.class })
    public static abstract class Implementation extends DeepObject implements Exportable
    {
    }

    /**
     * A catalog whose rank, featured flag and goods are set directly on this config.
     */
    public static class Original extends Implementation
    {
        /** The rank of this catalog. */
        @c_2(ja = 0, iS = "r")
        public int rank;

        @c_2(ja = 0, iS = "r")
        public int subrank;

        /** Whether or not this catalog is featured. */
        @c_2
        public boolean featured = true;

        /**
         * Empty by default rather than null, so a new catalog lists no goods.
         */
        @c_2
        public GoodConfig[] goods = new GoodConfig[0];
    }

    /**
     * A catalog that refers to another catalog config instead of listing goods itself.
     */
    public static class Derived extends Implementation
    {
        @c_2(jh = true)
        public ConfigReference<DepotCatalogConfig> catalog;
    }

    /**
     * A new catalog starts as an Original that is featured and has no goods.
     */
    @c_2
    public Implementation implementation = new Original();

}
