// Plain stand-in for the partner sign-in answer, written from this project's callers: always a
// refusal (a fault, with no user).
package com.garrotia.sega;

public class SegaAuthResponse
{
    public boolean isFault ()
    {
        return true;
    }

    public int getUserId ()
    {
        return 0;
    }
}
