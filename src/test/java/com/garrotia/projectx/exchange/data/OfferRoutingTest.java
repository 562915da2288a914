/*
 * Checks that offer requests sent through an exchange marshaller and a peer marshaller that were
 * never connected report "m.not_connected" to the listener's requestFailed. It also checks that
 * guild and town records build zone summaries whose first scene is the entry scene.
 */
package com.garrotia.projectx.exchange.data;

import org.junit.Test;

import com.garrotia.coin.data.CoinExOfferInfo;
import com.garrotia.projectx.exchange.client.ExchangeService;
import com.garrotia.projectx.guild.server.persist.GuildRecord;
import com.garrotia.projectx.peer.data.ProjectXPeerMarshaller;
import com.garrotia.projectx.town.server.persist.TownRecord;
import com.garrotia.util.Name;

import static org.junit.Assert.assertEquals;

/**
 * Requests for offers through marshallers with no connection are failed back to the caller's
 * listener; a guild hall's or town's zone summary names the scene it is entered at.
 */
public class OfferRoutingTest
{
    @Test public void myOffersFailWhenNotConnected ()
    {
        // The one-element array lets the anonymous listener record what it heard. If no callback
        // runs before the assertion, the slot stays null and the test fails.
        String[] heard = new String[1];
        new ExchangeMarshaller().getMyOffers(listener(heard));
        assertEquals("m.not_connected", heard[0]);
    }

    @Test public void peerOffersFailWhenNotConnected ()
    {
        String[] heard = new String[1];
        new ProjectXPeerMarshaller().getExchangeOffers(new Name("Ann"), listener(heard));
        assertEquals("m.not_connected", heard[0]);
    }

    @Test public void zoneSummariesHoldEntryScene ()
    {
        GuildRecord guild = new GuildRecord();
        guild.name = "Oaks";
        // The guild's entry scene comes from the argument (7); the town's comes from its
        // defaultSceneId field (9).
        assertEquals(7, guild.createZoneSummary(7).scenes[0].sceneId);
        TownRecord town = new TownRecord();
        town.name = "Haven";
        town.defaultSceneId = 9;
        assertEquals(9, town.createZoneSummary().scenes[0].sceneId);
    }

    /**
     * Writes "offers" on success or the failure cause on failure into heard[0], so a test can tell
     * the two outcomes apart.
     */
    protected static ExchangeService.OfferListener listener (final String[] heard)
    {
        return new ExchangeService.OfferListener() {
            public void gotOffers (CoinExOfferInfo[] buys, CoinExOfferInfo[] sells) {
                heard[0] = "offers";
            }
            public void requestFailed (String cause) {
                heard[0] = cause;
            }
        };
    }
}
