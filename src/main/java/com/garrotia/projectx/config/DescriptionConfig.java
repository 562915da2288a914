package com.garrotia.projectx.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.util.DeepObject;

/**
 * A description of an actor, shown in the status display of the actor under the cursor.
 */
public class DescriptionConfig extends ParameterizedConfig
{
    /**
     * The kinds of description.
     */
    @EditorTypes({ Original.class, Monster.class })
    public static abstract class Implementation extends DeepObject
        implements Exportable
    {
        /** Returns the description itself. */
        public abstract Original getOriginal (ConfigManager cfgmgr);
    }

    /**
     * A plain description: a name and a text.
     */
    public static class Original extends Implementation
    {
        /** The translation key of the name. */
        @Editable
        public String name = "";

        /** The translation key of the text. */
        @Editable
        public String text = "";

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            // An Original is its own description, so a Monster, which extends Original, also
            // returns itself together with its damage types.
            return this;
        }
    }

    /**
     * The description of a monster, with the type of damage it deals and is weak to.
     */
    public static class Monster extends Original
    {
        /** The type of damage the monster is weak to. */
        @Editable
        public DamageSummary.DamageType weakness = DamageSummary.DamageType.NORMAL;

        /** The type of damage the monster deals. */
        @Editable
        public DamageSummary.DamageType damage = DamageSummary.DamageType.NORMAL;
    }

    /** The description. */
    @Editable
    public Implementation implementation = new Original();

    /**
     * Returns the description itself.
     */
    public Original getOriginal (ConfigManager cfgmgr)
    {
        // Whatever kind is chosen supplies the result; a null implementation throws
        // NullPointerException here.
        return implementation.getOriginal(cfgmgr);
    }
}
