package com.garrotia.projectx.billing.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.billing.client.BillingService;

/**
 * Provides the implementation of the {@link BillingService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server.
 */
public class BillingMarshaller extends InvocationMarshaller
    implements BillingService
{
    /** The method id used to dispatch {@link #buy} requests. */
    public static final int BUY = 1;

    /** The method id used to dispatch {@link #buyWithCard} requests. */
    public static final int BUY_WITH_CARD = 2;

    /** The method id used to dispatch {@link #getEnergyPacks} requests. */
    public static final int GET_ENERGY_PACKS = 3;

    /** The method id used to dispatch {@link #getLastFour} requests. */
    public static final int GET_LAST_FOUR = 4;

    /** The method id used to dispatch {@link #initMicroTxn} requests. */
    public static final int INIT_MICRO_TXN = 5;

    /** The method id used to dispatch {@link #respondToMicroTxnRequest} requests. */
    public static final int RESPOND_TO_MICRO_TXN_REQUEST = 6;

    /** The method id used to dispatch {@link #getBillingInfo} requests. */
    public static final int GET_BILLING_INFO = 7;

    // from interface BillingService
    public void buy (String arg1, int arg2, boolean arg3, InvocationService.ResultListener arg4)
    {
        // The listener is wrapped in a marshaller so the server's reply can be routed back to it.
        // The wrapper always goes last in the argument array.
        InvocationMarshaller.ResultMarshaller listener4 = new InvocationMarshaller.ResultMarshaller();
        listener4.listener = arg4;
        // Primitives are boxed for transmission. The order of the array must match the parameter
        // order the server-side dispatcher expects.
        sendRequest(BUY, new Object[] {
            arg1, Integer.valueOf(arg2), Boolean.valueOf(arg3), listener4
        });
    }

    // from interface BillingService
    public void buyWithCard (String arg1, String arg2, int arg3, int arg4, String arg5, String arg6, int arg7, boolean arg8, InvocationService.ResultListener arg9)
    {
        InvocationMarshaller.ResultMarshaller listener9 = new InvocationMarshaller.ResultMarshaller();
        listener9.listener = arg9;
        // Card number and security code are sent as given; BillingManager decrypts them with the
        // caller's secret, so clients pass them encrypted in hex.
        sendRequest(BUY_WITH_CARD, new Object[] {
            arg1, arg2, Integer.valueOf(arg3), Integer.valueOf(arg4), arg5, arg6, Integer.valueOf(arg7), Boolean.valueOf(arg8), listener9
        });
    }

    // from interface BillingService
    public void getEnergyPacks (InvocationService.ResultListener arg1)
    {
        // This has no arguments apart from the listener, so the array holds only the marshaller.
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(GET_ENERGY_PACKS, new Object[] {
            listener1
        });
    }

    // from interface BillingService
    public void getBillingInfo (String arg1, InvocationService.ResultListener arg2)
    {
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(GET_BILLING_INFO, new Object[] {
            arg1, listener2
        });
    }

    // from interface BillingService
    public void getLastFour (InvocationService.ResultListener arg1)
    {
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(GET_LAST_FOUR, new Object[] {
            listener1
        });
    }

    // from interface BillingService
    public void initMicroTxn (int arg1, InvocationService.ConfirmListener arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        // Confirm rather than result listeners are used for the microtransaction calls, which only
        // report success or failure.
        sendRequest(INIT_MICRO_TXN, new Object[] {
            Integer.valueOf(arg1), listener2
        });
    }

    // from interface BillingService
    public void respondToMicroTxnRequest (long arg1, boolean arg2, InvocationService.ConfirmListener arg3)
    {
        InvocationMarshaller.ConfirmMarshaller listener3 = new InvocationMarshaller.ConfirmMarshaller();
        listener3.listener = arg3;
        // The long order id is boxed as a Long so its full 64-bit value is carried.
        sendRequest(RESPOND_TO_MICRO_TXN_REQUEST, new Object[] {
            Long.valueOf(arg1), Boolean.valueOf(arg2), listener3
        });
    }
}
