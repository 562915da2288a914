/*
 * A confirm dialog whose affirm action logs on through Steam. It shows a window the user cannot
 * dismiss, gets a Steam auth session ticket into a 2048-byte direct buffer, copies it into a byte
 * array and sends it with the Steam id through SteamService.loginWithSteam. The reply listener
 * either cancels the ticket, records the Steam logon preference and hands control to the director,
 * or closes the wait window and shows the given cause.
 */
package com.garrotia.projectx.partner.client;

import com.garrotia.froth.SteamUser;
import com.garrotia.presents.client.F;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.util.ProjectXContext;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;

final class SteamLogonDialog extends ConfirmDialog
{
    final SteamDirector director;

    @Override
    protected final void onAffirm ()
    {
        // show a window that the user cannot dismiss while the server checks the ticket
        final InterfaceWindow waitWindow = new InterfaceWindow(_ctx, null) {
            @Override protected final boolean canDismiss () {
                return false;
            }
        };
        _ctx.getRoot().addWindow(waitWindow);

        // get an authentication ticket and pass it to the server
        ByteBuffer ticketBuf;
        int ticket = SteamUser.getAuthSessionTicket(
            ticketBuf = BufferUtils.createByteBuffer(2048));
        // The array is sized by the buffer's limit, so it gets the bytes up to wherever that limit
        // stands after the call.
        byte[] ticketBytes = new byte[ticketBuf.limit()];
        ticketBuf.get(ticketBytes);
        _ctx.getClient().requireService(SteamService.class).loginWithSteam(
            SteamUser.getSteamID(), ticketBytes, new F() {
                public final void aN (Object result) {
                    // The int handle from getAuthSessionTicket is kept so that this branch can
                    // cancel the same ticket.
                    SteamUser.cancelAuthTicket(ticket);
                    ProjectXPrefs.setSteamLogon(true);
                    director.showWhenLoggedOn();
                }
                public final void aq (String cause) {
                    // Only this branch dismisses the wait window; the other one leaves it open.
                    waitWindow.dismiss();
                    new ConfirmDialog(
                        _ctx, "steam", cause, null, "m.ok").show();
                }
            });
    }

    SteamLogonDialog (SteamDirector director, ProjectXContext ctx,
            String bundle, String msg, String affirm, String cancel)
    {
        super(ctx, bundle, msg, affirm, cancel);
        this.director = director;
    }
}
