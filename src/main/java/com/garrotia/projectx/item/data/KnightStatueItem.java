/*
 * Keeps a furniture model item that also carries a knight argument. The reference constructor
 * reads "_knight" from the config reference, and toConfigReference writes it back, so the value
 * survives a round trip. The copy, clone and copyFurniModel methods all go through one private
 * helper, and the item can't be sold.
 */
package com.garrotia.projectx.item.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

public class KnightStatueItem extends FurniModelItem
{
    /** The default constructor. */
    public KnightStatueItem ()
    {
    }

    /** Normal constructor. */
    public KnightStatueItem (ConfigReference<ItemConfig> ref)
    {
        super(ref);
        // A reference without this argument leaves the field null.
        _knight = (String)ref.gU().get("_knight");
    }

    private KnightStatueItem copyStatue ()
    {
        // The cast needs the parent's copy to return an object of this class.
        KnightStatueItem item = (KnightStatueItem)super.copyFurniModel();

        return item;
    }

    @Override
    public final ConfigReference<ItemConfig> toConfigReference ()
    {
        ConfigReference<ItemConfig> ref = super.toConfigReference();

        // Only a set knight is written, so a statue without one yields the parent's reference
        // unchanged.
        if (_knight != null) {
            ref.gU().put("_knight", _knight);
        }

        return ref;
    }

    @Override
    public final boolean isSellable ()
    {
        return false;
    }

    // documentation inherited
    @Override
    public final FurniModelItem copyFurniModel ()
    {
        return copyStatue();
    }

    // documentation inherited
    @Override
    public final Item copy ()
    {
        return copyStatue();
    }

    @Override
    public Object clone ()
    {
        return copyStatue();
    }

    /** The knight argument of the config reference, if any. */
    protected String _knight;
}
