package com.garrotia.projectx.admin.data;

import com.garrotia.admin.client.EditableFieldEditor;
import com.garrotia.admin.client.FieldEditor;

import java.lang.reflect.Field;

/**
 * A custom listener that assigns ids to the surveys as they are added.
 */
class SurveyIdAssigner extends FieldEditor.a_2
{
    /**
     * Keeps the config typed so it can read and update lastSurveyId.
     */
    public SurveyIdAssigner (EditableFieldEditor editor, SurveyConfigObject config)
    {
        super(editor, config);
        _config = config;
    }

    /**
     * Ids start after lastSurveyId and only surveys with id 0 get one; e.g. last 4 and two new
     * surveys gives ids 5 and 6, and last becomes 6.
     */
    @Override // documentation inherited
    public void a (Field f, Object o)
    {
        // assign each survey that needs it an id
        int lastSurveyId = _config.lastSurveyId;
        Survey[] surveys = (Survey[])o;
        for (Survey survey : surveys) {
            if (survey.id == 0) {
                survey.id = ++lastSurveyId;
            }
        }

        // let the server know if it changed
        if (_config.lastSurveyId != lastSurveyId) {
            // Only posts an update when at least one id was assigned.
            _config.setLastSurveyId(lastSurveyId);
        }

        // and do the normal update operation
        super.a(f, o);
    }

    /** The config object that we're listening to. */
    protected SurveyConfigObject _config;
}
