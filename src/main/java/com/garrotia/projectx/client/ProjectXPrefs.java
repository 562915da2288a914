package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.IntListUtil;
import com.samskivert.util.ListUtil;
import com.samskivert.util.ObserverList;
import com.samskivert.util.PrefsConfig;
import com.samskivert.util.QuickSort;
import com.samskivert.util.StringUtil;
import com.garrotia.crowd.chat.client.CurseFilter;
import com.garrotia.froth.SteamAPI;
import com.garrotia.froth.SteamUtils;
import com.garrotia.opengl.gui.util.PseudoKeys;
import com.garrotia.projectx.config.EmoteConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.lwjgl.opengl.DisplayMode;

/**
 * Contains user preferences.
 */
public class ProjectXPrefs
{
    /** Describes an object that might be mapped to a key. */
    public static interface Mappable
    {
        /** Returns the (translated) label for this object. */
        public String getLabel (MessageBundle msgs);

        /** Returns the name used to save this object's key preferences. */
        public String getPrefName ();

        /** Returns the default key(s) for the mappable. */
        public int[] getDefaultKeys ();

        /** Returns whether this mappable blocks the specified key. */
        public boolean blocksKey (int key);

        /** Returns whether this mappable can share keys safely with the specified other. */
        public boolean canShareKey (Mappable other);
    }

    /** Listens for key bind changes. */
    public static interface KeyObserver
    {
        /** Notifies the observer that a key mapping has changed. */
        public void keysChanged ();
    }

    /** A mappable offered in the key binding options. */
    public static interface KeyBinding extends Mappable
    {
        /** Returns whether the binding is offered (see {@link #isMappableEnabled}). */
        public default boolean isEnabled (ProjectXContext ctx)
        {
            return isMappableEnabled(this);
        }
    }

    /** Listens for changes of the preferences (such as key bindings). */
    public static interface PrefObserver
    {
        /** Notifies the observer that preferences have changed. */
        public void onPrefsChanged ();
    }

    /** Posted on the context's event bus when preferences have changed. */
    public static class PrefChangedEvent
    {
    }

    /** How the player takes part in parties from the board. */
    public static enum PartyMode
    {
        JOIN, CREATE, PRIVATE, SOLO;
    }

    /** A display mode together with whether it is shown full screen. */
    public static class ScreenMode
    {
        /** The display mode. */
        public DisplayMode mode;

        public ScreenMode (DisplayMode mode, boolean fullscreen)
        {
            this.mode = mode;
            _fullscreen = fullscreen;
        }

        /** Returns whether the mode is shown full screen. */
        public boolean isFullscreen ()
        {
            return _fullscreen;
        }

        protected boolean _fullscreen;
    }

    /** Describes a confirmation prompt that can be turned on or off. */
    public static enum ConfirmPrompt
    {
        DROP_SCENE(false),
        REGISTER_RECIPE(true),
        USE_UPGRADE(true),
        USE_TOWN_PASS(false),
        USE_ENERGY(true),
        AUTO_CREATE(true),
        INSTALL_ROOM(true),
        INSTALL_DOOR(true),
        INSTALL_THEME(true),
        INSTALL_ENVIRONMENT(true),
        REMOVE_LOADOUT(true),
        REMOVE_ACCESSORY(true),
        REPLACE_VARIANTS(true),
        UNBIND_HEAT(true),
        DEPOSIT_GUILD_TREASURY(true),
        MISSION_INTRO(false),
        OFFER_STEAM_INVITES(false),
        OFFER_STEAM_CONVERSION(false);

        /** Returns whether this setting is visible in settings. */
        public boolean isVisible ()
        {
            return _visible;
        }

        /** Returns this prompt's message key. */
        public String key ()
        {
            // Unlike RenderQuality.getKey, this uses the default locale's lower-casing.
            return "m." + name().toLowerCase();
        }

        /** Constructs a new prompt with the given visibility. */
        private ConfirmPrompt (boolean visible)
        {
            _visible = visible;
        }

        /** Whether this setting is visible in settings. */
        protected boolean _visible;
    }

    /** Describes a configurable party option. */
    public static enum PartyOption
    {
        JOIN, ALL, FRIENDS, GUILD;

        @Override public String toString ()
        {
            // This string doubles as the preference key in setPartyOption and getPartyOption, so
            // renaming it loses stored settings.
            return "party_option_" + name();
        }
    }

    /** Describes when the knight label is shown. */
    public static enum KnightLabel { ALWAYS, SPEAKING, HOVER };

    /** Describes a configurable render detail level. */
    public static enum RenderQuality
    {
        /**
         * HIGH has no scheme, so getScheme returns null for it.
         */
        LOW("Low Detail"), MEDIUM("Medium Detail"), HIGH(null);

        /** Returns the scheme name for this quality, or null for none. */
        public String getScheme ()
        {
            return _scheme;
        }

