/*
 * Defines constants for design scenes; each is computed once, when the interface is first
 * initialized, so initUnnamedRoomCode runs before any read of unnamedRoomCode.
 */
package com.garrotia.projectx.design.data;

import com.garrotia.editor.swing.editors.MaskEditor;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.util.MessageBundle;

/**
 * Codes used by the design scenes.
 */
public interface DesignCodes
{
    public static final int unnamedRoomCode = initUnnamedRoomCode();

    static final int collisionFurniMask = MaskEditor.getFlag("collision", "furni");

    /**
     * Computes the unnamed room code.
     */
    static int initUnnamedRoomCode ()
    {
        MessageBundle.I("design", "m.room_unnamed");
        // The complement shares no set bit with the base mask, since ~m & m is always zero.
        return ~ProjectXCodes.BASE_MASK;
    }
}
