package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Provides server-side support for sending invitations.
 */
public interface InvitationService extends InvocationService
{
    /**
     * Sends an invitation to the specified email.
     */
    public void sendInvitation (String name, String email, ConfirmListener listener);

    /**
     * Sends an invitation to the specified email with a locale hint.
     */
    public void sendLocaleInvitation (
            String name, String email, String locale, ConfirmListener listener);

    /**
     * Requests that an invitation be granted.
     */
    public void grantInvitation ();
}