        /** Returns this mode's message key. */
        public String getKey ()
        {
            return "m." + StringUtil.toUSLowerCase(name());
        }

        /** Constructs a new enum with the supplied scheme. */
        private RenderQuality (String scheme)
        {
            _scheme = scheme;
        }

        /** The scheme name for this quality. */
        protected String _scheme;
    }

    /**
     * Initializes the prefs subsystem.
     */
    public static void init (ProjectXContext ctx)
    {
        _ctx = ctx;
        // assemble the list of mappables: commands first, then sorted emotes with default keys
        List<Mappable> mappables = Lists.newArrayList(Command.values());
        List<EmoteConfig> emotes = Lists.newArrayList();
        for (EmoteConfig emote : ctx.getConfigManager().getGroup(EmoteConfig.class).getConfigs()) {
            if (emote.defaultKey != 0) {
                emotes.add(emote);
            }
        }
        QuickSort.sort(emotes);
        mappables.addAll(emotes);
        // Until init runs this is null, and setKey and resetKeys would fail.
        _mappables = mappables.toArray(new Mappable[mappables.size()]);
    }

    /**
     * Returns the array of mappables.
     */
    public static Mappable[] getMappables ()
    {
        return _mappables;
    }

    /**
     * Sets the display mode.
     */
    public static void setDisplayMode (DisplayMode mode)
    {
        _prefs.setValue("display_mode", toArray(mode));
    }

    /**
     * Returns the best display mode to use.
     */
    public static DisplayMode getDisplayMode (DisplayMode[] available)
    {
        // find the closest match to the stored mode
        int[] pref = _prefs.getValue("display_mode", new int[] { 1024, 768, 32, 60 });
        // Assumes at least one available mode; an empty array throws here.
        DisplayMode closest = available[0];
        for (int ii = 1; ii < available.length; ii++) {
            DisplayMode mode = available[ii];
            if (isBetterMatch(mode, closest, pref)) {
                closest = mode;
            }
        }

        // in windowed mode, the preferred size itself may also be used
        if (!getFullscreen()) {
            // This mode uses only the stored width and height, so bits per pixel and frequency
            // come from the DisplayMode two-argument constructor.
            DisplayMode mode = new DisplayMode(pref[0], pref[1]);
            if (isBetterMatch(mode, closest, pref)) {
                closest = mode;
            }
        }
        return closest;
    }

    /**
     * Sets fullscreen mode.
     */
    public static void setFullscreen (boolean fullscreen)
    {
        _prefs.setValue("fullscreen", fullscreen);
    }

    /**
     * Returns whether fullscreen mode is enabled.
     */
    public static boolean getFullscreen ()
    {
        return _prefs.getValue("fullscreen", false);
    }

    /**
     * Sets the render quality.
     */
    public static void setRenderQuality(RenderQuality quality)
    {
        _prefs.setValue("render_quality", quality.name());
    }

    /** Returns the gameplay rendering mode. */
    public static RenderQuality getRenderQuality()
    {
        try {
            // An unknown stored name falls back to HIGH rather than failing.
            return RenderQuality.valueOf(_prefs.getValue("render_quality", "HIGH"));

        } catch (IllegalArgumentException e) {
            return RenderQuality.HIGH;
        }
    }

    /**
     * Sets whether V-Sync should be enabled.
     */
    public static void setVSyncEnabled (boolean enabled)
    {
        _prefs.setValue("vsync_enabled", enabled);
    }

    /**
     * Returns whether V-Sync is enabled.
     */
    public static boolean getVSyncEnabled ()
    {
        return _prefs.getValue("vsync_enabled", true);
    }

    /**
     * Sets whether compatibility mode is enabled.
     */
    public static void setCompatibilityMode (boolean enabled)
    {
        _prefs.setValue("compatibility_mode", enabled);
    }

    /**
     * Returns whether compatibility mode is enabled.
     */
    public static boolean getCompatibilityMode ()
    {
        return _prefs.getValue("compatibility_mode", false);
    }

    /**
     * Sets whether to render postprocessing effects.
     */
    public static void setRenderEffects (boolean enabled)
    {
        _prefs.setValue("render_effects", enabled);
    }

    /**
     * Gets whether to render postprocessing effects.
     */
    public static boolean getRenderEffects ()
    {
        return _prefs.getValue("render_effects", false);
    }

    /**
     * Sets the user's language preference.
     */
    public static void setLanguage (String language)
    {
        _prefs.setValue("language", language);
    }

    /**
     * Gets the language to use when displaying text.
     */
    public static String getLanguage ()
    {
        String[] languages = DeploymentConfig.getSupportedLocales();
        String preferred = _prefs.getValue("language", (String)null);
        // The stored language is used only if it is still supported. Otherwise the system language
        // is tried, then the deployment default, and whichever is chosen is stored.
        if (preferred != null && ListUtil.contains(languages, preferred)) {
            return preferred;
        }
        String deflang = Locale.getDefault().getLanguage();
        if (ListUtil.contains(languages, deflang)) {
            setLanguage(deflang);
            return deflang;
        }
        setLanguage(deflang = DeploymentConfig.getDefaultLocale());
        return deflang;
    }

