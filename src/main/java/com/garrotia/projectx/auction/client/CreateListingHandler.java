package com.garrotia.projectx.auction.client;

import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

/** Listener for the reply to a request to create a listing. */
final class CreateListingHandler extends ButtonSet<ListingInfo>
{
    CreateListingHandler (MyListingsPanel panel, ProjectXContext ctx, StatusLabel statusLabel,
        String bundle)
    {
        super(ctx, statusLabel, bundle);
        this.panel = panel;
    }

    /**
     * Sets the message reported once the listing is created.
     */
    CreateListingHandler withSuccessMessage (String message)
    {
        setSuccessMessage(message);
        return this;
    }

    /**
     * Clears the form and shows the new listing.
     */
    @Override
    public void handleResult (ListingInfo listing)
    {
        // creating is cleared first, because resetForm's updateButtons re-enables the form only
        // when it is false.
        panel.creating = false;
        panel.resetForm();
        super.handleResult(listing);
        // A null listing still resets the form but adds nothing.
        if (listing != null) {
            panel.controller.addListing(listing);
        }
    }

    @Override
    public void b (Exception cause)
    {
        // Leaves the entered form as is and only unlocks it.
        panel.creating = false;
        panel.updateButtons();
        super.b(cause);
    }

    private MyListingsPanel panel;
}
