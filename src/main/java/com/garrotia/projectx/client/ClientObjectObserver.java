package com.garrotia.projectx.client;

import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;

public interface ClientObjectObserver extends com.google.inject.a.a_2<ClientObject>
{
    void onStatusChanged (int status, D client);

    void onFailed (F cause);
}
