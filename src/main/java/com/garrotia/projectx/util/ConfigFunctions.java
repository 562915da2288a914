package com.garrotia.projectx.util;

import com.google.common.base.Function;
import com.garrotia.config.ConfigReference;

/**
 * Functions over configs.
 */
public final class ConfigFunctions
{
    /** Maps a config reference to the name of the config it references. */
    public static final Function<ConfigReference<?>, String> REFERENCE_NAME =
        new Function<ConfigReference<?>, String>() {
            // Suited to Guava transforms, for example turning a list of references into their
            // names. A null reference throws.
            public String apply (ConfigReference<?> ref) {
                return ref.getName();
            }
        };

    private ConfigFunctions ()
    {
    }
}