    /**
     * Sets whether to accept party invites from anyone.
     */
    public static void setPartyWithAny (boolean enabled)
    {
        _prefs.setValue("party_with_any", enabled);
    }

    /**
     * Gets whether to party with anyone.
     */
    public static boolean getPartyWithAny ()
    {
        return _prefs.getValue("party_with_any", false);
    }

    /**
     * Stores the username on a per machine basis.
     */
    public static void setUsername (String username)
    {
        _prefs.setValue("username", username);
    }

    /**
     * Returns the last username to be saved for this machine.
     */
    public static String getUsername ()
    {
        return _prefs.getValue("username", "");
    }

    /**
     * Stores the SegaPass username on a per machine basis.
     */
    public static void setSegaPassUsername (String username)
    {
        _prefs.setValue("sega_username", username);
    }

    /**
     * Returns the last SegaPass username to be saved for this machine.
     */
    public static String getSegaPassUsername ()
    {
        return _prefs.getValue("sega_username", "");
    }

    /**
     * Stores whether to attempt to logon via Steam.
     */
    public static void setSteamLogon (boolean logon)
    {
        _prefs.setValue("steam_logon", logon);
    }

    /**
     * Returns whether to attempt to logon via Steam.
     */
    public static boolean getSteamLogon ()
    {
        return _prefs.getValue("steam_logon", true);
    }

    /**
     * Stores whether to logon via a SegaPass account.
     */
    public static void setSegaPassLogon (boolean logon)
    {
        _prefs.setValue("sega_logon", logon);
    }

    /**
     * Returns whether to logon via a SegaPass account.
     */
    public static boolean getSegaPassLogon ()
    {
        return _prefs.getValue("sega_logon", false);
    }

    /**
     * Sets the level of music audio.
     */
    public static void setMusicGain (float gain)
    {
        _prefs.setValue("music_gain", gain);
    }

    /**
     * Gets the level of music audio.
     */
    public static float getMusicGain ()
    {
        return _prefs.getValue("music_gain", 1f);
    }

    /**
     * Sets the level of effect audio.
     */
    public static void setEffectGain (float gain)
    {
        _prefs.setValue("effect_gain", gain);
    }

    /**
     * Gets the level of effect audio.
     */
    public static float getEffectGain ()
    {
        return _prefs.getValue("effect_gain", 1f);
    }

    /**
     * Sets the level of interface audio.
     */
    public static void setInterfaceGain (float gain)
    {
        _prefs.setValue("interface_gain", gain);
    }

    /**
     * Gets the level of interface audio.
     */
    public static float getInterfaceGain ()
    {
        return _prefs.getValue("interface_gain", 1f);
    }

    /**
     * Sets when the knight label should be visible.
     */
    public static void setKnightLabel (KnightLabel visible)
    {
        _prefs.setValue("knight_label", visible.name());
    }

    /**
     * Gets when the knight label should be visible.
     */
    public static KnightLabel getKnightLabel ()
    {
        try {
            // An unknown stored name falls back to SPEAKING.
            return KnightLabel.valueOf(_prefs.getValue("knight_label", "SPEAKING"));
        } catch (IllegalArgumentException e) {
            return KnightLabel.SPEAKING;
        }
    }

    /**
     * Sets the mode of the curse filter.
     */
    public static void setCurseFilterMode (CurseFilter.Mode mode)
    {
        _prefs.setValue("curse_filter_mode", mode.name());
    }

    /**
     * Gets the mode of the curse filter.
     */
    public static CurseFilter.Mode getCurseFilterMode ()
    {
        // Unlike the other enum preferences, an unknown stored name is not caught here, so valueOf
        // throws.
        CurseFilter.Mode mode = CurseFilter.Mode.valueOf(
            _prefs.getValue("curse_filter_mode", "COMIC"));
        // VERNACULAR is never returned; it is reported as COMIC even when stored.
        return (mode == CurseFilter.Mode.VERNACULAR) ? CurseFilter.Mode.COMIC : mode;
    }

    /**
     * Sets the list of muted users.
     */
    public static void setMuted (Name username, Name[] muted)
    {
        // The key depends on the username's string form, so muted lists are kept per user on this
        // machine.
        _prefs.setValue(username + ".muted", StringUtil.join(muted));
    }

    /**
     * Gets the list of muted users.
     */
    public static Name[] getMuted (Name username)
    {
        // The string is read back as an array of names, each item becoming a Name.
        String[] strings = _prefs.getValue(username + ".muted", new String[0]);
        Name[] names = new Name[strings.length];
        for (int ii = 0; ii < strings.length; ++ii) {
            names[ii] = new Name(strings[ii]);
        }
        return names;
    }

