package com.garrotia.opengl.gui.input;

import java.util.HashMap;
import java.util.Map;

import com.garrotia.opengl.gui.util.PseudoKeys;

// Stand-in for the GUI toolkit's KeyMap, written from this project's callers, which bind commands
// to its KeyListener (a pseudo-key observer with empty handlers) and look up the command a text
// field maps a key press to.
public class KeyMap
{
    public static class KeyListener extends com.garrotia.opengl.gui.e.f.a_2
        implements PseudoKeys.Observer
    {
    }

    /** Maps the key (with exactly these modifiers) to the command. */
    public void addMapping (int modifiers, int keyCode, int command)
    {
        _mappings.put(key(modifiers, keyCode), command);
    }

    /** The command mapped to the key press, or -1 if none is. */
    public int lookupMapping (int modifiers, int keyCode)
    {
        Integer command = _mappings.get(key(modifiers, keyCode));
        return (command == null) ? -1 : command;
    }

    protected static long key (int modifiers, int keyCode)
    {
        return ((long)modifiers << 32) | (keyCode & 0xFFFFFFFFL);
    }

    protected Map<Long, Integer> _mappings = new HashMap<Long, Integer>();
}
