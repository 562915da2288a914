package com.garrotia.projectx.item.data;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

/**
 * Contains a number of gifts.
 */
public class GiftBoxItem extends Item
{
    public GiftBoxItem ()
    {
    }

    /**
     * Instantiates a GiftBoxItem from the given ConfigReference.
     */
    @SuppressWarnings("unchecked")
    public GiftBoxItem (ConfigReference<ItemConfig> ref)
    {
        super(ref);

        ArgumentMap args = ref.gU();
        // Accepts a multiset as is, or any iterable copied into a new multiset so that duplicates
        // keep their counts; null leaves no gifts, and any other type throws.
        Object gifts = args.get("_gifts");
        if (gifts instanceof Multiset<?>) {
            _gifts = (Multiset<ConfigReference<ItemConfig>>) gifts;
        } else if (gifts instanceof Iterable<?>) {
            _gifts = HashMultiset.create((Iterable<ConfigReference<ItemConfig>>) gifts);
        } else if (gifts != null) {
            throw new IllegalArgumentException();
        }
        _message = (String) args.get("_message");
        _wrapperName = (String) args.get("_wrapperName");

        // do a boxing conversion and unbox, so we don't blow up if it's null
        Integer wid = (Integer) args.get("_wrapperId");
        if (wid != null) {
            _wrapperId = wid;
        }
    }

    /**
     * Get the message associated with this GiftBox.
     */
    public final String getMessage ()
    {
        return _message;
    }

    /**
     * Gets the name of the wrapper.
     */
    public final String getWrapperName ()
    {
        return _wrapperName;
    }

    @Override
    public final boolean isStackable ()
    {
        // Each box carries its own gifts and message, so boxes never merge into a stack.
        return false;
    }

    /**
     * Copies this item, including its gifts, and casts the result to GiftBoxItem.
     */
    private GiftBoxItem copyGiftBox ()
    {
        GiftBoxItem gi = (GiftBoxItem) super.copy();

        // Gives the copy its own multiset so changes to one box's gifts never reach the other.
        if (_gifts != null) {
            gi._gifts = HashMultiset.create(_gifts);
        }

        return gi;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final ConfigReference<ItemConfig> createConfigReference ()
    {
        ConfigReference<ItemConfig> ref = super.createConfigReference();
        // The same multiset instance is stored, not a copy, so later changes to the box show
        // through the reference.
        ref.gU().put("_gifts", _gifts);
        ref.gU().put("_message", _message);
        ref.gU().put("_wrapperId", _wrapperId);
        ref.gU().put("_wrapperName", _wrapperName);
        return ref;
    }

    @Override
    public final Item copy ()
    {
        return copyGiftBox();
    }

    @Override
    public Object clone ()
    {
        return copyGiftBox();
    }

    /** The config references of the contained items. */
    protected Multiset<ConfigReference<ItemConfig>> _gifts;

    /** A message associated with this gift. */
    protected String _message;

    /** The identifier of the wrapper. */
    protected int _wrapperId;

    /** The name of the wrapper item. */
    protected String _wrapperName;
}
