package com.garrotia.projectx.social.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the social services.
 */
public interface SocialProvider extends InvocationProvider
{
}
