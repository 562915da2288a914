package com.garrotia.projectx.config;

import com.google.common.collect.Lists;
import com.samskivert.util.QuickSort;
import com.samskivert.util.StringUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.editor.Editable;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.util.DeepOmit;
import com.garrotia.util.MessageBundle;

import java.util.List;

/**
 * Describes an emote.
 */
public class EmoteConfig extends ManagedConfig
    implements ProjectXPrefs.KeyBinding, Comparable<EmoteConfig>, ProjectXCodes
{
    /** Whether or not the emote can be targeted. */
    @Editable(hgroup="t")
    public boolean targetable;

    /** Whether or not the emote is shown without a balloon. */
    @Editable(hgroup="t")
    public boolean balloonless;

    /** The default key to use for this emote, or 0 for none. */
    @Editable(min=0, hgroup="k")
    public int defaultKey;

    /** The duration of the emote. */
    @Editable(min=0, hgroup="k")
    public int duration;

    /** Whether or not the emote allows movement. */
    @Editable(hgroup="a")
    public boolean allowsMovement = true;

    /** The duration of the ending portion, if any. */
    @Editable(min=0, hgroup="a")
    public int endDuration;

    /** The emote animation. */
    @Editable(nullable=true)
    public ConfigReference<AnimationConfig> animation;

    /** An optional ending animation. */
    @Editable(nullable=true)
    public ConfigReference<AnimationConfig> endAnimation;

    /** The index of this emote in the array of animated emotes. */
    @DeepOmit
    protected transient int _animatedIndex;

    /**
     * Returns an array of all emote configurations that have an associated animation.
     */
    public static EmoteConfig[] getAnimated (ConfigManager cfgmgr)
    {
        // The array is built once and cached statically, so configs added or changed later are not
        // reflected, and the first caller's manager decides the contents.
        if (_animated == null) {
            List<EmoteConfig> list = Lists.newArrayList();
            for (EmoteConfig config : cfgmgr.getRoot().getGroup(EmoteConfig.class).getConfigs()) {
                // Only emotes with an animation are included; others keep the default index of
                // zero.
                if (config.animation != null) {
                    list.add(config);
                }
            }
            // Sorting by name, via compareTo, makes indices stable across runs for the same config
            // set.
            QuickSort.sort(list);
            _animated = list.toArray(new EmoteConfig[list.size()]);
            for (int ii = 0; ii < _animated.length; ii++) {
                // Each emote records its own position, so an index can be looked up without
                // searching the array.
                _animated[ii]._animatedIndex = ii;
            }
        }
        return _animated;
    }

    /**
     * Returns the index of this emote in the array of animated emotes.
     */
    public int getAnimatedIndex (ConfigManager cfgmgr)
    {
        // Called only to force the cache to be built, which assigns the index this returns.
        getAnimated(cfgmgr);
        return _animatedIndex;
    }

    /**
     * Returns the example label for the emote.  This is either the first translated chat mapping
     * if there is one, or the lower-cased emote name otherwise.
     */
    public String getLabel (MessageBundle msgs)
    {
        // The lookup key is "c." plus the lower-cased name within the "chat" bundle, e.g. emote
        // "Wave" gives "c.wave".
        String name = StringUtil.toUSLowerCase(getName()), commands = msgs.xlate(
            MessageBundle.qualify("chat", "c." + name));
        if (commands != null) { // take the first of the command mappings
            // Mappings are space separated, so "wave hi" yields "/wave"; without a space the whole
            // string is used.
            int idx = commands.indexOf(' ');
            name = (idx == -1) ? commands : commands.substring(0, idx);
        }
        return "/" + name;
    }

    // documentation inherited from interface ProjectXPrefs.Mappable
    public String getPrefName ()
    {
        // US lower-casing keeps the key independent of the default locale, e.g. "Wave" gives
        // "wave.keys".
        return StringUtil.toUSLowerCase(getName()) + ".keys";
    }

    // documentation inherited from interface ProjectXPrefs.Mappable
    public int[] getDefaultKeys ()
    {
        // Three key slots, the first holding the default and the others empty; zero means no key.
        return new int[] { defaultKey, 0, 0 };
    }

    // documentation inherited from interface ProjectXPrefs.Mappable
    public boolean canShareKey (ProjectXPrefs.Mappable other)
    {
        return false;
    }

    // documentation inherited from interface ProjectXPrefs.Mappable
    public boolean blocksKey (int command)
    {
        return false;
    }

    // documentation inherited from interface Comparable<EmoteConfig>
    public int compareTo (EmoteConfig other)
    {
        // Orders by name; this sets the index order of the animated array.
        return getName().compareTo(other.getName());
    }

    /** The cached array of animated emotes. */
    protected static EmoteConfig[] _animated;
}
