package com.garrotia.projectx.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * Parameter object for unique dialogs.
 */
public abstract class UniqueDialogInfo
    extends SimpleStreamableObject
{
}
