package com.garrotia.projectx.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.client.ProjectXZoneService;

/**
 * Provides zone-related services.
 */
public class ProjectXZoneMarshaller extends InvocationMarshaller
    implements ProjectXZoneService
{
    /** The method id used to dispatch {@link #getInstanceSummaries}
     * requests. */
    public static final int GET_INSTANCE_SUMMARIES = 1;

    // from interface ProjectXZoneService
    public void getInstanceSummaries (InvocationService.ResultListener arg1)
    {
        // The result listener receives the instance summaries from the server.
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(GET_INSTANCE_SUMMARIES, new Object[] {
            listener1
        });
    }

    /** The method id used to dispatch {@link #moveToInstance}
     * requests. */
    public static final int MOVE_TO_INSTANCE = 2;

    // from interface ProjectXZoneService
    public void moveToInstance (int arg1, InvocationService.ConfirmListener arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        // The int is boxed because sendRequest takes an Object array.
        sendRequest(MOVE_TO_INSTANCE, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }
}
