package com.garrotia.projectx.design;

import com.samskivert.util.U;

/**
 * Contains the design log instance.
 */
public final class DesignLog
{
    /** The design package log instance. */
    public static U log = U.Y("com.garrotia.projectx.design");
}
