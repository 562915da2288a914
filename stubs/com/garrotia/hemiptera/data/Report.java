// Plain stand-in for the bug report record, written from this project's callers: keeps what is
// set on it (u = setSuggestion).
package com.garrotia.hemiptera.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class Report
{
    public String submitter;
    public String summary;
    public String version;

    public boolean suggestion;

    public final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public void setAttribute (String key, String value)
    {
        attributes.put(key, value);
    }

    public void setSuggestion (boolean suggestion)
    {
        this.suggestion = suggestion;
    }
}
