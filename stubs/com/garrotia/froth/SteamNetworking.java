// Plain stand-in for Steam's peer-to-peer interface, written from this project's callers: with
// Steam not running no packet arrives and none is sent.
package com.garrotia.froth;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;

public class SteamNetworking
{
    public enum P2PSend
    {
        UNRELIABLE
    }

    public interface P2PSessionRequestCallback
    {
        void p2pSessionRequest (long steamId);
    }

    public static boolean sendP2PPacket (long steamId, ByteBuffer data, P2PSend type, int channel)
    {
        return false;
    }

    public static boolean isP2PPacketAvailable (IntBuffer size, int channel)
    {
        return false;
    }

    public static boolean readP2PPacket (ByteBuffer dest, LongBuffer sender, int channel)
    {
        return false;
    }

    public static boolean acceptP2PSessionWithUser (long steamId)
    {
        return false;
    }

    public static void addSessionRequestCallback (P2PSessionRequestCallback callback)
    {
    }
}
