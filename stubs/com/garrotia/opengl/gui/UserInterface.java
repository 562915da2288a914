package com.garrotia.opengl.gui;

import java.util.HashMap;
import java.util.Map;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.gui.event.EventListener;
import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's UserInterface, written from this project's callers: a container
// made from a user interface config (its path and parameters are kept; no config is read, so it
// builds no children of its own). Named components are those put in with replace(); the
// by-name setters reach them. Scripts are recorded, not run.
public class UserInterface extends Container
{
    /** A controller that a user interface config names: initialised on the interface made from
     * the config, and told when the interface becomes active or inactive. */
    public interface Controller
    {
        /** Returns false if the controller does not work with the given context. */
        public boolean init$69ed3ccc (com.garrotia.openal.a.a_2 ctx, ay root);

        public void setActive (boolean active);
    }

    public UserInterface (AlContext ctx)
    {
        this(ctx, (String)null);
    }

    public UserInterface (AlContext ctx, String path, Object... args)
    {
        super(ctx, new BorderLayout());
        setConfig(path, args);
    }

    public UserInterface (AlContext ctx, ConfigReference<UserInterfaceConfig> ref)
    {
        this(ctx, (ref == null) ? null : ref.getName());
    }

    public void setConfig (String path, Object... args)
    {
        _path = path;
        _args = args;
    }

    public void setConfig (ConfigReference<UserInterfaceConfig> ref)
    {
        setConfig((ref == null) ? null : ref.getName());
    }

    public String getConfigPath ()
    {
        return _path;
    }

    /** The component of this interface with the given name, or null, as the type the caller
     * takes it for. */
    @SuppressWarnings("unchecked")
    public <T extends Component> T getComponent (String name)
    {
        return (T)_named.get(name);
    }

    public <T extends Component> T getComponent (String name, Class<T> clazz)
    {
        return clazz.cast(_named.get(name));
    }

    /** The components of this interface with the given name. */
    public java.util.List<Component> getComponents (String name)
    {
        return getComponents(name, Component.class);
    }

    public <T extends Component> java.util.List<T> getComponents (String name, Class<T> clazz)
    {
        java.util.List<T> list = new java.util.ArrayList<T>();
        Component comp = _named.get(name);
        if (clazz.isInstance(comp)) {
            list.add(clazz.cast(comp));
        }
        return list;
    }

    /** Puts the component in place of the named one and gives it the name. */
    public void replace (String name, Component comp)
    {
        Component ocomp = _named.get(name);
        if (ocomp != null && ocomp.getParent() != null) {
            ocomp.getParent().replace(ocomp, comp);
        } else if (comp.getParent() == null) {
            add(comp);
        }
        _named.put(name, comp);
    }

    /** Gives the component the name in this interface. */
    public void registerComponent (String name, q comp)
    {
        _named.put(name, comp);
    }

    public void setText (String name, String text)
    {
        Component comp = getComponent(name);
        if (comp instanceof TextComponent) {
            ((TextComponent)comp).setText(text);
        }
    }

    public void setVisible (String name, boolean visible)
    {
        Component comp = getComponent(name);
        if (comp != null) {
            comp.setVisible(visible);
        }
    }

    public void setEnabled (String name, boolean enabled)
    {
        Component comp = getComponent(name);
        if (comp != null) {
            comp.setEnabled(enabled);
        }
    }

    public void setHoverable (String name, boolean hoverable)
    {
        Component comp = getComponent(name);
        if (comp != null) {
            comp.setHoverable(hoverable);
        }
    }

    public void addListener (String name, EventListener listener)
    {
        Component comp = getComponent(name);
        if (comp != null) {
            comp.addListener(listener);
        }
    }

    public void addListener$77688d7e (String name, EventListener listener)
    {
        addListener(name, listener);
    }

    public void removeAllListeners (String name)
    {
        Component comp = getComponent(name);
        if (comp != null) {
            comp.removeAllListeners();
        }
    }

    /** Returns the named combo box, as the type the caller takes it for. */
    public <C extends ComboBox<?>> C getComboBox (String name)
    {
        return getComponent(name);
    }

    /** Empties the named combo box and returns it, as the type the caller takes it for. */
    public <C extends ComboBox<?>> C getAndClearComboBox (String name)
    {
        C box = getComponent(name);
        box.clearItems();
        return box;
    }

    public void runScript (String name, Object... args)
    {
        _lastScript = name;
    }

    public void runScriptLater (String name, Object... args)
    {
        _lastScript = name;
    }

    /** The context under the plain name this project's subclasses read. */
    protected com.garrotia.openal.a.a_2 _ctx = _ctx$2c98ba92;
    private String _path;
    private Object[] _args;
    private String _lastScript;
    private Map<String, Component> _named = new HashMap<String, Component>();
}
