/*
 * Client-side stub for RedeemService: redeemCode wraps the callback in a ResultMarshaller and
 * sends it after the code under method id 1.
 */
package com.garrotia.projectx.reward.data;

import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.reward.redeem.RedeemService;

public class RedeemMarshaller extends InvocationMarshaller<ClientObject>
    implements RedeemService
{
    @Override
    public final void redeemCode (String code, F arg2)
    {
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.Vx = arg2;
        // The code is sent as given, and RedeemCodePanel trims it first.
        sendRequest(1, new Object[] { code, listener2 });
    }
}
