// Stand-in for a distributed object of server settings that admins edit, written from this
// project's callers.
package com.garrotia.admin.data;

import java.lang.reflect.Field;

import javax.swing.JPanel;

import com.garrotia.admin.client.FieldEditor;
import com.garrotia.presents.b.b_2;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.util.PresentsContext;

public class ConfigObject extends DObject
{
    /** Makes the editor of one of the object's fields. */
    public JPanel getEditor (PresentsContext ctx, Field field)
    {
        return new FieldEditor(ctx, field, this);
    }

    /** The short name callers use for {@link #getEditor}. */
    public JPanel a (b_2 ctx, Field field)
    {
        return getEditor(ctx, field);
    }
}
