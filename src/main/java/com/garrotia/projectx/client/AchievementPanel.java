/*
 * Shows one icon per achievement type, split between a table of current types and a table of
 * obsolete types, and keeps each icon in step with an achievement set. The constructor builds
 * every icon up front, records it in iconsByType and hides types that are hidden or listed in the
 * server object's disabledAchievements. Each icon recomputes its look in update(), which runs when
 * the icon is added and, for panels built with the single-argument constructor, whenever the
 * listener sees an entry added or removed. That listener is attached only between wasAdded and
 * wasRemoved.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.projectx.client.ui.ItemTooltip;
import com.garrotia.projectx.data.Achievement;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Map;

/**
 * The panel that displays the player's achievements.
 */
public final class AchievementPanel extends ay
    implements ProjectXCodes
{
    /**
     * Uses the achievement set reached through the context and marks the panel as subscribed, so
     * wasAdded and wasRemoved attach and detach the listener. The flag is set after this(...)
     * returns; the two-argument form leaves it false, so such a panel refreshes an icon only when
     * that icon is added.
     */
    public AchievementPanel (ProjectXContext ctx)
    {
        this(ctx, ctx.uk().achievements);
        subscribedToAchievements = true;
    }

    public AchievementPanel (ProjectXContext ctx, DSet<Achievement> achievements)
    {
        super(ctx, "ui/status/parts/panel_cheevos.dat");
        _ctx = ctx;
        this.achievements = achievements;

        // Both tables are emptied first so that they hold only the icons built below.
        Container advanceTable =
            (Container) getComponent("icontable");
        advanceTable.removeAll();
        Container obsoleteTable =
            (Container) getComponent("obsoletetable");
        obsoleteTable.removeAll();
        ServerObject serverObject = _ctx.xn();
        for (Achievement.Type type : Achievement.Type.values()) {
            // UNUSED gets neither an icon nor a map entry, so listener events for it fall through
            // updateIcon's null check.
            if (type == Achievement.Type.UNUSED) {
                continue;
            }
            AchievementIcon icon = new AchievementIcon(type);
            iconsByType.put(type, icon);
            // Obsolete types go to the second table and every other type goes to the first.
            Container table = type.isObsolete() ? obsoleteTable : advanceTable;
            table.add(icon);
            // This is only the initial state; update() recomputes visibility later and can show a
            // hidden type once it is obtained.
            if (type.isHidden() || serverObject.disabledAchievements.contains(
                    type)) {
                icon.setVisible(false);
            }
        }
    }

    @Override // documentation inherited
    protected final void wasAdded ()
    {
        super.wasAdded();

        // Only panels watching the context's own set register; the same test in wasRemoved keeps
        // registration and removal paired.
        if (subscribedToAchievements) {
            _ctx.uk().addListener(achievementListener);
        }
    }

    @Override // documentation inherited
    protected final void wasRemoved ()
    {
        super.wasRemoved();

        if (subscribedToAchievements) {
            _ctx.uk().removeListener(achievementListener);
        }
    }

    public final class AchievementIcon
        extends ay
        implements com.garrotia.opengl.gui.event.ActionListener
    {
        public AchievementIcon (Achievement.Type type)
        {
            super(_ctx, "ui/status/parts/interface_cheevoicon.dat");

            this.type = type;
            iconLabel =
                (Label) getComponent("icon");
            highlightButton =
                (com.garrotia.opengl.gui.ToggleButton) getComponent(
                    "highlighting");
            // The tooltip content is built each time createComponent$18dc39 runs, from the
            // translated key and description of this icon's type. The translated hidden label
            // appears only for hidden types, Flavor is blank and Rarity is "-1".
            highlightButton.setTooltip(new ItemTooltip() {
                @Override
                protected final com.garrotia.opengl.gui.q createComponent$18dc39 (
                        com.garrotia.openal.a.a_2 source, String label) {
                    return ItemRules.attachPopup(_ctx, new ay(
                        _ctx, "ui/window/tooltip.dat",
                        "Type", AchievementIcon.this.type.isHidden() ?
                        _ctx.xlate("projectx", "s.hidden") : "",
                        "Name", _ctx.xlate("projectx", AchievementIcon.this.type.key()),
                        "Body", _ctx.xlate("projectx", AchievementIcon.this.type.description()),
                        "Flavor", "",
                        "Rarity", "-1"), AchievementIcon.this, 24);
                }
            });
            // A click runs actionPerformed, which deselects the toggle, so the button does not
            // stay selected.
            highlightButton.addListener$2eebd3b8(this);
        }

        /**
         * Update this icon.
         */
        public final void update ()
        {
            ProjectXContext ctx = _ctx;
            // Visibility needs the type to be obtained or not hidden, and is always false for a
            // disabled type. For example, an unobtained hidden type is invisible, an obtained
            // hidden type shows its own icon, and an unobtained ordinary type shows locked.png.
            final boolean obtained = achievements.containsKey(type);
            boolean visible = (obtained || !type.isHidden()) &&
                !ctx.xn().disabledAchievements.contains(type);
            setVisible(visible);
            // The image is changed only while visible; a hidden icon keeps whatever image it had
            // before.
            if (visible) {
                iconLabel.setIcon(new com.garrotia.opengl.gui.icon.ImageIcon(ctx.getImageCache().getImage(
                    obtained ? type.icon() : "ui/icon/cheevos/locked.png")));
            }
        }

        public final void actionPerformed (ActionEvent event)
        {
            highlightButton.setSelected(false);
        }

        @Override
        protected final void wasAdded ()
        {
            super.wasAdded();
            // Refreshing on add makes the icon match the set at the moment it appears, including
            // for panels with no listener.
            update();
        }

        protected Achievement.Type type;
        private Label iconLabel;
        private com.garrotia.opengl.gui.ToggleButton highlightButton;
    }

    /**
     * Both the added and the removed callbacks cast the entry key to Achievement.Type and refresh
     * only that type's icon.
     */
    private com.garrotia.presents.dobj.l<Achievement> achievementListener =
        new com.garrotia.presents.dobj.l<Achievement>("achievements") {
        @Override
        public final void b (EntryAddedEvent<Achievement> event)
        {
            updateIcon((Achievement.Type) event.getKey());
        }

        @Override
        public final void b (EntryRemovedEvent<Achievement> event)
        {
            updateIcon((Achievement.Type) event.getKey());
        }

        private void updateIcon (Achievement.Type type)
        {
            AchievementIcon icon = iconsByType.get(type);
            if (icon != null) {
                icon.update();
            }
        }
    };

    protected ProjectXContext _ctx;
    private boolean subscribedToAchievements;
    protected DSet<Achievement> achievements;

    /**
     * An EnumMap keyed by type, filled once in the constructor and read by the listener.
     */
    protected Map<Achievement.Type, AchievementIcon> iconsByType =
        Maps.newEnumMap(Achievement.Type.class);
}
