package com.garrotia.projectx.pvp.data;

import com.garrotia.presents.dobj.DObject;

/**
 * Distributed object holding the PvP state.
 */
public class PvpObject extends DObject
{
    /**
     * Both arrays are public and stay null until assigned.
     */
    public int[] waiters;

    public int[] players;
}
