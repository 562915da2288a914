// Stand-in for the engine's SimpleScope, written from this project's callers: a scope with a
// parent and a map of symbols.
package com.garrotia.expr;

import java.util.HashMap;
import java.util.Map;

public class SimpleScope implements Scope
{
    public SimpleScope (Scope parentScope)
    {
        _parentScope = parentScope;
    }

    public SimpleScope ()
    {
    }

    public String getScopeName () { return null; }
    public Scope getParentScope () { return _parentScope; }

    public void setParentScope (Scope parentScope) { _parentScope = parentScope; }

    /** Sets the value of a symbol. */
    public void put (String name, Object value)
    {
        _symbols.put(name, value);
    }

    public <T> T get (String name, Class<T> clazz)
    {
        Object value = _symbols.get(name);
        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        return (_parentScope == null) ? null : _parentScope.get(name, clazz);
    }

    /** Releases the scope: drops the symbols it holds. */
    public void dispose ()
    {
        _symbols.clear();
    }

    protected Scope _parentScope;
    protected Map<String, Object> _symbols = new HashMap<String, Object>();
}
