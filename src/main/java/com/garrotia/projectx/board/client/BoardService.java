package com.garrotia.projectx.board.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Used to create and join adventuring parties from the board.
 */
public interface BoardService extends InvocationService
{
    /**
     * Requests to join an adventuring party bound for the specified gate, segment, floor.
     */
    public void joinParty (int gateId, int segment, int floor, boolean withAny, boolean autoCreate,
        InvocationService.ResultListener listener);

    /**
     * Creates a new adventuring party for the specified gate and segment.
     */
    public void createParty (int gateId, int segment, boolean inviteOnly, boolean friendsAllowed,
        boolean guildAllowed, InvocationService.ConfirmListener listener);
}
