package com.garrotia.projectx.uplink.data;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.social.data.FriendEntry;

/**
 * Allows the user to request friendship with another knight.
 */
public class FriendRequest extends MailAttachment
{
    /** The id of the knight to friend. */
    public int knightId;

    /**
     * Creates a new friend request.
     */
    public FriendRequest (int knightId)
    {
        this.knightId = knightId;
    }

    /**
     * Constructor for unserializing.
     */
    public FriendRequest ()
    {
    }

    @Override
    public boolean isValid (PlayerObject plobj)
    {
        // Any existing friend entry with the same knight id makes the request stale, so the accept
        // button shows as already accepted.
        for (FriendEntry friend : plobj.friends) {
            if (friend.knightId == knightId) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getDescription ()
    {
        return "m.att_friend";
    }

    @Override
    public String getAction (boolean valid)
    {
        // Appends a suffix to the base caption, e.g. "b.accept_friend" when valid and
        // "b.accepted_friend" otherwise.
        return super.getAction(valid) + "_friend";
    }
}
