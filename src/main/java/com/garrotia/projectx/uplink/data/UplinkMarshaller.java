package com.garrotia.projectx.uplink.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.uplink.client.UplinkService;
import com.garrotia.util.Name;

/**
 * Provides the implementation of the {@link UplinkService} interface that marshalls the
 * arguments and delivers the request to the provider on the server.
 */
public class UplinkMarshaller extends InvocationMarshaller
    implements UplinkService
{
    /** The method id used to dispatch {@link #acceptAttachment} requests. */
    public static final int ACCEPT_ATTACHMENT = 1;

    // from interface UplinkService
    public void acceptAttachment (long arg1, InvocationService.ConfirmListener arg2)
    {
        // Wraps the caller's listener so the server's reply can be routed back to it.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        // The long is boxed into an Object array, and the server looks up the handler by
        // ACCEPT_ATTACHMENT. These ids must match on the client and the server.
        sendRequest(ACCEPT_ATTACHMENT, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #deleteMail} requests. */
    public static final int DELETE_MAIL = 2;

    // from interface UplinkService
    public void deleteMail (long[] arg1, InvocationService.ConfirmListener arg2)
    {
        // The array of mail ids is sent as is, so every id in it is handled by one request.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(DELETE_MAIL, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #deliver} requests. */
    public static final int DELIVER = 3;

    // from interface UplinkService
    public void deliver (com.garrotia.projectx.uplink.data.SentMail arg1, InvocationService.ConfirmListener arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        // Only ids 1 to 8 are used, and each must stay unique within this marshaller.
        sendRequest(DELIVER, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #getMail} requests. */
    public static final int GET_MAIL = 4;

    // from interface UplinkService
    public void getMail (long[] arg1, InvocationService.ResultListener arg2)
    {
        // Uses a result listener rather than a confirm listener because getMail hands back data
        // instead of a plain success.
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(GET_MAIL, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #getSurveyResults} requests. */
    public static final int GET_SURVEY_RESULTS = 7;

    // from interface UplinkService
    public void getSurveyResults (int arg1, InvocationService.ResultListener arg2)
    {
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(GET_SURVEY_RESULTS, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #setRead} requests. */
    public static final int SET_READ = 5;

    // from interface UplinkService
    public void setRead (long[] arg1, InvocationService.ConfirmListener arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(SET_READ, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #validateRecipient} requests. */
    public static final int VALIDATE_RECIPIENT = 6;

    // from interface UplinkService
    public void validateRecipient (Name arg1, InvocationService.ConfirmListener arg2)
    {
        // Checks only the name with the server; the answer comes back through the confirm
        // listener.
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(VALIDATE_RECIPIENT, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #sendBulkMail} requests. */
    public static final int SEND_BULK_MAIL = 8;

    // from interface UplinkService
    public void sendBulkMail (BulkMail arg1, InvocationService.ResultListener arg2)
    {
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(SEND_BULK_MAIL, new Object[] {
            arg1, listener2
        });
    }
}
