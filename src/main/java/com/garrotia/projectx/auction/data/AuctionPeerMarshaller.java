package com.garrotia.projectx.auction.data;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Provides the implementation of the auction peer service
 * interface that marshalls the arguments and delivers the
 * request to the provider on the server.
 */
public class AuctionPeerMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.presents.client.InvocationService
{
}
