/*
 * Relays a click on a listing preview to that listing's `selectGood`. The call is posted to the
 * client run queue rather than made inside the click handler.
 */
package com.garrotia.projectx.exchange.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;

final class PreviewActionListener implements ActionListener2 {
    final AbstractGoodListing listing;
  
    PreviewActionListener(AbstractGoodListing listing) {
        this.listing = listing;
    }

    public final void actionPerformed(ActionEvent e) {
        // `selectGood` runs when the queue processes the runnable, after `actionPerformed` has
        // returned.
        this.listing._ctx.getClient().getRunQueue().postRunnable( new Runnable() {
            private PreviewActionListener owner = PreviewActionListener.this;
            public final void run() {
                this.owner.listing.selectGood(this.owner.listing.id, this.owner.listing.rankGood.good);
            }
        });
    }
}
