// Stand-in for the engine's MaskEditor, written from this project's callers (short names as
// they use them): the bits of the named flags of each mask. Masks are defined by the editor
// configs, which do not ship; each flag name gets the next free bit of its mask on first use.
package com.garrotia.editor.swing.editors;

import java.util.HashMap;
import java.util.Map;

public class MaskEditor
{
    /** Returns the bit of the named flag of the mask. */
    public static synchronized int getFlag (String mask, String flag)
    {
        Map<String, Integer> flags = _masks.get(mask);
        if (flags == null) {
            _masks.put(mask, flags = new HashMap<String, Integer>());
        }
        Integer bit = flags.get(flag);
        if (bit == null) {
            flags.put(flag, bit = 1 << flags.size());
        }
        return bit;
    }

    protected static Map<String, Map<String, Integer>> _masks =
        new HashMap<String, Map<String, Integer>>();
}
