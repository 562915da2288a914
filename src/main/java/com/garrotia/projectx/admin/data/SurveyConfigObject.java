package com.garrotia.projectx.admin.data;

import com.garrotia.admin.client.EditableFieldEditor;
import com.garrotia.admin.data.EditableConfigObject;
import com.garrotia.editor.Editable;
import com.garrotia.presents.b.b_2;

import java.lang.reflect.Field;

import javax.swing.JPanel;

/**
 * Contains survey configuration information.
 */
public class SurveyConfigObject extends EditableConfigObject
{
    /** The probability that the player will be asked to complete a survey at the end. */
    public float endSurveyProbability;

    /** The set of available surveys. */
    @Editable
    public Survey[] surveys = new Survey[0];

    /** The last id assigned to a survey. */
    public int lastSurveyId;

    /**
     * Gives lastSurveyId an empty panel to hide it, and attaches the id assigner to the surveys
     * editor.
     */
    @Override // documentation inherited
    public final JPanel a (b_2 ctx, Field field)
    {
        String name = field.getName();
        if ("lastSurveyId".equals(name)) {
            return new JPanel(); // hide
        } else if ("surveys".equals(name)) {
            return new EditableFieldEditor(ctx, field, this) {
                {
                    setAccessor(new SurveyIdAssigner(this, SurveyConfigObject.this));
                }
            };
        } else {
            return super.a(ctx, field);
        }
    }

    /**
     * Sets the last id assigned.
     */
    public final void setLastSurveyId (int lastSurveyId)
    {
        // Posts the change with its new and old values before storing the field.
        requestAttributeChange("lastSurveyId", lastSurveyId, this.lastSurveyId);
        this.lastSurveyId = lastSurveyId;
    }

}
