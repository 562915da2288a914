package com.garrotia.projectx.social.client;

import com.google.common.base.Predicate;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Creates the list of the player's friends offered beside a name field (see
 * {@link FeedListPanelFriends}).
 */
public class FeedListPanel$3
{
    /** Same as {@link FeedListPanelFriends#createFriendList}. */
    public static Component createFriendsList (
        ProjectXContext ctx, String label, TextComponent nameField, Predicate filter)
    {
        return FeedListPanelFriends.createFriendList(ctx, label, nameField, filter);
    }
}
