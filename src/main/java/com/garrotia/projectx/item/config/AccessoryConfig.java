/*
 * Defines editable accessory configs whose implementation is either a concrete Original, with the
 * Footstep and Remove variants, or a Derived link to another AccessoryConfig. Resolving returns an
 * Original: Derived follows its reference through the ConfigManager and yields null when the
 * target config is missing. An Original puts its colorized model under its location's key, builds
 * a tooltip and supplies message keys. Its subclasses override parts of this to add a step effect,
 * use a different icon or return removal-specific messages.
 */
package com.garrotia.projectx.item.config;

import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.DeepObject;

public class AccessoryConfig extends ParameterizedConfig
    implements ItemCodes
{
    /**
     * A reference to a single accessory descriptor.
     */
    public static class AccessoryConfigReference extends DeepObject
        implements Exportable, Streamable
    {
        /** A reference to the config object. */
        @c_2(jh = true)
        public ConfigReference<AccessoryConfig> ref;
    }

    /**
     * The accessory implementations, resolved to their original form.
     */
    @e({
        Original.class,
        Footstep.class,
        Derived.class,
        Remove.class
    })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        // Every implementation returns the Original that holds the accessory data, or null if a
        // link cannot be followed.
        public abstract Original resolve (ConfigManager cfgmgr);
    }

    public static class Original extends Implementation
    {
        /**
         * Defaults to HELM_TOP; the location also chooses the argument key and the icon.
         */
        @c_2
        public AccessoryLocation location = AccessoryLocation.HELM_TOP;

        @c_2(iY=35)
        public String name = "";

        @c_2(jh=true)
        public ConfigReference<ModelConfig> model;

        @c_2(iR=999)
        public float tooltipZAdjust = 0.0f;

        @Override // from Implementation
        public final Original resolve (ConfigManager cfgmgr)
        {
            return this;
        }

        public void putArguments (int colorIndex, ArgumentMap arguments)
        {
            // With no model, no argument is put for the location. Otherwise the key is the
            // lowercased location, for example HELM_TOP becomes helm_top, and the value is the
            // model as colorized for colorIndex by ItemConfig.withColorization.
            if (model != null) {
                arguments.put(location.toString().toLowerCase(),
                    ItemConfig.withColorization(colorIndex, model));
            }
        }

        /**
         * Create the tooltip component for this accessory
         */
        public final q createTooltip (ProjectXContext ctx, MessageBundle msg)
        {
            // The description is the name translated through msg, and the icon comes from icon(),
            // which Footstep overrides.
            return new ay(ctx, "ui/window/tooltip_parts/bonus.dat",
                "Color", "Variant",
                "Color", "Accessory",
                "Description", msg.xlate(name),
                "Bonus Icon", icon());
        }

        /**
         * Default message keys; Remove overrides both, choosing them by destroyAccessory.
         */
        public String getAddedMessage ()
        {
            return "m.accessory_added";
        }

        public String getAccessorizeMessage ()
        {
            return "m.accessorize";
        }

        protected String icon ()
        {
            return location.icon();
        }
    }

    public static class Footstep extends Original
    {
        @c_2(jh=true)
        public ConfigReference<ModelConfig> footstepEffect;

        @Override // sealed - from Original
        public final void putArguments (int colorIndex, ArgumentMap arguments)
        {
            // The base model argument is put first, then the optional step effect under the Step
            // Effect key, colorized with the same colorIndex.
            super.putArguments(colorIndex, arguments);
            if (footstepEffect != null) {
                arguments.put("Step Effect", ItemConfig.withColorization(colorIndex, footstepEffect));
            }
        }

        @Override // sealed - from Original
        protected final String icon ()
        {
            // Footstep accessories use the location's second icon instead of the one Original
            // uses.
            return location.icon2();
        }
    }

    public static class Remove extends Original
    {
        @c_2
        public boolean destroyAccessory;

        @Override // sealed - Original
        public final String getAddedMessage ()
        {
            // true gives m.accessory_removed and false gives m.accessory_recovered; the
            // accessorize key below follows the same flag.
            return (destroyAccessory) ? "m.accessory_removed" : "m.accessory_recovered";
        }

        @Override // sealed - Original
        public final String getAccessorizeMessage ()
        {
            return (destroyAccessory) ? "m.rem_accessory" : "m.recover_accessory";
        }
    }

    /**
     * Links to another config.
     */
    public static class Derived extends Implementation
    {
        /** Link to another config. */
        @c_2(jh=true)
        public ConfigReference<AccessoryConfig> accessory;

        @Override // from Implementation
        public final Original resolve (ConfigManager cfgmgr)
        {
            // Resolves the linked config in turn, so chains of Derived links are followed until an
            // Original; a missing target yields null.
            AccessoryConfig config = cfgmgr.a(AccessoryConfig.class, accessory);
            return (config == null) ? null : config.resolve(cfgmgr);
        }
    }

    /**
     * Performs the same lookup and resolve for a bare reference, returning null when the
     * ConfigManager finds no config for it.
     */
    public static Original resolveOriginal (
        ConfigManager cfgmgr, ConfigReference<AccessoryConfig> accessoryRef)
    {
        AccessoryConfig config = cfgmgr.a(AccessoryConfig.class, accessoryRef);
        return (config == null) ? null : config.resolve(cfgmgr);
    }

    /**
     * The accessory implementation.
     */
    @c_2
    public Implementation implementation = new Original();

    /**
     * Delegates to the implementation; a new config holds an empty Original and so resolves to it.
     */
    public final Original resolve (ConfigManager cfgmgr)
    {
        return implementation.resolve(cfgmgr);
    }
}
