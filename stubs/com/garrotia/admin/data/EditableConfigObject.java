// Stand-in for a config object whose fields admins may change, from this project's callers.
package com.garrotia.admin.data;

import java.lang.reflect.Field;

import javax.swing.JPanel;

import com.garrotia.admin.client.EditableFieldEditor;
import com.garrotia.presents.util.PresentsContext;

public class EditableConfigObject extends ConfigObject
{
    @Override
    public JPanel getEditor (PresentsContext ctx, Field field)
    {
        return new EditableFieldEditor(ctx, field, this);
    }
}
