package com.garrotia.projectx.item.data;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.ItemPropertyConfig;
import com.garrotia.projectx.item.config.VariantConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * An item held by a player: a stack of one item config with its id, inventory index and flags.
 */
public class Item extends SimpleStreamableObject
    implements DSet.Entry, Cloneable, ItemCodes
{
    /** Maps an item to its id. */
    public static final Function<Item, Long> ITEM_TO_ID = new Function<Item, Long>() {
        public Long apply (Item item) {
            // The long id is boxed.
            return item.getItemId();
        }
    };

    /**
     * Returns the original of the referenced item config, or {@link ItemConfig#NULL_ORIGINAL} if
     * it can't be resolved.
     */
    public static ItemConfig.Original getOriginal (
        ConfigManager cfgmgr, ConfigReference<ItemConfig> ref)
    {
        // A missing config and a missing original both map to NULL_ORIGINAL, so callers never
        // receive null.
        ItemConfig config = cfgmgr.getConfig(ItemConfig.class, ref);
        ItemConfig.Original original = (config == null) ? null : config.getOriginal(cfgmgr);
        return (original == null) ? ItemConfig.NULL_ORIGINAL : original;
    }

    /** Same as {@link #getOriginal(ConfigManager, ConfigReference)}. */
    public static ItemConfig.Original getConfig (
        ConfigManager cfgmgr, ConfigReference<ItemConfig> ref)
    {
        return getOriginal(cfgmgr, ref);
    }

    /** Same as {@link #getOriginal(ConfigManager, ConfigReference)}. */
    public static ItemConfig.Original resolveOriginal (
        ConfigManager cfgmgr, ConfigReference<ItemConfig> ref)
    {
        return getOriginal(cfgmgr, ref);
    }

    /** Same as {@link #getOriginal(ConfigManager, ConfigReference)}. */
    public static ItemConfig.Original resolveConfig (
        ConfigManager cfgmgr, ConfigReference<ItemConfig> ref)
    {
        return getOriginal(cfgmgr, ref);
    }

    /** Same as {@link #getOriginal(ConfigManager, ConfigReference)}. */
    public static ItemConfig.Original getItemConfig (
        ConfigManager cfgmgr, ConfigReference<ItemConfig> ref)
    {
        return getOriginal(cfgmgr, ref);
    }

    /** Same as {@link #getOriginal(ConfigManager, ConfigReference)}. */
    public static ItemConfig.Original lookupOriginal (
        ConfigManager cfgmgr, ConfigReference<ItemConfig> ref)
    {
        return getOriginal(cfgmgr, ref);
    }

    /**
     * Returns whether the reference names an item config that exists.
     */
    public static boolean validate (ConfigManager cfgmgr, ConfigReference<ItemConfig> ref)
    {
        // Compares by identity against the shared NULL_ORIGINAL.
        return getOriginal(cfgmgr, ref) != ItemConfig.NULL_ORIGINAL;
    }

    /**
     * Returns the translatable name of the item config with the given name.
     */
    public static String getDefaultName (ConfigManager cfgmgr, String name)
    {
        ConfigReference<ItemConfig> ref = new ConfigReference<ItemConfig>(name);
        // The key is prefixed with "item|". For a config named "Sword", the result is "item|"
        // followed by that config's name key.
        return "item|" + getOriginal(cfgmgr, ref).getNameKey(ref);
    }

    /**
     * Returns whether the two references are to the same item config with the same arguments.
     */
    public static boolean areEquivalent (
        ConfigReference<ItemConfig> a, ConfigReference<ItemConfig> b)
    {
        // A null first reference is never equivalent, even when the second is also null.
        return (a != null) && a.equals(b);
    }

    /**
     * Creates an item of the referenced config.
     */
    public Item (ConfigReference<ItemConfig> ref)
    {
        // A new item starts as a stack of one, with id 0 and no inventory index (-1).
        _name = ref.getName();
        _count = 1;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public Item ()
    {
    }

    /** Returns the item's unique id (negative for transient items). */
    public long getItemId ()
    {
        return _itemId;
    }

    /** Same as {@link #getItemId}. */
    public long getId ()
    {
        return _itemId;
    }

    /** Sets the item's id. */
    public void setItemId (long itemId)
    {
        _itemId = itemId;
    }

    /** Returns the name of the item's config. */
    public String getConfigName ()
    {
        return _name;
    }

    /** Same as {@link #getConfigName}: the type that items are counted by. */
    public String getType ()
    {
        return getConfigName();
    }

    /** Returns the key by which items of one kind sort together. */
    public String getSortKey ()
    {
        return _name;
    }

    /**
     * Creates the plain reference to the item's config; subclasses add their arguments.
     */
    public ConfigReference<ItemConfig> createConfigReference ()
    {
        // getConfig, getConfigRef, getConfigReference and getTransferableConfig all come through
        // here via toConfigReference. An override here therefore changes every one of them.
        return new ConfigReference<ItemConfig>(_name);
    }

    /**
     * Returns the reference to the item's config with all of its arguments.
     */
    public ConfigReference<ItemConfig> toConfigReference ()
    {
        return createConfigReference();
    }

    /** Same as {@link #toConfigReference}. */
    public ConfigReference<ItemConfig> getConfig ()
    {
        return toConfigReference();
    }

    /** Same as {@link #toConfigReference}. */
    public ConfigReference<ItemConfig> getConfigRef ()
    {
        return toConfigReference();
    }

    /** Same as {@link #toConfigReference}. */
    public ConfigReference<ItemConfig> getConfigReference ()
    {
        return toConfigReference();
    }

    /** Returns the original of the item's config. */
    public ItemConfig.Original getOriginal (ConfigManager cfgmgr)
    {
        // Resolves getConfig(), so any reference arguments added by a subclass count in the
        // lookup.
        return getOriginal(cfgmgr, getConfig());
    }

    /** Same as {@link #getOriginal(ConfigManager)}. */
    public ItemConfig.Original getConfig (ConfigManager cfgmgr)
    {
        return getOriginal(cfgmgr);
    }

    /** Same as {@link #getOriginal(ConfigManager)}. */
    public ItemConfig.Original resolveOriginal (ConfigManager cfgmgr)
    {
        return getOriginal(cfgmgr);
    }

    /**
     * Returns the original of the item's config if it is of the given class, otherwise null.
     */
    public <T extends ItemConfig.Original> T getOriginalAs (Class<T> clazz, ConfigManager cfgmgr)
    {
        ItemConfig.Original original = getOriginal(cfgmgr);
        // Null also comes back for an unresolved config, unless clazz matches NULL_ORIGINAL.
        return clazz.isInstance(original) ? clazz.cast(original) : null;
    }

    /** Same as {@link #getOriginalAs}. */
    public <T extends ItemConfig.Original> T getConfig (Class<T> clazz, ConfigManager cfgmgr)
    {
        return getOriginalAs(clazz, cfgmgr);
    }

    /** Same as {@link #getOriginalAs}. */
    public <T extends ItemConfig.Original> T resolveOriginalAs (
        Class<T> clazz, ConfigManager cfgmgr)
    {
        return getOriginalAs(clazz, cfgmgr);
    }

    /** Returns the property table entry of the item's config. */
    public ItemPropertyConfig.ItemProps getProps (ConfigManager cfgmgr)
    {
        // An unresolved config gives the props of NULL_ORIGINAL.
        return getOriginal(cfgmgr).getProps(cfgmgr);
    }

    /**
     * Returns the reference from which a like item is made where this one is sent (in mail, to
     * another bag).
     */
    public ConfigReference<ItemConfig> getTransferableConfig ()
    {
        return toConfigReference();
    }

    /** Sets the bag in which the item is stored. */
    public void setBagId (int bagId)
    {
        _bagId = bagId;
    }

    /** Returns the key (in the item bundle) of the item's name. */
    public String getNameKey (ProjectXContext ctx)
    {
        return getOriginal(ctx.getConfigManager()).getNameKey(getConfig());
    }

    /** Returns the key of the message that tells the player that the item has expired. */
    public String getExpiredMessage ()
    {
        return "m.item_expired";
    }

    /** Returns the translated name of the item. */
    public String getDisplayName (ProjectXContext ctx)
    {
        return getOriginal(ctx.getConfigManager()).getName(ctx, this);
    }

    /** Returns whether the player can equip the item in any of the equipment slots 0 to 12. */
    public boolean isEquippable (ProjectXContext ctx)
    {
        ItemConfig.Original original = getOriginal(ctx.getConfigManager());
        // Slots 0 to 12 are checked. A slot counts only if both the item config and the player
        // allow it.
        for (int ii = 0; ii < 13; ii++) {
            if (original.isEquippable(ii) && ctx.getPlayerObject().isEquippable(ii)) {
                return true;
            }
        }
        return false;
    }

    /** Returns the number of items in the stack. */
    public int getCount ()
    {
        return _count;
    }

    /** Same as {@link #getCount}. */
    public int getQuantity ()
    {
        return _count;
    }

    /** Sets the number of items in the stack. */
    public void setCount (int count)
    {
        // The count setters and the flag setters mark the item dirty. setItemId and setBagId do
        // not.
        _count = count;
        setDirty(true);
    }

    /** Adds to (or, if negative, takes from) the number of items in the stack. */
    public void incCount (int delta)
    {
        // No bounds are checked, so the count can go negative or overflow.
        setCount(_count + delta);
    }

    /** Returns the number of items that are free to use. */
    public int getAvailableCount ()
    {
        // Here the whole stack counts as available.
        return _count;
    }

    /** Returns the label of the stack's count. */
    public String getCountLabel (ProjectXContext ctx)
    {
        return String.valueOf(getCount());
    }

    /** Returns whether items of this kind may share a stack. */
    public boolean isStackable ()
    {
        return true;
    }

    /** Returns whether the item may be sold. */
    public boolean isSellable ()
    {
        return true;
    }

    /** Returns the item's inventory index, or -1 if it has none. */
    public int getIndex ()
    {
        return _index;
    }

    /** Sets the item's inventory index. */
    public void setIndex (int index)
    {
        _index = index;
        setDirty(true);
    }

    /** Returns whether the item is locked (bound to its owner). */
    public boolean isLocked ()
    {
        return _locked;
    }

    /** Sets whether the item is locked. */
    public void setLocked (boolean locked)
    {
        _locked = locked;
        setDirty(true);
    }

    /** Returns whether the item is cursed (can't be moved, unequipped or dropped). */
    public boolean isCursed ()
    {
        return _cursed;
    }

    /** Sets whether the item is cursed. */
    public void setCursed (boolean cursed)
    {
        _cursed = cursed;
        setDirty(true);
    }

    /** Returns whether the item is permanent (can't be dropped, sold or used up). */
    public boolean isPermanent ()
    {
        return _permanent;
    }

    /** Sets whether the item is permanent. */
    public void setPermanent (boolean permanent)
    {
        _permanent = permanent;
        setDirty(true);
    }

    /** Same as {@link #setPermanent}. */
    public void setPersistent (boolean persistent)
    {
        setPermanent(persistent);
    }

    /** Returns whether the item may be dropped. */
    public boolean canDrop ()
    {
        // Only permanent and cursed block dropping. Locked items can still be dropped.
        return !_permanent && !_cursed;
    }

    /** Returns whether the item lives only in memory (it has a negative id). */
    public boolean isTransient ()
    {
        // An id of 0, the default for new items, is not transient.
        return _itemId < 0;
    }

    /** Returns whether the item has changed since it was last saved. */
    public boolean isDirty ()
    {
        return _dirty;
    }

    /** Sets whether the item has changed since it was last saved. */
    public void setDirty (boolean dirty)
    {
        _dirty = dirty;
    }

    /** Returns the time at which the item expires, or null if it never does. */
    public Long getExpire ()
    {
        return _expire;
    }

    /** Sets the time at which the item expires. */
    public void setExpire (long expire)
    {
        _expire = expire;
        setDirty(true);
    }

    /** Sets the item to expire the given number of days from now. */
    public void setExpireDays (int days)
    {
        // 24L forces long arithmetic. 30 days is 2,592,000,000 ms, which is above the int maximum
        // of 2,147,483,647.
        setExpire(System.currentTimeMillis() + days * 24L * 60 * 60 * 1000);
    }

    /** Returns whether the item has expired by now. */
    public boolean hasExpired ()
    {
        return hasExpired(System.currentTimeMillis());
    }

    /** Returns whether the item has expired by the given time. */
    public boolean hasExpired (long now)
    {
        // An item expires at exactly its expiry time. With no expiry set, it never expires.
        return (_expire != null) && (_expire <= now);
    }

    /** Returns whether something is attached to the item. */
    public boolean hasAttachment (ProjectXContext ctx)
    {
        return false;
    }

    /** Returns the variants added to the item. */
    public List<ConfigReference<VariantConfig>> getVariants ()
    {
        return ImmutableList.of();
    }

    /** Returns the number of variants added to the item. */
    public int getVariantCount ()
    {
        return 0;
    }

    /** Returns whether the item has variants. */
    public boolean hasVariants ()
    {
        return false;
    }

    /** Returns whether the item shows the unique effect: it does when it has variants. */
    public boolean hasUniqueEffect ()
    {
        return hasVariants();
    }

    /** Returns the text that marks a unique item, or null if the item is not unique. */
    public String getUniqueText (ProjectXContext ctx)
    {
        // Uniqueness comes from the config, not from the item's own state.
        return getConfig(ctx.getConfigManager()).isUnique() ?
            ctx.xlate("item", "m.unique_item") : null;
    }

    /** Returns whether the player's rarity filter lets the item show. */
    public boolean isRarityAccepted (ProjectXContext ctx)
    {
        return true;
    }

    /**
     * Returns whether the other item is of the same class, config and state, so that the two may
     * share a stack.
     */
    public boolean sameAs (Item other)
    {
        // Id, count, index and bag are ignored. Two stacks of different sizes can still match.
        return (other != null) && other.getClass() == getClass() &&
            Objects.equal(_name, other._name) && _locked == other._locked &&
            _cursed == other._cursed && _permanent == other._permanent &&
            Objects.equal(_expire, other._expire);
    }

    /** Same as {@link #sameAs}. */
    public boolean isSameItem (Item other)
    {
        return sameAs(other);
    }

    /** Same as {@link #sameAs}. */
    public boolean isEquivalent (Item other)
    {
        return isSameItem(other);
    }

    /** Returns whether the item is an instance of the referenced config. */
    public boolean isEquivalent (ConfigReference<ItemConfig> ref)
    {
        // getConfig() carries any subclass arguments, so a reference without them does not match.
        return (ref != null) && getConfig().equals(ref);
    }

    /**
     * Returns a copy of the item; subclasses copy their own state on top.
     */
    public Item copyItem ()
    {
        try {
            // Item implements Cloneable, so the catch is not expected to run.
            return (Item)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Returns a copy of the item. */
    public Item copy ()
    {
        return copyItem();
    }

    @Override
    public Object clone ()
    {
        // clone, copy and copyItem all end in copyItem, which is the one method subclasses
        // override.
        return copy();
    }

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // The DSet key is the item id. Two items with the same id, such as two new items still at
        // 0, share a key.
        return _itemId;
    }

    @Override
    public String toString ()
    {
        return toStringHelper().toString();
    }

    /**
     * Returns the helper that {@link #toString} prints; subclasses add their fields.
     */
    protected Objects.ToStringHelper toStringHelper ()
    {
        // The flags, bag and expiry are left out of the printed form.
        return Objects.toStringHelper(this).add("id", _itemId).add("name", _name)
            .add("count", _count).add("index", _index);
    }

    /** The item's unique id. */
    protected long _itemId;

    /** The bag in which the item is stored. */
    protected int _bagId;

    /** The name of the item's config. */
    protected String _name;

    /** The number of items in the stack. */
    protected int _count;

    /** The inventory index, or -1 for none. */
    protected int _index = -1;

    /** Whether the item is locked to its owner. */
    protected boolean _locked;

    /** Whether the item is cursed. */
    protected boolean _cursed;

    /** Whether the item is permanent. */
    protected boolean _permanent;

    /** When the item expires, or null for never. */
    protected Long _expire;

    /** Whether the item has changed since it was last saved. */
    protected transient boolean _dirty;

    /** What is attached to the item, if anything. */
    protected Object attachment;
}