    /**
     * Sets whether the user chose to enter the zone chat.
     */
    public static void setZoneChatEnabled (Name username, String type, boolean enabled)
    {
        _prefs.setValue(username + "." + type + "_chat", enabled);
    }

    /**
     * Gets whether the user chose to enter the zone chat.
     */
    public static boolean isZoneChatEnabled (Name username, String type)
    {
        return _prefs.getValue(username + "." + type + "_chat", true);
    }

    /**
     * Sets a key for a mapping.
     *
     * @return the possibly-empty list of mappables that were unmapped because of conflicts.
     */
    public static List<Mappable> setKey (Mappable mappable, int idx, int key)
    {
        // clear out the mapped key from any commands sharing it and save
        List<Mappable> unmapped = Lists.newArrayList();
        for (Mappable omappable : _mappables) {
            int[] keys = getKeys(omappable);
            boolean changed = false;
            for (int ii = 0; ii < keys.length; ii++) {
                // The requested slot takes the new key before any conflict check. A zero key
                // leaves the slot empty and never clears anyone else.
                if (omappable == mappable && ii == idx) {
                    keys[ii] = key;
                    changed = true;
                } else if (keys[ii] == key && key != 0 && !omappable.canShareKey(mappable)) {
                    keys[ii] = 0;
                    changed = true;
                    if (omappable != mappable) {
                        // A mappable can be added more than once if several of its slots held the
                        // key.
                        unmapped.add(omappable);
                    }
                }
            }
            // Only mappables whose keys actually changed are written back. Observers are notified
            // even if nothing changed.
            if (changed) {
                _prefs.setValue(omappable.getPrefName(), keys);
            }
        }

        // notify observers
        _keyObservers.apply(_keysChangedOp);
        prefsChanged();
        return unmapped;
    }

    /**
     * Resets all keys to their defaults values.
     */
    public static void resetKeys ()
    {
        for (Mappable mappable : _mappables) {
            _prefs.remove(mappable.getPrefName());
        }
        // Clearing the cache makes getKeys reload the defaults, since the stored values were
        // removed above.
        _keys.clear();
        _keyObservers.apply(_keysChangedOp);
        prefsChanged();
    }

    /**
     * Returns the most appropriate mapped keys (if any).
     */
    public static int[] getKeys (Mappable mappable)
    {
        // load from preferences if necessary
        int[] keys = _keys.get(mappable);
        if (keys == null) {
            // Clone the defaults so that clearing invalid keys below never changes the array the
            // mappable returns.
            int[] defkeys = mappable.getDefaultKeys().clone();
            keys = _prefs.getValue(mappable.getPrefName(), defkeys);
            // A stored array shorter than the defaults is padded with the remaining default keys.
            // With stored {5} and defaults {5, 9, 0}, the result is {5, 9, 0}.
            if (keys.length < defkeys.length) {
                System.arraycopy(keys, 0, defkeys, 0, keys.length);
                keys = defkeys;
            }
            // The cached array is the one changed in place by setKey and by the loop below, so
            // callers share it and any later edits show up in the cache.
            _keys.put(mappable, keys);
            for (int ii = 0; ii < keys.length; ii++) {
                if (!PseudoKeys.isValid(keys[ii])) {
                    // This is cleared only in memory. It reaches preferences only when setKey next
                    // writes this mappable's keys.
                    keys[ii] = 0; // remove unrecognized keys
                }
            }
        }
        return keys;
    }

    /**
     * Returns whether the mappable is mapped to the indicated key.
     */
    public static boolean isMappedKey (Mappable mappable, int key)
    {
        return IntListUtil.contains(getKeys(mappable), key);
    }

    /**
     * Returns the name of the (preferred) key mapped to a given mappable, or <code>null</code>
     * if no keys are mapped.
     */
    public static String getMappableKeyName (MessageBundle msgs, Mappable mappable)
    {
        return getMappableKeyName(msgs, mappable, -1);
    }

    /**
     * Returns the name of the (preferred) key mapped to a given mappable, or <code>null</code>
     * if no keys are mapped.
     */
    public static String getMappableKeyName (MessageBundle msgs, Mappable mappable, int idx)
    {
        int key = 0;
        int[] keys = getKeys(mappable);
        // An index of -1 means the first nonzero key. Any other index must lie within the keys
        // array.
        if (idx == -1) {
            for (int ii = 0; ii < keys.length; ii++) {
                if (keys[ii] != 0) {
                    key = keys[ii];
                    break;
                }
            }
        } else {
            key = keys[idx];
        }
        return (key == 0) ? null : PseudoKeys.getDesc(msgs, key);
    }

    /**
     * Determines whether the mappable is enabled on the current platform.
     */
    public static boolean isMappableEnabled (final Mappable mappable)
    {
        // SCREENSHOT is disabled only when Steam is initialized and its overlay is enabled. Every
        // other mappable is always enabled.
        return (mappable != Command.SCREENSHOT) || !SteamAPI.isInitialized() ||
            !SteamUtils.isOverlayEnabled();
    }

