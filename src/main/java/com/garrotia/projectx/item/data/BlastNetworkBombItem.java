/*
 * Holds a level item's team color, bomb count and bomb rank. The constructor reads them from a
 * config reference's arguments, and toConfigReference writes them back under the same keys, so an
 * item survives a round trip through its reference. Item comparison also requires all three fields
 * to match.
 */
package com.garrotia.projectx.item.data;

import com.garrotia.config.ArgumentMap;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.item.config.ItemConfig;

/**
 * A {@link LevelItem} that has a color and bomb modifiers.
 */
public class BlastNetworkBombItem extends LevelItem
{
    /** The color value used for colorization. */
    public int teamColor;

    public byte bombCount;
    public byte bombRank;
    
    public BlastNetworkBombItem ()
    {
    }

    public BlastNetworkBombItem (ConfigReference<ItemConfig> ref)
    {
    	_name = ref.getName();
    	setPersistent(true);
    	ArgumentMap args = ref.gU();
    	teamColor = ((Integer)args.get("Colorization")).intValue();
    	// Bomb Rank is kept as a string in the arguments and parsed back here; a non-numeric value
    	// throws NumberFormatException.
    	bombRank = Byte.parseByte((String)args.get("Bomb Rank"));
    	// Bomb Count is kept as an Integer and narrowed to a byte, so values above 127 wrap, for
    	// example 200 becomes -56.
    	bombCount = ((Integer)args.get("Bomb Count")).byteValue();
    }
    
    @Override
    public final ConfigReference<ItemConfig> toConfigReference ()
    {
        ConfigReference<ItemConfig> ref = super.toConfigReference();
        ArgumentMap args = ref.gU();
        args.put("Colorization", teamColor);
        args.put("Bomb Rank", String.valueOf(bombRank));
        args.put("Bomb Count", Integer.valueOf(bombCount));
        return ref;
    }
    
    @Override
    public final boolean isSameItem (Item item)
    {
        if (!super.isSameItem(item)) {
            return false;
        }
        
        BlastNetworkBombItem that = (BlastNetworkBombItem)item;
        return (this.teamColor == that.teamColor) && 
               (this.bombCount == that.bombCount) &&
               (this.bombRank == that.bombRank);
    }
}
