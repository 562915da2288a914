// Stand-in for the engine's TagConfig, written from this project's callers: a set of tags,
// possibly with the tags of the derived config added.
package com.garrotia.tudey.config;

import com.garrotia.export.Exportable;

public class TagConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    public String[] tags = new String[0];
    public boolean derived;

    public TagConfig ()
    {
    }

    public TagConfig (String... tags)
    {
        this.tags = tags;
    }

    public String[] getTags () { return tags; }
    public int getLength () { return tags.length; }
}
