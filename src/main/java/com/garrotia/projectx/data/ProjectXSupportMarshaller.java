package com.garrotia.projectx.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.client.ProjectXSupportService;
import com.garrotia.util.Name;

/**
 * Provides game support-related services.
 */
public class ProjectXSupportMarshaller extends InvocationMarshaller
    implements ProjectXSupportService
{
    /** The method id used to dispatch {@link #clearChatHistory}
     * requests. */
    public static final int CLEAR_CHAT_HISTORY = 1;

    // from interface ProjectXSupportService
    public void clearChatHistory ()
    {
        // An empty argument array is still sent; the method id alone identifies the request.
        sendRequest(CLEAR_CHAT_HISTORY, new Object[] {
        });
    }

    /** The method id used to dispatch {@link #registerComplaint}
     * requests. */
    public static final int REGISTER_COMPLAINT = 2;

    // from interface ProjectXSupportService
    public void registerComplaint (Name arg1, String arg2, long arg3, InvocationService.ConfirmListener arg4)
    {
        InvocationMarshaller.ConfirmMarshaller listener4 = new InvocationMarshaller.ConfirmMarshaller();
        listener4.listener = arg4;
        // The long is boxed because sendRequest takes an Object array.
        sendRequest(REGISTER_COMPLAINT, new Object[] {
            arg1, arg2, Long.valueOf(arg3), listener4
        });
    }

    /** The method id used to dispatch {@link #storeChatHistory}
     * requests. */
    public static final int STORE_CHAT_HISTORY = 3;

    // from interface ProjectXSupportService
    public void storeChatHistory ()
    {
        sendRequest(STORE_CHAT_HISTORY, new Object[] {
        });
    }

    /** The method id used to dispatch {@link #complain} requests. */
    public static final int COMPLAIN = 4;

    // from interface ProjectXSupportService
    public void complain (Name arg1, String arg2, long arg3, long arg4, InvocationService.ConfirmListener arg5)
    {
        InvocationMarshaller.ConfirmMarshaller listener5 = new InvocationMarshaller.ConfirmMarshaller();
        listener5.listener = arg5;
        sendRequest(COMPLAIN, new Object[] {
            arg1, arg2, Long.valueOf(arg3), Long.valueOf(arg4), listener5
        });
    }
}
