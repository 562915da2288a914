// Stand-in for the admin editor of a field that admins may change, from this project's callers.
package com.garrotia.admin.client;

import java.lang.reflect.Field;

import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.util.PresentsContext;

public class EditableFieldEditor extends FieldEditor
{
    public EditableFieldEditor (PresentsContext ctx, Field field, DObject object)
    {
        super(ctx, field, object);
    }
}
