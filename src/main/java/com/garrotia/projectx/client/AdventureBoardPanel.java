/*
 * Base panel that lays out map icons in horizontal rows and keeps a marker on each icon showing
 * where the user's friends are. Subclasses supply the title and fill the rows through addRow,
 * usually with MapLevelIcon instances such as TownMapIcon. While the panel is added, a listener on
 * the user object reacts to changes in the "friends" set by walking every row and refreshing each
 * icon's friend marker. Each row renders in two passes, so links between icons drawn from
 * renderLinks lie under anything drawn by renderOverLinks.
 */
package com.garrotia.projectx.client;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.d.e;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.opengl.renderer.config.ColorizationConfig;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.r;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.town.data.TownSummary;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

import org.lwjgl.opengl.GL11;

public abstract class AdventureBoardPanel extends ay
{
    /**
     * One clickable level on the board. The base hooks describe an unnamed, unselected level with
     * the "pawn" icon, and subclasses override them to describe a real place.
     */
    public class MapLevelIcon extends ay
    {
        public MapLevelIcon (final ProjectXContext ctx)
        {
            super(ctx, "ui/adventureboard/parts/map_levelicon.dat");
            _ctx = ctx;

            // main image
            _icon = getComponent("icon");

            // button to switch to character view
            final e_2 oldButton = (e_2) getComponent("button");
            // The button loaded from the config is swapped for a tooltip button, and the new
            // button takes the old one's place in the parent.
            oldButton.getParent().replace(oldButton, _button =
                    new ItemRules.TooltipButton(_ctx$2c98ba92) {
                @Override
                public final int getState () {
                    int state = super.getState();
                    // When the inherited state is 3, the click handler runs and state 1 is
                    // reported in its place; any other state passes through unchanged.
                    if (state == 3) {
                        handleSelectedClicked();
                        return 1;
                    }
                    return state;
                }
                @Override
                protected final q createTooltipComponent (String t) {
                    // Tooltip contents are built on each request from getName and getDescription,
                    // so they follow the current overrides.
                    q w = MapLevelIcon.this.createTooltipContents();
                    return ItemRules.createTooltip(ctx, w,
                            MapLevelIcon.this, 20);
                }
                @Override
                protected final void fireAction (long when, int mods) {
                    super.fireAction(when, mods);
                    handleSelectedClicked();
                }
            });
            // Copying the old button's styles and preferred size lets the replacement look and
            // size like the component it replaced.
            _button.setStyleConfigs(oldButton.getStyleConfigs());
            _button.setPreferredSize(oldButton.getPreferredSize(-1, -1));
            _button.setTooltipText("");

            // marks the level the user is in
            _arrow = getComponent("youarehere");
            _friend = getComponent("friendhere");
        }

        public final void updateFriendMarker ()
        {
            // The marker is visible when at least one friend's whereabouts passes isHere. With the
            // base isHere, which returns false, or with an empty friend list, the marker stays
            // hidden.
            _friend.setVisible(Iterables.any(_ctx.getUserObject().friends,
                    new Predicate<FriendEntry>() {
                        public boolean apply (FriendEntry entry) {
                            return isHere(entry.whereabouts);
                        }
                    }));
        }

        protected String getName ()
        {
            return "";
        }
        protected String getDescription ()
        {
            return "";
        }

        protected String getIcon ()
        {
            return "pawn";
        }

        protected ColorizationConfig[] getColorizations ()
        {
            return new ColorizationConfig[0];
        }

        protected boolean isSelected ()
        {
            return false;
        }

        protected boolean isCurrentLocation ()
        {
            return false;
        }

        protected boolean isHere (Whereabouts whereabouts)
        {
            return false;
        }

        protected boolean handleSelectedClicked ()
        {
            return false;
        }

        /**
         * Called by HorizontalRow in its first rendering pass; overrides can draw their links here
         * with drawLink.
         */
        public void renderLinks ()
        {
        }

        /**
         * Called in the second pass, after every icon in the row has drawn its links, so anything
         * drawn here sits on top of them.
         */
        public void renderOverLinks ()
        {
        }

