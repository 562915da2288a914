package com.garrotia.projectx.pvp.data;

import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Marshaller for PvP peer requests.
 */
public class PvpPeerMarshaller extends InvocationMarshaller<ClientObject>
        implements com.garrotia.presents.client.InvocationService
{

}
