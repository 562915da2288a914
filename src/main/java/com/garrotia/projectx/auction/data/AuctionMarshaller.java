package com.garrotia.projectx.auction.data;

import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.auction.client.AuctionService;

/**
 * Provides the implementation of the {@link AuctionService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server. Results are delivered back to the caller on the client
 * through result marshallers.
 */
public class AuctionMarshaller extends InvocationMarshaller<ClientObject>
    implements AuctionService
{
    /** The method id used to dispatch {@link #browseListings}
     * requests. */
    public static final int BROWSE_LISTINGS = 1;

    // from interface AuctionService
    public final void browseListings (long arg1, int arg2, F arg3)
    {
        // register a listener for the ResultListener
        ResultMarshaller listener3 = new ResultMarshaller();
        // The caller's listener is wrapped so the server's response reaches it through the result
        // marshaller.
        listener3.Vx = arg3;

        // The method id and argument order must match what the server-side dispatcher expects for
        // this id.
        sendRequest(BROWSE_LISTINGS, new Object[] {
            Long.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #buyListing}
     * requests. */
    public static final int BUY_LISTING = 2;

    // from interface AuctionService
    public final void buyListing (long arg1, F arg2)
    {
        // register a listener for the ResultListener
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.Vx = arg2;

        // Arguments are boxed in the same order as the service signature; reordering breaks
        // dispatch.
        sendRequest(BUY_LISTING, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #loadGroups}
     * requests. */
    public static final int LOAD_GROUPS = 3;

    // from interface AuctionService
    public final void loadGroups (F arg1)
    {
        // register a listener for the ResultListener
        ResultMarshaller listener1 = new ResultMarshaller();
        // Sent with only the listener because this request takes no parameters.
        listener1.Vx = arg1;

        sendRequest(LOAD_GROUPS, new Object[] {
            listener1
        });
    }

    /** The method id used to dispatch {@link #loadFeatured}
     * requests. */
    public static final int LOAD_FEATURED = 4;

    // from interface AuctionService
    public final void loadFeatured (F arg1)
    {
        // register a listener for the ResultListener
        ResultMarshaller listener1 = new ResultMarshaller();
        listener1.Vx = arg1;

        sendRequest(LOAD_FEATURED, new Object[] {
            listener1
        });
    }

    /** The method id used to dispatch {@link #searchListings}
     * requests. */
    public static final int SEARCH_LISTINGS = 5;

    // from interface AuctionService
    public final void searchListings (Search arg1, int arg2, F arg3)
    {
        // register a listener for the ResultListener
        ResultMarshaller listener3 = new ResultMarshaller();
        listener3.Vx = arg3;

        // The Search object is sent as is, so it must stay Streamable.
        sendRequest(SEARCH_LISTINGS, new Object[] {
            arg1, Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #createListing}
     * requests. */
    public static final int CREATE_LISTING = 6;

    // from interface AuctionService
    public final void createListing (long arg1, int arg2, int arg3, int arg4, Duration arg5, boolean arg6, F arg7)
    {
        // register a listener for the ResultListener
        ResultMarshaller listener7 = new ResultMarshaller();
        listener7.Vx = arg7;

        // Seven arguments in signature order: the id, three ints, the duration, the flag and
        // finally the listener.
        sendRequest(CREATE_LISTING, new Object[] {
            Long.valueOf(arg1), Integer.valueOf(arg2), Integer.valueOf(arg3),
            Integer.valueOf(arg4), arg5, Boolean.valueOf(arg6), listener7
        });
    }

    /** The method id used to dispatch {@link #cancelListing}
     * requests. */
    public static final int CANCEL_LISTING = 7;

    // from interface AuctionService
    public final void cancelListing (long arg1, F arg2)
    {
        // register a listener for the ResultListener
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.Vx = arg2;

        // Method ids are numbered one to seven and must stay unique within this marshaller.
        sendRequest(CANCEL_LISTING, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }

    /** The method id used to dispatch {@link #getMyBids}
     * requests. */
    public static final int GET_MY_BIDS = 8;

    // from interface AuctionService
    public final void getMyBids (F arg1)
    {
        ResultMarshaller listener1 = new ResultMarshaller();
        listener1.Vx = arg1;

        sendRequest(GET_MY_BIDS, new Object[] {
            listener1
        });
    }
}