        @Override
        protected void wasAdded ()
        {
            // The icon's appearance is rebuilt from the current hook results each time the icon is
            // added.
            super.wasAdded();

            // load the icon
            List<com.garrotia.media.image.Colorization> layers =
                Lists.newArrayList();
            // Colorization configs that resolve to null are skipped, so the image gets only the
            // layers that exist; with no configs the image is uncolored.
            for (ColorizationConfig colorize : getColorizations()) {
                com.garrotia.media.image.Colorization col =
                    colorize.getColorization$7cbf6dc8(_ctx);
                if (col != null) {
                    layers.add(col);
                }
            }
            // The path comes from getIcon, so the default "pawn" loads "ui/icon/map/pawn.png". The
            // background reports a minimum of 1 by 1, so the image's size does not set the icon's
            // minimum size.
            com.garrotia.opengl.gui.background.ImageBackground im = new com.garrotia.opengl.gui.background.ImageBackground(3,
                    _ctx.getImageCache().getImage("ui/icon/map/" + getIcon() +
                        ".png",
                        layers.toArray(new com.garrotia.media.image.Colorization[layers.size()]))) {
                @Override
                public final int getMinimumWidth() {
                    return 1; // fudge
                }
                @Override
                public final int getMinimumHeight() {
                    return 1; // fudge
                }
            };
            _icon.setBackground(0, im);

            // set selected if applicable
            if (isSelected()) {
                com.garrotia.opengl.gui.background.ImageBackground selected =
                    new com.garrotia.opengl.gui.background.ImageBackground(0,
                        _ctx.getImageCache().getImage("ui/adventureboard/images/mapicons/border_selected.png"));
                _button.setBackground(0, selected);
            }

            // show arrow if applicable
            _arrow.setVisible(isCurrentLocation());

            // enable the icon
            _icon.setEnabled(true);

            // and the friend here thing
            updateFriendMarker();
        }

        public final q createTooltipContents ()
        {
            return new ay(_ctx,
                    "ui/adventureboard/parts/tooltip.dat",
                    "Name", getName().replace('|', '\n'),
                    "Description", getDescription());
        }

        /**
         * Draws a link from this icon to the supplied component.
         */
        protected final void drawLink (q widget, Color4f color)
        {
            // The start point is the horizontal center of this icon, 3 pixels below its top edge.
            int x = _x + (_width / 2);
            int y = _y + 3;
            // The end point is the horizontal center of the widget, 3 pixels above its bottom
            // edge. Subtracting the parent's absolute position puts it in the same parent-relative
            // coordinates as _x and _y.
            int x2 = widget.getAbsoluteX() - _parent.getAbsoluteX() +
                (widget.getWidth() / 2);
            int y2 = widget.getAbsoluteY() - _parent.getAbsoluteY() +
                widget.getHeight() - 3;

            Renderer renderer = _ctx.getRenderer();
            // Each color component is multiplied by alpha, so at alpha 0.5 the red channel is sent
            // as half of r.
            renderer.setColorState(
                    color.r * color.a, color.g * color.a, color.b * color.a,
                    color.a);
            // Texturing is turned off so the quads take only the flat color.
            renderer.setTextureState(null);

            GL11.glBegin(GL11.GL_QUADS);
            // When both ends are aligned, the link is one vertical bar. Otherwise it is an elbow:
            // a bar down from the start to the midpoint row, a bar from there to the end, and a
            // horizontal quad joining them. For example, x=10, y=5, x2=30, y2=45 gives v=25, bars
            // spanning x 8 to 11 and x 28 to 31, and a joining quad from x 8 to 31 between y 23
            // and 26.
            if (x == x2) {
                drawBar(x, y, y2);

            } else {
                int v = (y + y2) / 2;
                drawBar(x, y, v);
                drawBar(x2, v, y2);

                int minx = Math.min(x, x2) - 2;
                int maxx = Math.max(x, x2) + 1;
                GL11.glVertex2f(minx, v + 1);
                GL11.glVertex2f(minx, v - 2);
                GL11.glVertex2f(maxx, v - 2);
                GL11.glVertex2f(maxx, v + 1);
            }
            GL11.glEnd();
        }

        protected ProjectXContext _ctx;
        private q _icon;
        private e_2 _button;
        private q _arrow;
        private q _friend;

        /**
         * Emits one 3-pixel-wide vertical quad from x-2 to x+1 between ya and yb. It only adds
         * vertices, so callers must wrap it in glBegin(GL_QUADS) and glEnd.
         */
        private static void drawBar (int x, int ya, int yb)
        {
            GL11.glVertex2f(x - 2, ya);
            GL11.glVertex2f(x - 2, yb);
            GL11.glVertex2f(x + 1, yb);
            GL11.glVertex2f(x + 1, ya);
        }
    }

    /**
     * Map icon for one town, reading its name, description, icon and colorizations from the
     * TownSummary.
     */
    public class TownMapIcon extends MapLevelIcon
    {
        public TownMapIcon (ProjectXContext ctx, TownSummary town)
        {
            super(ctx);
            _town = town;
        }

        @Override
        protected final String getName ()
        {
            // Both the name and the description are translated through the "town" message bundle.
            return _ctx.xlate("town", _town.name);
        }

        @Override
        protected final String getDescription ()
        {
            return _ctx.xlate("town", _town.description);
        }

        @Override
        protected final String getIcon ()
        {
            return _town.icon;
        }

        @Override
        protected final ColorizationConfig[] getColorizations ()
        {
            return _town.colorizations;
        }

