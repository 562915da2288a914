// Plain stand-in for Steam's game server interface, written from this project's callers: the
// server's Steam init fails, so no Steam ticket is ever accepted.
package com.garrotia.froth;

import java.nio.ByteBuffer;

public class SteamGameServer
{
    public enum ServerMode
    {
        AUTHENTICATION
    }

    public enum BeginAuthSessionResult
    {
        OK, INVALID_TICKET
    }

    public enum AuthSessionResponse
    {
        OK, AUTH_TICKET_INVALID
    }

    public interface AuthSessionCallback
    {
        void validateAuthTicketResponse (AuthSessionResponse response);
    }

    public static boolean init (int ip, short steamPort, short gamePort, short spectatorPort,
                                short queryPort, ServerMode mode, String gameDir, String version)
    {
        return false;
    }

    public static boolean isInitialized ()
    {
        return false;
    }

    public static void runCallbacks ()
    {
    }

    public static void shutdown ()
    {
    }

    /** Steam is not running: every ticket is refused. */
    public static BeginAuthSessionResult beginAuthSession (
        ByteBuffer ticket, long steamId, AuthSessionCallback callback)
    {
        return BeginAuthSessionResult.INVALID_TICKET;
    }

    public static void endAuthSession (long steamId)
    {
    }
}