    /**
     * Adds an observer for key changes.
     */
    public static void addKeyObserver (KeyObserver observer)
    {
        _keyObservers.add(observer);
    }

    /**
     * Removes an observer for key changes.
     */
    public static void removeKeyObserver (KeyObserver observer)
    {
        _keyObservers.remove(observer);
    }

    /**
     * Sets whether to use auto-targeting for attacks, skills and nodes.
     */
    public static void setAutoTarget (boolean autoTarget)
    {
        _prefs.setValue("auto_target", autoTarget);
    }

    /** Returns whether to use auto-targeting for attacks, skills and nodes. */
    public static boolean getAutoTarget ()
    {
        return _prefs.getValue("auto_target", true);
    }

    /** Sets the HUD component dragging lock. */
    public static void setHudLock (boolean lock)
    {
        _prefs.setValue("hud_lock", lock);
    }

    /** Returns the state of the HUD component locks. */
    public static boolean isHudLocked ()
    {
        return _prefs.getValue("hud_lock", false);
    }

    /** Sets the state of a party option. */
    public static void setPartyOption (PartyOption option, boolean value)
    {
        _prefs.setValue(option.toString(), value);
    }

    /** Returns the state of a party option. */
    public static boolean getPartyOption (PartyOption option)
    {
        return _prefs.getValue(option.toString(), true);
    }

    /** Sets the default arsenal tab setting. */
    public static void setAdvancedTab (boolean value)
    {
        _prefs.setValue("advanced_tab", value);
    }

    /** Returns the default arsenal tab setting. */
    public static boolean getAdvancedTab ()
    {
        return _prefs.getValue("advanced_tab", false);
    }

    /** Returns the show objectives setting. */
    public static boolean getShowObjectives ()
    {
        return _prefs.getValue("show_objectives", true);
    }

    /** Sets the show objectives setting. */
    public static void setShowObjectives (boolean show)
    {
        _prefs.setValue("show_objectives", show);
    }

    /** Sets whether the specified prompt appears. */
    public static void setConfirmPrompt (ConfirmPrompt confirm, boolean prompt)
    {
        // The key here is the lower-cased enum name, which differs from the "m."-prefixed message
        // key.
        _prefs.setValue(confirm.name().toLowerCase(), prompt);
    }

    /** Determines whether the specified prompt appears. */
    public static boolean getConfirmPrompt (ConfirmPrompt confirm)
    {
        // A null prompt counts as enabled, and prompts default to showing.
        return (confirm == null) || _prefs.getValue(confirm.name().toLowerCase(), true);
    }

    /** Sets whether to offer arsenal shortcuts to players. */
    public static void setOfferShortcut (boolean offer)
    {
        _prefs.setValue("offer_shortcut", offer);
    }

    /** Returns whether to offer arsenal shortcuts to players. */
    public static boolean getOfferShortcut ()
    {
        return _prefs.getValue("offer_shortcut", true);
    }

    /** Sets the filter preference for the arsenal panel. */
    public static void setArsenalFilter (String filter)
    {
        _prefs.setValue("arsenal_filter", filter);
    }

    /** Retrieves the user's setting for the arsenal filter. */
    public static String getArsenalFilter ()
    {
        return _prefs.getValue("arsenal_filter", "");
    }

    /** Sets the user's setting for the recipe filter. */
    public static void setRecipeFilter (String filter)
    {
        _prefs.setValue("recipe_filter", filter);
    }

    /** Returns whether the given caret group in the given panel is open. */
    public static boolean isGroupOpen (String panel, String group)
    {
        return _prefs.getValue(panel + "_group_" + group, false);
    }

    /** Sets whether the given caret group in the given panel is open. */
    public static void setGroupOpen (String panel, String group, boolean open)
    {
        _prefs.setValue(panel + "_group_" + group, open);
    }

    /** Gets the selected sorting action for the given panel, or "name" for the default. */
    public static String getSortAction (String panel)
    {
        return _prefs.getValue(panel + "_sort_action", "name");
    }

    /** Sets the selected sorting action for the given panel. */
    public static void setSortAction (String panel, String action)
    {
        _prefs.setValue(panel + "_sort_action", action);
    }

    /** Returns the sort direction for the given panel. */
    public static boolean isSortAscending (String panel)
    {
        return _prefs.getValue(panel + "_sort_ascending", true);
    }

    /** Sets the sort direction for the given panel. */
    public static void setSortAscending (String panel, boolean ascending)
    {
        _prefs.setValue(panel + "_sort_ascending", ascending);
    }


    /** Retrieves the user's setting for the recipe filter. */
    public static String getRecipeFilter ()
    {
        return _prefs.getValue("recipe_filter", "");
    }

    /** Sets the item selected for a given comparison. */
    public static void setCompareItem (ItemConfig.Compare compare, long itemId)
    {
        _prefs.setValue("compare_" + compare.toString(), itemId);
    }

