package com.garrotia.projectx.board.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the Board invocation
 * service.
 */
public interface BoardProvider extends InvocationProvider
{
}
