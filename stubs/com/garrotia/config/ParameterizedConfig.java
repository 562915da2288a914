// Stand-in for the engine's ParameterizedConfig, written from this project's callers: a
// managed config whose named parameters a reference's arguments set in a copy of it.
package com.garrotia.config;

import java.util.Map;

public abstract class ParameterizedConfig extends ManagedConfig
{
    public Parameter[] parameters = new Parameter[0];

    public Parameter getParameter (String name)
    {
        for (Parameter param : parameters) {
            if (param.name != null && param.name.equals(name)) {
                return param;
            }
        }
        return null;
    }

    /** Returns this config with the arguments applied (itself when there are none). */
    public ParameterizedConfig getInstance (ArgumentMap args)
    {
        if (args == null || args.isEmpty()) {
            return this;
        }
        ParameterizedConfig copy = (ParameterizedConfig)copy(null);
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            Parameter param = getParameter(entry.getKey());
            if (param != null) {
                param.apply(copy, entry.getValue());
            }
        }
        return copy;
    }
}
