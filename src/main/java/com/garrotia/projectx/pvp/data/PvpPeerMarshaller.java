package com.garrotia.projectx.pvp.data;

import com.google.inject.a.a_2;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Marshaller for PvP peer requests.
 */
public class PvpPeerMarshaller extends InvocationMarshaller<ClientObject>
        implements a_2
{

}
