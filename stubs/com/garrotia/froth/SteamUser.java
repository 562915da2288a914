// Plain stand-in for Steam's user interface, written from this project's callers: with Steam
// not running there is no Steam user, ticket or voice, and no purchase is ever authorized.
package com.garrotia.froth;

import java.nio.ByteBuffer;

public class SteamUser
{
    public enum VoiceResult
    {
        OK, NO_DATA, BUFFER_TOO_SMALL, RESTRICTED, NOT_RECORDING
    }

    public interface MicroTxnCallback
    {
        void microTxnAuthorizationResponse (int appId, long orderId, boolean authorized);
    }

    public interface SteamServerCallback
    {
        void steamServersConnected ();

        void steamServersDisconnected ();
    }

    public static long getSteamID ()
    {
        return 0L;
    }

    /** No ticket: returns 0 and leaves the buffer empty. */
    public static int getAuthSessionTicket (ByteBuffer buf)
    {
        buf.limit(0);
        return 0;
    }

    public static void cancelAuthTicket (int ticket)
    {
    }

    public static void startVoiceRecording ()
    {
    }

    public static void stopVoiceRecording ()
    {
    }

    public static int getVoiceOptimalSampleRate ()
    {
        return 0;
    }

    public static VoiceResult getVoice (ByteBuffer compressed, ByteBuffer uncompressed,
                                        int sampleRate)
    {
        return VoiceResult.NOT_RECORDING;
    }

    public static VoiceResult decompressVoice (ByteBuffer compressed, ByteBuffer dest,
                                               int sampleRate)
    {
        return VoiceResult.NO_DATA;
    }

    public static void addMicroTxnCallback (MicroTxnCallback callback)
    {
    }

    public static void removeMicroTxnCallback (MicroTxnCallback callback)
    {
    }

    public static void addSteamServerCallback (SteamServerCallback callback)
    {
    }
}
