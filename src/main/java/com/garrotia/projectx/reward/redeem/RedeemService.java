package com.garrotia.projectx.reward.redeem;

import com.google.inject.a.a_2;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;

public interface RedeemService
extends
a_2<ClientObject>
{
    /**
     * The code arrives from RedeemCodePanel already trimmed and upper-cased.
     */
    public abstract void redeemCode (String code, F result);
}
