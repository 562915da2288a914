package com.garrotia.projectx.uplink.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * Represents a single completed survey.
 */
public class CompletedSurvey extends SimpleStreamableObject
{
    /** The account name. */
    public String accountName;

    /** The time at which the survey was completed. */
    public long completed;

    /** The survey answers. */
    public String answers;
}
