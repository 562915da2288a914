package com.garrotia.projectx.server;

import com.google.common.collect.Maps;
import com.garrotia.crowd.server.BodyLocal;
import com.garrotia.projectx.data.CatalogPurchase;
import com.garrotia.projectx.data.ProjectXCredentials;

import java.util.Map;

/**
 * Contains data that we attach to a player's client object.
 */
public class PlayerLocal extends BodyLocal
{
    /**
     * Whether this player is moving to another server; the session state is fresh on each
     * connection and is not persisted.
     */
    public enum TransferState { NONE, IN_PROGRESS, COMPLETE };

    /** User credentials. */
    public ProjectXCredentials credentials;

    /** The user's id. */
    public int userId;

    /** The time at which the user logged in. */
    public long connectStamp;

    /** The number of seconds we've spent in town. */
    public int secondsInTown;

    /** The number of seconds we've spent in dungeons. */
    public int secondsInDungeon;

    /** The amount of dungeon crowns this player has earned in their session. */
    public int dungeonCrowns;

    /** The amount of loot crowns this player has found so far in this dungeon. */
    public int lootCrowns;

    /** Set when an avatar gate is used and the completed gate status needs to be delivered to the
     * client once all of the gate changes have been broadcast. */
    public boolean gateComplete;

    /** Used to track whether this player has made a purchase. */
    public boolean madePurchase;

    /** Used to track whether this player made one or more friends this session. */
    public boolean madeFriend;

    /** Used to track when we first send this player to billing. */
    public boolean sentToBilling;

    /** Note if we ever entered the dungeon while in a square on which to drain vapor. */
    public boolean drainedVapor;

    /** The vapor we've actually used for this player still playing on the current machine. */
    public int vaporUsed;

    /** The crystal we've actually used for this player over the course of their existence. */
    public int crystalUsed;

    /** The total value of the tab energy items we've paid for over the course of this session. */
    public int tabEnergyPaid;

    /** The number of distinct levels this player has entered over the course of their session. */
    public int levelsEntered;

    /** The number of distinct levels this player has completed over the course of their session. */
    public int levelsCompleted;

    /** The number of floors the player has opened with her knight this session. */
    public int floors;

    /** Records the timestamp at which we last flushed user data to the database. */
    public long lastFlush;

    /** Tracks the catalog purchases for the logged in user, keyed by catalog and then good. */
    public Map<String, Map<String, CatalogPurchase>> catPurchases = Maps.newHashMap();

    /** Adds a catalog purchase to this player's history. */
    public void addCatalogPurchase (CatalogPurchase cp)
    {
        // Purchases are grouped per catalog; a catalog's inner map is created on the first
        // purchase from it.
        Map<String, CatalogPurchase> catMap = catPurchases.get(cp.catalog);
        if (catMap == null) {
            catMap = Maps.newHashMap();
            catPurchases.put(cp.catalog, catMap);

        } else if (catMap.containsKey(cp.good)) {
            CatalogPurchase ocp = catMap.get(cp.good);

            // if the record is still relevant (not expired) fold its count into the new one
            if (!ocp.isExpired()) {
                // An unexpired prior record for the same good is merged into the new one, so the
                // new record carries the running total; an expired one is dropped and the count
                // starts again from the new purchase.
                cp.purchased += ocp.purchased;
                // Marked dirty because the merged count differs from what was stored for this
                // record.
                cp.setDirty(true);
            }
        }
        // The new record always replaces any earlier one for the good, whether or not the counts
        // were merged.
        catMap.put(cp.good, cp);
    }

    /** Gets the number of items available. */
    public int getCatalogAvailable (String catalog, String good, int max)
    {
        Map<String, CatalogPurchase> catMap = catPurchases.get(catalog);
        if (catMap == null) {
            // No purchases from this catalog, so the full allowance is available.
            return max;
        }
        CatalogPurchase cp = catMap.get(good);
        // The result is not clamped: if purchased exceeds max it goes negative, e.g. max 3 with 5
        // purchased gives -2.
        return ((cp == null) || cp.isExpired()) ? max : (max - cp.purchased);
    }

    /** Tracks which instance this body is known to be in. */
    public transient ProjectXSceneRegistry.Instance instance;

    /** Tracks when the player entered their current instance. */
    public transient long enteredInstance;

    /** Tracks if this user is in the middle of a server transfer. */
    public transient TransferState transferState = TransferState.NONE;
}