    /** Returns the stored item selected for a given comparison. */
    public static long getCompareItem (ItemConfig.Compare compare)
    {
        // The default of -1 means no item has been stored for this comparison.
        return _prefs.getValue("compare_" + compare.toString(), -1);
    }

    /** Sets the HUD damage numbers display option. */
    public static void setShowDamage (boolean numbers)
    {
        _prefs.setValue("show_damage", numbers);
    }

    /** Returns the HUD damage numbers display option. */
    public static boolean getShowDamage ()
    {
        return _prefs.getValue("show_damage", false);
    }

    /**
     * Creates an array for the supplied display mode.
     */
    protected static int[] toArray (DisplayMode mode)
    {
        return new int[] { mode.getWidth(), mode.getHeight(), mode.getBitsPerPixel(),
            mode.getFrequency() };
    }

    /**
     * Compares a display mode to the closest match so far.
     */
    protected static boolean isBetterMatch (
        DisplayMode mode, DisplayMode closest, int[] pref)
    {
        // The first field that prefers the candidate decides the result, so this is not a strict
        // priority order. A mode that loses on width can still win on height, and the winner
        // depends on the order of the available modes.
        return isBetterMatch(mode.getWidth(), closest.getWidth(), pref[0]) ||
            isBetterMatch(mode.getHeight(), closest.getHeight(), pref[1]) ||
            isBetterMatch(mode.getBitsPerPixel(), closest.getBitsPerPixel(), pref[2]) ||
            isBetterMatch(mode.getFrequency(), closest.getFrequency(), pref[3]);
    }

    /**
     * Compares two items to see which is a better match for the preference.
     */
    protected static boolean isBetterMatch (int value, int closest, int pref)
    {
        // Field-by-field rule: below the preference, larger is better; at or above it, any value
        // beats one still below, and otherwise smaller is better. With a preferred width of 1024,
        // 1280 beats 800, and 1152 beats 1280.
        return (value < pref) ? (value > closest) : (closest < pref || value < closest);
    }

    /** Returns the bindings offered in the key binding options, in order. */
    public static KeyBinding[] getKeyBindings ()
    {
        List<KeyBinding> bindings = Lists.newArrayList();
        for (Mappable mappable : _mappables) {
            if (mappable instanceof KeyBinding) {
                bindings.add((KeyBinding)mappable);
            }
        }
        return bindings.toArray(new KeyBinding[bindings.size()]);
    }

    /** Returns the keys mapped to a command. */
    public static int[] getKeyCodes (Mappable mappable)
    {
        return getKeys(mappable);
    }

    /** Returns the keys (or controller controls) mapped to a binding. */
    public static int[] getBindingKeys (Mappable mappable)
    {
        return getKeys(mappable);
    }

    /** Returns the keys (or controller controls) mapped to a binding. */
    public static int[] getBindings (Mappable mappable)
    {
        return getKeys(mappable);
    }

    /** Returns the keys mapped to a modifier. */
    public static int[] getModifierKeys (Mappable mappable)
    {
        return getKeys(mappable);
    }

    /** Returns the keys mapped to an emote. */
    public static int[] getEmoteKeys (EmoteConfig emote)
    {
        return getKeys(emote);
    }

    /** Returns the name of the key mapped to a command, or null if none is. */
    public static String getKeyName (MessageBundle msgs, Mappable mappable)
    {
        return getMappableKeyName(msgs, mappable);
    }

    /**
     * Returns the keys mapped to a command in the given input mode (the controller's slot or the
     * keyboard's), separated by commas, or null if none is.
     */
    public static String getHotkeys (MessageBundle msgs, Mappable mappable, boolean controller)
    {
        int[] keys = getKeys(mappable);
        List<String> names = Lists.newArrayList();
        for (int ii = 0; ii < keys.length; ii++) {
            // the last slot holds the controller binding
            if (keys[ii] != 0 && (ii == keys.length - 1) == controller) {
                names.add(PseudoKeys.getDesc(msgs, keys[ii]));
            }
        }
        return names.isEmpty() ? null :
            StringUtil.join(names.toArray(new String[names.size()]), ", ");
    }

    /**
     * Maps a key, combined with the given modifiers, to a slot of a binding; returns the bindings
     * that lost the key.
     */
    public static List<KeyBinding> assignKey (
        ProjectXContext ctx, KeyBinding binding, int idx, int key)
    {
        List<KeyBinding> unmapped = Lists.newArrayList();
        for (Mappable mappable : setKey(binding, idx, key)) {
            if (mappable instanceof KeyBinding) {
                unmapped.add((KeyBinding)mappable);
            }
        }
        return unmapped;
    }

    /** Clears the player's own key bindings, restoring the defaults. */
    public static void clearKeyBindings ()
    {
        resetKeys();
    }

    /** Writes the key bindings in use to the preferences. */
    public static void saveKeyBindings ()
    {
        for (Mappable mappable : _mappables) {
            _prefs.setValue(mappable.getPrefName(), getKeys(mappable));
        }
    }