        @Override
        protected final boolean isCurrentLocation ()
        {
            // The "you are here" arrow shows when the user's zone id equals the town's zone id.
            return (_ctx.getUserObject().zoneId == _town.getZoneId());
        }

        @Override
        protected final boolean isHere (Whereabouts whereabouts)
        {
            // Only online whereabouts in this town's zone count, so offline friends never mark a
            // town.
            return (whereabouts instanceof Whereabouts.Online) &&
                (((Whereabouts.Online)whereabouts).zoneId ==
                 _town.getZoneId());
        }

        private TownSummary _town;
    }

    /**
     * getTitle is called from this constructor, before any subclass field initializer or
     * constructor body runs, so implementations must not depend on subclass instance state. The
     * rows from the config are cleared, so subclasses start with an empty board.
     */
    public AdventureBoardPanel (ProjectXContext ctx,
                                String configPath)
    {
        super(ctx, configPath);
        _ctx = ctx;

        setText("title", getTitle());

        // get the rows and main level pane
        _rows = (Container) getComponent("rows");
        _rows.removeAll();
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // only receive updates when we're actually visible
        _ctx.getUserObject().addListener(_friendListener);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // only receive updates when we're actually visible
        _ctx.getUserObject().removeListener(_friendListener);
    }

    protected abstract String getTitle ();

    /**
     * Each child of _rows is assumed to be a Container, as rows made by addRow are; any other
     * child would fail the cast. Within a row, only MapLevelIcon children are refreshed.
     */
    protected final void updateFriendMarkers ()
    {
        for (int ii = 0, nn = _rows.getComponentCount(); ii < nn; ++ii) {
            Container row = (Container) _rows.getComponent(ii);
            for (int jj = 0, oo = row.getComponentCount(); jj < oo; ++jj) {
                q w;
                if ((w = row.getComponent(jj)) instanceof MapLevelIcon) {
                    ((MapLevelIcon) w).updateFriendMarker();
                }
            }
        }
    }

    /**
     * Appends a new row to the board and returns it so the caller can add icons; rows keep the
     * order in which they were added.
     */
    protected final HorizontalRow addRow (int gap)
    {
        final HorizontalRow row = new HorizontalRow(_ctx, 0);
        _rows.add(row);
        return row;
    }

    /**
     * Row container that also draws the links between its map icons.
     */
    public static class HorizontalRow extends Container
    {
        public HorizontalRow (ProjectXContext ctx, int gap)
        {
            super(ctx, e.makeHoriz(e.CENTER));
            ((e) _layout).setGap(gap);
        }

        @Override
        public List<q> getChildren ()
        {
            return _children;
        }

        @Override
        protected void renderComponent (Renderer renderer)
        {
            // The row's own drawing comes first, then both icon passes. Every icon finishes
            // renderLinks before any renderOverLinks runs, so a link from a later icon cannot
            // cover an earlier icon's overlay.
            super.renderComponent(renderer);

            // draw the links first
            Color4f color = COLOR_BLUE;
            for (int ii = 0, nn = getComponentCount(); ii < nn; ++ii) {
                q w1;
                if ((w1 = getComponent(ii)) instanceof MapLevelIcon) {
                    ((MapLevelIcon) w1).renderLinks();
                }
            }

            // then whatever goes over the links
            for (int ii = 0, nn = getComponentCount(); ii < nn; ++ii) {
                q w;
                if ((w = getComponent(ii)) instanceof MapLevelIcon) {
                    ((MapLevelIcon) w).renderOverLinks();
                }
            }
        }
    }

    protected ProjectXContext _ctx;
    protected Container _rows;

    /**
     * Handles entry added, updated and removed events on the user object, but refreshes markers
     * only when the event names the "friends" set; changes to other sets are ignored.
     */
    private r<FriendEntry> _friendListener = new r<FriendEntry>() {
        public final void a (EntryAddedEvent<FriendEntry> event) {
            checkFriends((NamedEvent)event);
        }
        public final void a (EntryUpdatedEvent<FriendEntry> event) {
            checkFriends((NamedEvent)event);
        }
        public final void a (EntryRemovedEvent<FriendEntry> event) {
            checkFriends((NamedEvent)event);
        }
        private void checkFriends (NamedEvent event) {
            if (event.getName().equals("friends")) {
                updateFriendMarkers();
            }
        }
    };

    /**
     * RGBA link colors that subclasses can pass to drawLink.
     */
    protected static final Color4f COLOR_RED =
        new Color4f(0.64f, 0.11f, 0, 1);
    protected static final Color4f COLOR_PINK =
        new Color4f(0.82f, 0.55f, 0.50f, 1);
    protected static final Color4f COLOR_BLUE =
        new Color4f(0.29f, 0.43f, 0.55f, 1);
}
