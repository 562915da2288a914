// Stand-in for the external services an account can be linked to, from this project's callers.
package com.garrotia.user;

public enum ExternalAuther
{
    FACEBOOK, STEAM, SEGA_PASS;
}