    /** Returns the control scheme chosen by the player. */
    public static Command.ControlScheme getControlScheme ()
    {
        return getEnumValue("control_scheme", Command.ControlScheme.class,
            Command.ControlScheme.DEFAULT);
    }

    /** Sets the control scheme chosen by the player. */
    public static void setControlScheme (Command.ControlScheme scheme)
    {
        _prefs.setValue("control_scheme", scheme.name());
        prefsChanged();
    }

    /** Notes that the player has chosen a control scheme. */
    public static void markControlSchemeChosen ()
    {
        _prefs.setValue("control_scheme_chosen", true);
    }

    /**
     * Determines whether the player's control scheme is settled: chosen, or implied by key
     * bindings the player made before schemes existed (which are then kept as the custom
     * scheme).
     */
    public static boolean migrateLegacyControlScheme ()
    {
        if (_prefs.getValue("control_scheme_chosen", false)) {
            return true;
        }
        for (Mappable mappable : _mappables) {
            if (_prefs.getValue(mappable.getPrefName(), (int[])null) != null) {
                setControlScheme(Command.ControlScheme.CUSTOM);
                markControlSchemeChosen();
                return true;
            }
        }
        return false;
    }

    /** Adds an observer of preference changes. */
    public static void addObserver (PrefObserver observer)
    {
        _prefObservers.add(observer);
    }

    /** Removes an observer of preference changes. */
    public static void removeObserver (PrefObserver observer)
    {
        _prefObservers.remove(observer);
    }

    /** Tells the observers, and the context's event bus, that preferences have changed. */
    protected static void prefsChanged ()
    {
        _prefObservers.apply(new ObserverList.ObserverOp<PrefObserver>() {
            public boolean apply (PrefObserver observer) {
                observer.onPrefsChanged();
                return true;
            }
        });
        if (_ctx != null) {
            _ctx.getEventBus().post(new PrefChangedEvent());
        }
    }

    /** Same as {@link #getConfirmPrompt}. */
    public static boolean isPromptEnabled (ConfirmPrompt prompt)
    {
        return getConfirmPrompt(prompt);
    }

    /** Same as {@link #setConfirmPrompt}. */
    public static void setPromptEnabled (ConfirmPrompt prompt, boolean enabled)
    {
        setConfirmPrompt(prompt, enabled);
    }

    /** Returns the difficulty last chosen on the board. */
    public static DungeonCodes.Difficulty getDifficulty ()
    {
        return getEnumValue("difficulty", DungeonCodes.Difficulty.class,
            DungeonCodes.Difficulty.values()[0]);
    }

    /** Sets the difficulty chosen on the board. */
    public static void setDifficulty (DungeonCodes.Difficulty difficulty)
    {
        _prefs.setValue("difficulty", difficulty.name());
    }

    /** Returns how the player last chose to take part in parties. */
    public static PartyMode getPartyMode ()
    {
        return getEnumValue("party_mode", PartyMode.class, PartyMode.JOIN);
    }

    /** Sets how the player takes part in parties. */
    public static void setPartyMode (PartyMode mode)
    {
        _prefs.setValue("party_mode", mode.name());
    }

    /** Returns whether parties the player creates are private. */
    public static boolean isPrivateOnly ()
    {
        return getPartyMode() == PartyMode.PRIVATE;
    }

    /** Returns a player's flag of the given name. */
    public static boolean getFlag (Name username, String key)
    {
        return _prefs.getValue(username + "." + key, false);
    }

    /** Sets a player's flag of the given name. */
    public static void setFlag (Name username, String key, boolean value)
    {
        _prefs.setValue(username + "." + key, value);
    }

    /** Returns the names the player has muted (see {@link #getMuted}). */
    public static Name[] getMutedNames (Name username)
    {
        return getMuted(username);
    }

    /** Returns whether a group of a panel is open, or the default if never set. */
    public static boolean isGroupEnabled (String panel, String group, boolean defvalue)
    {
        return _prefs.getValue(panel + ".group." + group, defvalue);
    }

    /** Sets whether a group of a panel is open. */
    public static void setGroupEnabled (String panel, String group, boolean open)
    {
        _prefs.setValue(panel + ".group." + group, open);
    }

    /** Returns whether the info box of a panel is shown. */
    public static boolean isInfoboxShown (String panel)
    {
        return _prefs.getValue(panel + ".infobox", true);
    }

    /** Sets whether the info box of a panel is shown. */
    public static void setInfoboxShown (String panel, boolean shown)
    {
        _prefs.setValue(panel + ".infobox", shown);
    }

    public static boolean getSteamVoiceChatEnabled ()
    {
        return _prefs.getValue("steam_voice_chat", true);
    }

    public static void setSteamVoiceChatEnabled (boolean enabled)
    {
        _prefs.setValue("steam_voice_chat", enabled);
    }

