// Stand-in for the engine's PropertyEditor, written from this project's callers (short names
// as they use them): a Swing panel editing one property of an object; custom editors are
// registered by name.
package com.garrotia.editor.swing;

import com.garrotia.editor.Property;
import com.garrotia.util.MessageManager;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public abstract class PropertyEditor extends JPanel
{
    /** Registers a custom editor class under a name. */
    public static void b (String name, Class<? extends PropertyEditor> clazz)
    {
        _classes.put(name, clazz);
    }

    /** Sets up the editor for the property of the object. */
    public void init (Object ctx, MessageManager msgmgr, Property property, Object object)
    {
        _ctx$74561934 = ctx;
        _msgmgr = msgmgr;
        _property = property;
        _object = object;
        didInit();
        update();
    }

    /** Shows the property's current value. */
    public abstract void update ();

    protected void didInit ()
    {
    }

    /** Returns the label for the key from the bundle (or the key itself). */
    protected String l (String key, String bundle)
    {
        return (_msgmgr == null) ? key : _msgmgr.getBundle(bundle).get("m." + key);
    }

    protected Object _ctx$74561934;
    protected MessageManager _msgmgr;
    protected Property _property;
    protected Object _object;

    protected static Map<String, Class<? extends PropertyEditor>> _classes =
        new HashMap<String, Class<? extends PropertyEditor>>();
}
