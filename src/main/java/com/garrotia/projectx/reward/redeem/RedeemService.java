/*
 * Invocation service that RedeemMarshaller implements and RedeemCodePanel calls with each trimmed
 * code and a RedeemCodeListener.
 */
package com.garrotia.projectx.reward.redeem;

import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;

public interface RedeemService
extends
com.garrotia.presents.client.InvocationService<ClientObject>
{
    public abstract void redeemCode (String code, F result);
}
