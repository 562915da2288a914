package com.garrotia.projectx.social.client;

import java.util.List;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import com.garrotia.opengl.gui.ComboBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.Name;

/**
 * Creates the list of the player's friends offered beside a name field: choosing a friend puts
 * the friend's name in the field.
 */
public class FeedListPanelFriends
{
    /**
     * Creates a labelled list of the friends that pass the filter (applied to their
     * {@link FriendEntry}s).
     */
    public static Component createFriendList (
        ProjectXContext ctx, String label, final TextComponent nameField, Predicate filter)
    {
        // Names are gathered once, when the list is created, in the order of the player's friends.
        List<Name> names = Lists.newArrayList();
        for (FriendEntry friend : ctx.getPlayerObject().friends) {
            // The raw Predicate receives the FriendEntry itself, not its name.
            if (filter.apply(friend)) {
                names.add(friend.name);
            }
        }
        Container box = GroupLayout.makeHBox(ctx, GroupLayout.CENTER);
        box.add(new Label(ctx, label));
        final ComboBox<Name> list = new ComboBox<Name>(ctx, names);
        list.addListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                Name name = list.getSelected();
                // A null selection leaves the field as it is.
                if (name != null) {
                    // The chosen name replaces whatever text was already in the field.
                    nameField.setText(name.toString());
                }
            }
        });
        box.add(list);
        return box;
    }
}
