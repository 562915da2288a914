/*
 * Supplies export-time Replacer constants that shrink or prune config objects as the exporter
 * walks them. Single-element compounds collapse to their element, and empty level and defense
 * compounds become empty placeholders. Equal-weight random spawn entries become simple random
 * entries, spawn actions with a null actor become no-ops, and mission rewards whose spawn tables
 * hold no items are dropped. Each constant is a singleton that remembers facts about the most
 * recent ParameterizedConfig it was handed (name, parameter presence, blacklisting) and applies
 * them to the nested objects offered afterwards, so results depend on the enclosing config being
 * passed in before its parts. A null return means no replacement is offered; init must supply the
 * shared ConfigManager before the mission reward pruner runs.
 */
package com.garrotia.projectx.tools;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.Parameter;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.config.tools.ExporterReplacers;
import com.garrotia.export.Exporter;
import com.garrotia.export.Exporter.Replacement;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.DamageConfig;
import com.garrotia.projectx.dungeon.config.DefenseConfig;
import com.garrotia.projectx.dungeon.config.SpawnTableConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.mission.config.MissionConfig;
import com.garrotia.tudey.config.ActionConfig;
import com.garrotia.tudey.config.HandlerConfig;

import java.util.EnumSet;
import java.util.List;

import static com.garrotia.projectx.ProjectXLog.log;

/**
 * Replacers that are common for ProjectX.
 */
