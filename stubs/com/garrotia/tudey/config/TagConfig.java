// Stand-in for the engine's TagConfig, written from this project's callers: a set of tags,
// followed by those of the tag config it derives from, if any.
package com.garrotia.tudey.config;

import com.garrotia.export.Exportable;
import com.garrotia.util.DeepObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagConfig extends DeepObject
    implements Exportable
{
    public String[] tags = new String[0];
    public TagConfig derived;

    public TagConfig ()
    {
    }

    public TagConfig (String... tags)
    {
        this.tags = tags;
    }

    /** Returns these tags and the derived ones. */
    public String[] getTags ()
    {
        if (derived == null) {
            return tags;
        }
        List<String> all = new ArrayList<String>(Arrays.asList(tags));
        all.addAll(Arrays.asList(derived.getTags()));
        return all.toArray(new String[all.size()]);
    }

    public int getLength () { return getTags().length; }
}
