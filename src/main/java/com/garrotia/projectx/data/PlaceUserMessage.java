package com.garrotia.projectx.data;

import com.garrotia.util.Name;

/**
 * Subclass for place specific user messages.
 */
public class PlaceUserMessage extends ProjectXUserMessage
{
    /**
     * Passes everything through unchanged.
     */
    public PlaceUserMessage (Name speaker, String bundle, String message, byte mode)
    {
        super(speaker, bundle, message, mode);
    }
}