public enum ProjectXExporterReplacers
    implements Exporter.Replacer
{
    /**
     * Any LevelConfig.Compound with 1 level can be replaced by that one
     * level.
     */
    COMPOUND_LEVEL_CONFIG {
        // Collapses a LevelConfig.Compound of zero or one levels: zero becomes LevelConfig.Empty
        // and one becomes its only level, while two or more levels fall through the switch and
        // yield null.
        @Override
        public Replacement replace (final Object object, final Class<?> type) {
            // Any ParameterizedConfig, not only level configs, resets the per-constant _disabled
            // flag, so the flag set by the latest enclosing config governs every compound met
            // until the next one arrives.
            if (object instanceof ParameterizedConfig) {
                _disabled = shouldDisableForConfig((ParameterizedConfig) object);
            }
            
            // Skipped when the declared type is exactly Compound, because the substitute need not
            // be a Compound and so might not fit that declared type.
            if (!_disabled && (object instanceof LevelConfig.Compound) &&
                    type != LevelConfig.Compound.class) {
                final LevelConfig.Compound comp = (LevelConfig.Compound) object;
                switch (comp.levels.length) {
                case 0:
                    return new Exporter.Replacement(new LevelConfig.Empty(), type);
                    
                case 1:
                    return new Exporter.Replacement(comp.levels[0], type);
                }
            }
            return null;
        }
    },
    
    /** Any DefenseConfig compound with 1 def can be replaced with 1 def. */
    COMPOUND_DEFENSE_CONFIG {
        // Same shape as the level replacer: an empty DefenseConfig.Compound becomes
        // DefenseConfig.None, a single-defense one becomes that defense, and larger ones stay as
        // they are.
        @Override
        public Replacement replace (final Object object, final Class<?> type) {
            // Blacklisted names and AttackConfig instances set _disabled, which suppresses this
            // collapse for the compounds nested inside them.
            if (object instanceof ParameterizedConfig) {
                _disabled = shouldDisableForConfig((ParameterizedConfig) object);
            }
            
            if (!_disabled && (object instanceof DefenseConfig.Compound) &&
                    type != DefenseConfig.Compound.class) {
                final DefenseConfig.Compound comp = (DefenseConfig.Compound) object;
                switch(comp.defenses.length) {
                case 0:
                    return new Exporter.Replacement(new DefenseConfig.None(), type);
                case 1:
                    return new Exporter.Replacement(comp.defenses[0], type);
                }
            }
            return null;
        }
    }, 
    
    /** Any DamageConfig compound with 1 def can be replaced with 1 def. */
    COMPOUND_DAMAGE_CONFIG {
        // Unlike the level and defense replacers, an empty DamageConfig.Compound gets no
        // substitute: it is logged as an error and null is returned, so only a single damage is
        // unwrapped.
        @Override
        public Replacement replace (final Object object, final Class<?> type) {
            if (object instanceof ParameterizedConfig) {
                _disabled = shouldDisableForConfig((ParameterizedConfig) object);
            }
            
            if (!_disabled && (object instanceof DamageConfig.Compound) &&
                    type != DamageConfig.Compound.class) {
                final DamageConfig.Compound comp = (DamageConfig.Compound) object;
                switch(comp.damages.length) {
                case 0:
                    log.e("We DO have 0length damages..."); 
                    break;
                case 1:
                    return new Exporter.Replacement(comp.damages[0], type);
                }
            }
            return null;
        }
    },

    /** Any CompoundEntry with 1 def can be replaced with 1 def. */
    COMPOUND_SPAWN_CONFIG {
        // Unwraps a SpawnTableConfig.CompoundEntry holding exactly one entry into that entry; this
        // replacer ignores the _disabled blacklist and has no empty case.
        @Override
        public Replacement replace (final Object object, final Class<?> type) {
            if ((object instanceof SpawnTableConfig.CompoundEntry) &&
                    type != SpawnTableConfig.CompoundEntry.class) {
                final SpawnTableConfig.CompoundEntry comp = (SpawnTableConfig.CompoundEntry) object;
                // Only length 1 is handled; the case has no break, but being last it simply leaves
                // the switch and reaches the null return.
                switch(comp.entries.length) {
                case 1:
                    // We can optimize out compound entries, except First Result
                    if (!(comp instanceof SpawnTableConfig.FirstResultEntry)) {
                        return new Exporter.Replacement(comp.entries[0], type);
                    }
                }
            }
            return null;
        }
    },

    /** Any SpawnConfigs that direct-out to a WeightedEntry with 1 entry can be
     * replaced with that entry, as they'll always fall back to it anyway. */
    RANDOM_SPAWN_CONFIG {
        // Records the name and parameter presence of each SpawnTableConfig, then unwraps a
        // RandomEntry with a single positively weighted entry when the current table has no
        // parameters; e.g. one entry of weight 3 in an unparameterized table becomes the bare
        // entry.
        @Override
        public Replacement replace (final Object object, final Class<?> type) {
            // The else-if means a SpawnTableConfig object only updates the tracked state and is
            // never itself replaced here.
            if (object instanceof SpawnTableConfig) {
                SpawnTableConfig st = (SpawnTableConfig) object;
                _lastName = st.getName();
                _hasParams = st.parameters.length > 0;
            } else if ((object instanceof SpawnTableConfig.RandomEntry) &&
                    type != SpawnTableConfig.RandomEntry.class) {
                final SpawnTableConfig.RandomEntry comp = (SpawnTableConfig.RandomEntry) object;
                switch(comp.entries.length) {
                case 1:
                    // Written as a negated greater-than so that zero, negative and NaN weights all
                    // land in the error branch.
                    if (!(comp.entries[0].weight > 0f)) {
                        log.e("Single with 0 weight?", "name", _lastName);
                    } else if (_hasParams) {
                        log.e("Cutter: " + _lastName);
                    } else {
                        return new Exporter.Replacement(comp.entries[0].entry, type);
                    }
                }
            }
            return null;
        }

        // _lastName and _hasParams describe the latest SpawnTableConfig seen and stay set until
        // the next one arrives.
        protected String _lastName;
        protected boolean _hasParams;

        final protected ImmutableSet<String> CUTTERS = ImmutableSet.of(
            "Monster/Class {stc}/Family/Construct/Siege Wheel/Siege Wheel",
            "Monster/Class {stc}/Family/Undead/Phantom/Phantom",
            "Monster/Single Family/Beast/Bull Chromalisk",
            "Monster/Single Family/Beast/Chromalisk",
            "Monster/Single Family/Beast/Kleptolisk",
            "Monster/Single Family/Beast/Scaled - Alpha Wolver",
            "Monster/Single Family/Beast/Scaled - Skolver",
            "Monster/Single Family/Beast/Scaled - Snarbolax",
            "Monster/Single Family/Beast/Scaled - Wolver",
            "Monster/Single Family/Beast/Virulisk",
            "Monster/Single Family/Beast/Virulisk, Deadly",
            "Monster/Single Family/Beast/Virulisk, Vile",
            "Monster/Single Family/Construct/Lumber",
            "Monster/Single Family/Construct/Mecha Knight Mk III",
            "Monster/Single Family/Construct/Scaled - Lumber",
            "Monster/Single Family/Construct/Scaled - Siege Wheel",
            "Monster/Single Family/Fiend/Scaled - Blarful Overtimer",
            "Monster/Single Family/Fiend/Scaled - Devil-IT Overtimer",
            "Monster/Single Family/Fiend/Scaled - Devilite",
            "Monster/Single Family/Fiend/Scaled - Devilite Overtimer",
            "Monster/Single Family/Fiend/Scaled - Firebrander",
            "Monster/Single Family/Fiend/Scaled - Firebrander Overtimer",
            "Monster/Single Family/Fiend/Scaled - Layoafer Overtimer",
            "Monster/Single Family/Fiend/Scaled - Overtimer",
            "Monster/Single Family/Fiend/Scaled - Pit Boss",
            "Monster/Single Family/Fiend/Scaled - Yesman",
            "Monster/Single Family/Fiend/Trojan",
            "Monster/Single Family/Gremlin/Scaled - Demo",
            "Monster/Single Family/Gremlin/Scaled - Mender",
            "Monster/Single Family/Gremlin/Scaled - Scorcher",
            "Monster/Single Family/Gremlin/Scaled - Thwacker",
            "Monster/Single Family/Slime/Jelly Green Giant",
            "Monster/Single Family/Slime/Scaled - Rock Jelly (No-Loot)",
            "Monster/Single Family/Slime/Scaled - Royal Jelly",
            "Monster/Single Family/Slime/Scaled - Royal Mini",
            "Monster/Single Family/Slime/Scaled - Royal Mini Ice",
            "Monster/Single Family/Slime/Scaled - Royal Mini, No Despawn",
            "Monster/Single Family/Slime/Scaled - Royal Mini, No Despawn (Ice)",
            "Monster/Single Family/Undead/Scaled - Droul",
            "Monster/Single Family/Undead/Scaled - Dust Zombie",
            "Monster/Single Family/Undead/Scaled - Phantom",
            "Monster/Single Family/Undead/Scaled - Slag Walker",
            "Monster/Tutorial/Intro/Chromalisk Whelp",
            "Monster/Tutorial/Intro/Jelly Cube",
            "Monster/Tutorial/Training Grounds/Chromalisk Whelp",
            "Monster/Tutorial/Training Grounds/Dust Bunny",
            "Monster/Tutorial/Training Grounds/Dust Zombie",
            "Monster/Tutorial/Training Grounds/Gun Puppy",
            "Monster/Tutorial/Training Grounds/Gun Puppy (firing)",
            "Monster/Tutorial/Training Grounds/Jelly Cube",
            "Monster/Tutorial/Training Grounds/Lumber",
            "Monster/Tutorial/Training Grounds/Retrode",
            "Monster/Tutorial/Training Grounds/Retrode (Rescue Camp Attackers)",
            "Monster/Tutorial/Training Grounds/Rocket Puppy (firing)",
            "Monster/Tutorial/Training Grounds/Scuttlebot",
            "Monster/Tutorial/Training Grounds/Silkwing",
            "Monster/Tutorial/Training Grounds/Super Scorcher",
            "Monster/Tutorial/Training Grounds/Training Cube",
            "Monster/Tutorial/Training Grounds/Wolver",
            "Props/Ashen Soldier/Ashen Soldier, Active",
            "Props/Ashen Soldier/Ashen Soldier, Empty"
            );
    },

    /** Strips rewards whose spawntables don't contain items, removing those tables. */
    MISSION_DIFF_REWARDS {
        // Never returns a replacement; instead it edits MissionConfig.Original in place, keeping
        // only rewards whose spawn table yields at least one item and deleting each empty table
        // from the SpawnTableConfig group of _cfgmgr. For example, three rewards where the second
        // table produces no items leave a two-element rewards array and one table removed.
        @Override
        public Replacement replace (final Object object, final Class<?> type) {
            if (object instanceof MissionConfig) {
                _lastName = ((MissionConfig)object).getName();
            }

            if (object instanceof MissionConfig.Original) {
                MissionConfig.Original mc = (MissionConfig.Original) object;
                List<MissionConfig.Reward> ok = Lists.newArrayList();

                for (MissionConfig.Reward r : mc.rewards) {
                    List items = Lists.newArrayList();
                    // Needs _cfgmgr from init; the items gathered from the reward's table go into
                    // the raw list, whose emptiness decides the reward's fate.
                    SpawnTableConfig.addAllItemsFromTable(_cfgmgr, r.rewards, items);
                    if (items.isEmpty()) {
                        log.warning("Removing pointless spawntable: " + r.rewards);
                        // Looking the table up by the same reference gives the config object to
                        // remove from its group; a null lookup is only logged.
                        SpawnTableConfig stc = _cfgmgr.getConfig(SpawnTableConfig.class, r.rewards);
                        if (stc == null) {
                            log.warning("Well that explains. It's not even there?");
                        } else {
                            _cfgmgr.getGroup(SpawnTableConfig.class).removeConfig(stc);
                        }
                    } else {
                        ok.add(r);
                    }
                }

                // The rewards array is rebuilt from the kept list, preserving the original order.
                mc.rewards =  Iterables.toArray(ok, MissionConfig.Reward.class);
            }

            return null;
        }

        protected String _lastName;
    },

    /**
     * Going through all SpawnTableConfig.RandomEntry, if they have no drop
     * modifier tags, are all of equal weight and belong to an un-parameterized
     * config, do a conversion to SpawnTableConfig.SimpleRandomEntry */
    SPAWNTABLE_RANDOM_SIMPLIFY {
        // Converts a RandomEntry whose weighted entries all share one nonzero weight and carry
        // empty drop modifier tags into a SimpleRandomEntry of the bare entries, but only inside
        // an unparameterized config. E.g. weights 2, 2, 2 give a three-entry SimpleRandomEntry,
        // while weights 1 and 2 return null.
        @Override
        public Replacement replace (final Object object, final Class<?> type) {
            // Any ParameterizedConfig updates _lastName and _convert, which then apply to the
            // random entries nested under it.
            if (object instanceof ParameterizedConfig) {
                _lastName = ((ParameterizedConfig) object).getName();
                _convert = ((ParameterizedConfig) object).parameters.length == 0;
            }

            if (object instanceof SpawnTableConfig.RandomEntry &&
                    type != SpawnTableConfig.RandomEntry.class) {
                SpawnTableConfig.RandomEntry entry = (SpawnTableConfig.RandomEntry) object;

                List<SpawnTableConfig.Entry> good = Lists.newArrayList();
                Float weight = null;
                for (SpawnTableConfig.WeightedEntry ent : entry.entries) {
                    // With the literal on the left, a null tag also counts as a modifier and
                    // aborts the conversion.
                    if (!"".equals(ent.dropModifierTag)) {
                        return null; // Can't deal with it.
                    }
                    if (ent.weight == 0) {
                        log.e("Weightless entry found: " + ent.entry, "table", _lastName);
                        return null;
                    } else if (weight == null) {
                        weight = ent.weight;
                    } else if (weight != ent.weight) {
                        return null;
                    }

                    // We don't check to see if ent.entry is a SimpleConfig...

                    good.add(ent.entry);
                }
                // Parameterized configs are only reported and keep their RandomEntry. If the array
                // was empty the loop adds nothing and weight stays null, so an unparameterized
                // config still gets a SimpleRandomEntry with no entries.
                if (!_convert) {
                    log.e("Found PARAMETERIZED compressable table",
                            "lastName", _lastName, "weight", weight);
                } else {
                    log.e("Found compressable table",
                            "lastName", _lastName, "weight", weight);
                    SpawnTableConfig.SimpleRandomEntry r = new SpawnTableConfig.SimpleRandomEntry();
                    r.entries = Iterables.toArray(good, SpawnTableConfig.Entry.class);
                    return new Exporter.Replacement(r, type);
                }
            }

            return null;
        }

        protected boolean _convert;
        protected String _lastName;
    },

    /**
     * Look for actions and handlers that simply look for spawning nothing.
     */
    FIND_BLANK_HANDLERS {
        // Replaces spawn actions with a null actor, and action handlers wrapping such an action,
        // by no-op None configs when the current config has no parameters; in a parameterized
        // config they are only logged with the config's class and name.
        @Override
        public Replacement replace (final Object object, final Class<?> type) {
            // _lastType, _lastName and _convert come from the latest ParameterizedConfig and are
            // read by both checks below.
            if (object instanceof ParameterizedConfig) {
                _lastType = object.getClass();
                _lastName = ((ParameterizedConfig) object).getName();
                _convert = ((ParameterizedConfig) object).parameters.length == 0;
            }

            if (object instanceof HandlerConfig) {
                final HandlerConfig configObject = (HandlerConfig) object;

                // Matches only an ActionHandlerConfig whose action is a SpawnActor with a null
                // actor; other handlers fall through to the next check.
                if (configObject instanceof HandlerConfig.ActionHandlerConfig &&
                        ((HandlerConfig.ActionHandlerConfig) configObject).action
                            instanceof ActionConfig.SpawnActor &&
                        ((ActionConfig.SpawnActor) ((HandlerConfig.ActionHandlerConfig) configObject)
                            .action).actor == null) {
                    if (_convert) {
                        log.e("Auto-converting: " + _lastName);
                        return new Exporter.Replacement(new HandlerConfig.None(), type);
                    }
                    log.e("Found Something to look at.",
                            "type", _lastType.getSimpleName(),
                            "name", _lastName);
                }
            }

            // A SpawnActor offered on its own, rather than inside a handler, is caught by this
            // second check and becomes ActionConfig.None.
            if (object instanceof ActionConfig.SpawnActor &&
                    ((ActionConfig.SpawnActor) object).actor == null) {
                if (_convert) {
                    log.e("Auto-converting: " + _lastName);
                    return new Exporter.Replacement(new ActionConfig.None(), type);
                }
                log.e("Take a look at.",
                        "type", _lastType.getSimpleName(),
                        "name", _lastName);
            }

            return null;
        }

        protected boolean _convert;
        protected Class<?> _lastType;
        protected String _lastName;
    }
    ;

    /** Shortcut to get all ProjectX Enums. */
    public static Exporter.Replacer getAll () {
        return ExporterReplacers.compound(EnumSet.allOf(ProjectXExporterReplacers.class));
    }

    /** Provide us with an early config manager. */
    public static void init (ConfigManager cfgmgr) {
        _cfgmgr = cfgmgr;
    }

    /** Replaces one path fragment with another in all of the config's parameters. */
    protected void stripParameters (ParameterizedConfig base, String prefix, String newPrefix) {

        // Applies the rewrite to every parameter of the config, passing the config name along for
        // logging.
        for (Parameter p : base.parameters) {
            stripParameters(base.getName(), p, prefix, newPrefix);
        }
    }

    /** Replaces one path fragment with another in the parameter's paths. */
    protected void stripParameters (
            String cfgName, Parameter base, String prefix, String newPrefix) {

        // Direct parameters have each path rewritten in place with String.replace, which
        // substitutes every occurrence; e.g. prefix "Old/" and newPrefix "New/" turn "Old/a/Old/b"
        // into "New/a/New/b".
        if (base instanceof Parameter.Direct) {
            Parameter.Direct dp = (Parameter.Direct) base;
            for (int ii = 0, ll = dp.paths.length; ii < ll; ii++) {
                String newPath = dp.paths[ii].replace(prefix, newPrefix);
                // Compares references, not contents, logging when the returned string is the very
                // same object as the stored path.
                if (newPath == dp.paths[ii]) {
                    log.e("No change to parameter?!?!!", "cfg", cfgName, "paramPath", newPath);
                }
                dp.paths[ii] = newPath;
            }
        } else if (base instanceof Parameter.Choice) {
            // A Choice parameter is handled by recursing into each of its Direct parameters; other
            // parameter kinds are left untouched.
            Parameter.Choice bb = (Parameter.Choice) base;
            for (Parameter.Direct dp : bb.directs) {
                stripParameters(cfgName, dp, prefix, newPrefix);
            }
        }
    }

    /** Whether replacement should be disabled for this config: known bad configs and attacks. */
    protected boolean shouldDisableForConfig (ParameterizedConfig parameterConfig) {
        // True when the config name is in DISABLED or the config is an AttackConfig, whatever its
        // name.
        return (DISABLED.contains(parameterConfig.getName()) ||
            parameterConfig instanceof AttackConfig);
    }

    /**
     * Instance field, so each enum constant keeps its own flag; only the level, defense and damage
     * compound replacers set and read it.
     */
    protected boolean _disabled;
    //A config Manager for any use that might need it. Set via init.
    protected static ConfigManager _cfgmgr;

    /** A blacklist of known bad configs. */
    final protected static ImmutableSet<String> DISABLED = ImmutableSet.of(
            "Character/NPC/Monster/Beast/Chromalisk/Parts/Chromalisk (base)",
            "Character/NPC/Monster/Fiend/Devilite/Parts/Worker (Base)",
            "Character/NPC/Monster/Construct/Retrode/Parts/Zombie (Base)",
            "Character/NPC/Winterfest/HumBug/Parts/Humbug (Base)",
            "Character/NPC/Monster/Undead/Zombie/Explode",
            "Character/NPC/Monster/Event/Anniversary/Cake Bot/Parts/Zombie (Base)",
            "Character/NPC/Monster/Boss/Harvester/Soul Vacuum",
            "Weapon/Handgun/Tortafist/Parts/Base (Tortafist)",
            "Weapon/Handgun/Tortafist/Parts/Tortafist (Rank5)",
            "Weapon/Handgun/Tortafist/Parts/Tortafist (Rank4)",
            "Weapon/Handgun/Tortafist/Parts/Tortafist (Rank3)",
            "Gear/Armor/Parts/Handgun Armors/Handgun Armor (Base)",
            "Gear/Helm/Parts/Handgun Helms/Handgun Helm (Base)",
            "Bomb/Troika Slam After Shock",
            "Weapon/Sword/Khorovod (Charge)"
            );
}
