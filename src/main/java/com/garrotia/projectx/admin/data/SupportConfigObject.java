package com.garrotia.projectx.admin.data;

import com.samskivert.util.ArrayUtil;
import com.garrotia.admin.data.ConfigObject;

/** An object w/config info for the support subsystem. */
public class SupportConfigObject extends ConfigObject
{
    /**
     * Both string arrays default to the shared c_2.AG constant, so assign a new array rather than
     * writing into it.
     */
    public boolean kickPermissionFailures;
    public String[] supportNoteStopwords = ArrayUtil.AG;
    public String[] invocationMethodBlocks = ArrayUtil.AG;

}