    public static boolean getSteamPushToTalk ()
    {
        return _prefs.getValue("steam_push_to_talk", true);
    }

    public static void setSteamPushToTalk (boolean enabled)
    {
        _prefs.setValue("steam_push_to_talk", enabled);
    }

    public static float getSteamVoiceGain ()
    {
        return _prefs.getValue("steam_voice_gain", 1f);
    }

    public static void setSteamVoiceGain (float gain)
    {
        _prefs.setValue("steam_voice_gain", gain);
    }

    /** Returns whether the map is shown over the scene. */
    public static boolean getMapOverlay ()
    {
        return _prefs.getValue("map_overlay", false);
    }

    /** Sets whether the map is shown over the scene. */
    public static void setMapOverlay (boolean shown)
    {
        _prefs.setValue("map_overlay", shown);
        prefsChanged();
    }

    /** Returns the zoom level of the camera. */
    public static int getZoom ()
    {
        return _prefs.getValue("zoom", 0);
    }

    /** Sets and returns the zoom level of the camera. */
    public static int setZoom (int zoom)
    {
        _prefs.setValue("zoom", zoom);
        return zoom;
    }

    /** Returns the sprite tab of the loadout last opened. */
    public static LoadoutPanel.SpriteTab getSpriteTab ()
    {
        return getEnumValue(
            "sprite_tab", LoadoutPanel.SpriteTab.class, LoadoutPanel.SpriteTab.NONE);
    }

    public static void setSpriteTab (LoadoutPanel.SpriteTab tab)
    {
        _prefs.setValue("sprite_tab", tab.name());
    }

    /** Returns the tab of the loadout last opened. */
    public static LoadoutPanel.Tab getLoadoutTab ()
    {
        return getEnumValue("loadout_tab", LoadoutPanel.Tab.class, LoadoutPanel.Tab.EQUIP);
    }

    public static void setLoadoutTab (LoadoutPanel.Tab tab)
    {
        _prefs.setValue("loadout_tab", tab.name());
    }

    /** Returns the constant whose name is stored under the key, or the default. */
    protected static <E extends Enum<E>> E getEnumValue (String key, Class<E> clazz, E defvalue)
    {
        String name = _prefs.getValue(key, defvalue.name());
        for (E value : clazz.getEnumConstants()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return defvalue;
    }

    /** Returns whether the loadout shows its items as pills. */
    public static boolean getLoadoutPills ()
    {
        return _prefs.getValue("loadout_pills", true);
    }

    public static void setLoadoutPills (boolean pills)
    {
        _prefs.setValue("loadout_pills", pills);
    }

    /** Returns the energy package last chosen for purchase. */
    public static int getEnergyPackageId ()
    {
        return _prefs.getValue("energy_package", 0);
    }

    public static void setEnergyPackageId (int id)
    {
        _prefs.setValue("energy_package", id);
    }

    /** Returns whether to log on without a visible presence. */
    public static boolean getAnonymousLogon ()
    {
        return _prefs.getValue("anonymous_logon", false);
    }

    public static void setAnonymousLogon (boolean anonymous)
    {
        _prefs.setValue("anonymous_logon", anonymous);
    }

    public static boolean getShowWeaponSwitcher ()
    {
        return _prefs.getValue("show_weapon_switcher", true);
    }

    public static boolean getShowMonsterHealth ()
    {
        return _prefs.getValue("show_monster_health", true);
    }

    public static boolean getShowDamageEffects ()
    {
        return _prefs.getValue("show_damage_effects", true);
    }

    public static boolean getAimEffect ()
    {
        return _prefs.getValue("aim_effect", true);
    }

    public static boolean getHudLock ()
    {
        return _prefs.getValue("hud_lock", false);
    }

    /** Clears the count of client starts. */
    public static void clearStartupCount ()
    {
        _prefs.remove("startup_count");
    }

    /** The preferences object. */
    protected static PrefsConfig _prefs = new PrefsConfig("projectx");

    /** The preferences object, as read by runtime adjustments. */
    public static final PrefsConfig prefs = _prefs;

    /** The context, once initialized. */
    protected static ProjectXContext _ctx;

    /** The observers of preference changes. */
    protected static ObserverList<PrefObserver> _prefObservers = ObserverList.newFastUnsafe();

    /** The set of mappables. */
    protected static Mappable[] _mappables;

    /** The currently mapped keys. */
    protected static Map<Mappable, int[]> _keys = Maps.newHashMap();

    /** The list of key observers. */
    protected static ObserverList<KeyObserver> _keyObservers = ObserverList.newFastUnsafe();

    /** Operation that notifies key observers. */
    protected static ObserverList.ObserverOp<KeyObserver> _keysChangedOp =
        new ObserverList.ObserverOp<KeyObserver>() {
        // Returning true keeps each observer registered after it is notified.
        public boolean apply (KeyObserver observer) {
            observer.keysChanged();
            return true;
        }
    };
}
