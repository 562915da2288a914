package com.garrotia.projectx.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.client.ProjectXSceneService;
import com.garrotia.util.Name;

/**
 * Provides scene-related services.
 */
public class ProjectXSceneMarshaller extends InvocationMarshaller
    implements ProjectXSceneService
{
    /** The method id used to dispatch {@link #clearSceneDialog}
     * requests. */
    public static final int CLEAR_SCENE_DIALOG = 1;

    // from interface ProjectXSceneService
    public void clearSceneDialog ()
    {
        // The method id must match the server dispatcher's case for this request; ids start at 1
        // and must stay in step with the service interface.
        sendRequest(CLEAR_SCENE_DIALOG, new Object[] {
        });
    }

    /** The method id used to dispatch {@link #inspectKnight}
     * requests. */
    public static final int INSPECT_KNIGHT = 2;

    // from interface ProjectXSceneService
    public void inspectKnight (Name arg1, InvocationService.ResultListener arg2)
    {
        // The listener is wrapped in a marshaller so the response can be routed back to it over
        // the network.
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(INSPECT_KNIGHT, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #performEmote}
     * requests. */
    public static final int PERFORM_EMOTE = 3;

    // from interface ProjectXSceneService
    public void performEmote (String arg1, Name arg2, InvocationService.ConfirmListener arg3)
    {
        // Confirm listeners only hear success or failure, with no result value.
        InvocationMarshaller.ConfirmMarshaller listener3 = new InvocationMarshaller.ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(PERFORM_EMOTE, new Object[] {
            arg1, arg2, listener3
        });
    }

    /** The method id used to dispatch {@link #tradeWithKnight}
     * requests. */
    public static final int TRADE_WITH_KNIGHT = 4;

    // from interface ProjectXSceneService
    public void tradeWithKnight (Name arg1, InvocationService.ConfirmListener arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(TRADE_WITH_KNIGHT, new Object[] {
            arg1, listener2
        });
    }
}
