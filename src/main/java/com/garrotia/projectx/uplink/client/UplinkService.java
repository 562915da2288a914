package com.garrotia.projectx.uplink.client;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.projectx.uplink.data.BulkMail;
import com.garrotia.projectx.uplink.data.SentMail;
import com.garrotia.util.Name;

/**
 * Provides the uplink mail services.
 */
public interface UplinkService extends InvocationService
{
    /**
     * Retrieves a requested subset of the mail in the user's inbox.
     *
     * @param ids explicit zero or more mail ids to retrieve or null to retrieve all mail.
     */
    void getMail (long[] ids, ResultListener listener);

    /**
     * Retrieves the completed surveys (a list of {@link
     * com.garrotia.projectx.uplink.data.CompletedSurvey}) of the identified survey.
     */
    void getSurveyResults (int surveyId, ResultListener listener);

    /**
     * Sets the mail with the supplied ids all to read.
     */
    void setRead (long[] ids, ConfirmListener listener);

    /**
     * Accepts the attachment on the mail with supplied id.
     */
    void acceptAttachment (long id, ConfirmListener listener);

    /**
     * Deletes specified mails.
     */
    void deleteMail (long[] ids, ConfirmListener listener);

    /**
     * Validates the recipient name (that it exists).
     */
    void validateRecipient (Name rcptName, ConfirmListener listener);

    /**
     * Delivers the given mail. Calls back with a success result or a failure explanation.
     */
    void deliver (SentMail out, ConfirmListener listener);

    /**
     * Delivers the given mail from the system to each of its recipients (admins only). Calls
     * back with the recipients that were not found (an empty string if all were found).
     */
    void sendBulkMail (BulkMail mail, ResultListener listener);
}
