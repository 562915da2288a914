package com.garrotia.projectx.design.editor;

import com.garrotia.presents.client.ConfirmListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.design.data.DoorItem;
import com.garrotia.projectx.design.data.RoomItem;

/**
 * Defines the room service.
 */
public interface RoomService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /**
     * Requests to buy a new room.
     * @param location The room location.
     * @param roomItem The room item.
     * @param price The price for the room.
     * @param listener The result listener, which will be called back when this
     * request has been processed.
     */
    public void buyRoom (
        String location, RoomItem roomItem, int price,
        ConfirmListener listener);

    /**
     * Request to buy a new entry door.
     * @param location The room location.
     * @param doorItem The door item instance.
     * @param price The price of the door.
     * @param listener The result listener, which will be called back when this
     * request has been processed.
     */
    public void buyDoor (
        String location, DoorItem doorItem, int price, ConfirmListener listener);

}
