package com.garrotia.projectx.design.shared;

/**
 * Values shared by the design scene's client code.
 */
public interface DesignConstants
{
    /** The shading value of a tile that lies outside every furni area. */
    public static final int NON_FURNI_TILE = 1;
}
