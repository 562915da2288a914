package com.garrotia.projectx.uplink.server.persist;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * An account's answers to a survey.
 */
public class CompletedSurveyRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<CompletedSurveyRecord> _R = CompletedSurveyRecord.class;
    public static final ColumnExp<Integer> SURVEY_ID = colexp(_R, "surveyId");
    /**
     * Completions are keyed by account name, not by knight id.
     */
    public static final ColumnExp<String> ACCOUNT_NAME = colexp(_R, "accountName");
    public static final ColumnExp<Timestamp> COMPLETED = colexp(_R, "completed");
    public static final ColumnExp<String> ANSWERS = colexp(_R, "answers");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The survey. */
    @Id public int surveyId;

    /** The account that completed it. */
    @Id public String accountName;

    /** When the survey was completed. */
    public Timestamp completed;

    /** The answers. */
    public String answers;

    // AUTO-GENERATED: METHODS START
    public static Key<CompletedSurveyRecord> getKey (int surveyId, String accountName)
    {
        // With the pair as key, an account has at most one row per survey, and a second completion
        // hits the same key.
        return newKey(_R, surveyId, accountName);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(SURVEY_ID, ACCOUNT_NAME); }
}
