package com.garrotia.projectx.dungeon.server.random;

import java.util.List;

import com.google.common.collect.Lists;

import com.garrotia.util.ResourceUtil;

/**
 * A texture to rename: the tile retexture tool moves each source texture to its destination.
 * The pairs are listed in retexture.txt, a source and a destination to a line, separated by a tab
 * (the names may hold spaces, as "Stone Cave").
 */
public class Retexture
{
    /** The texture's current and new names. */
    public final String source, dest;

    public Retexture (String source, String dest)
    {
        this.source = source;
        this.dest = dest;
    }

    /**
     * Returns all the listed retextures.
     */
    public static List<Retexture> getAll ()
    {
        List<Retexture> all = Lists.newArrayList();
        for (String line : ResourceUtil.loadStrings("retexture.txt")) {
            // The line is split on a tab with any spaces around it, so spaces inside a name are
            // kept. "Stone Cave\tDark Cave" gives two names. Blank lines, and lines with no tab or
            // more than one, are skipped.
            String[] pair = line.trim().split("\\s*\t\\s*");
            if (pair.length == 2) {
                all.add(new Retexture(pair[0], pair[1]));
            }
        }
        return all;
    }
}
