package com.garrotia.projectx.admin.data;

import java.util.Date;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.projectx.data.ProjectXCodes;

/**
 * A timed client action that failed, as reported by the client: when, what, who and why. Written
 * as a row of the admin timings viewer's failures file.
 */
public class ClientTimingsFailure extends SimpleStreamableObject
{
    /** When the failure was reported. */
    public Date time = new Date();

    /** The kind of action that failed. */
    public ProjectXCodes.ClientTimingType type;

    /** The name of the account that reported it. */
    public String username;

    /** The cause given. */
    public String cause;

    /** Creates a failure for unserialization. */
    public ClientTimingsFailure ()
    {
    }

    /** Creates a failure reported now. */
    public ClientTimingsFailure (
        ProjectXCodes.ClientTimingType type, String username, String cause)
    {
        // The time is set by the field initializer when the object is built, not passed in.
        this.type = type;
        this.username = username;
        this.cause = cause;
    }
}
